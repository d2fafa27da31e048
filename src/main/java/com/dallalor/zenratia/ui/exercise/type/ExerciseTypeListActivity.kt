/*
 * Shows the exercise question types for one chosen course, with a drop-down course picker under
 * the title, and starts a practice session when a type is tapped. refreshData picks the request:
 * the course list when no course is chosen, otherwise that course's structure. The observers in
 * bindEvent fill courseList and typeList, then fetch an exercise card ahead of time. A tap needs
 * the pending type (mCurExStructure) and the card (mExerciseCard) before reqStudyParam can open
 * ExerciseMainActivity. The chosen course's ID, name and structure URL are saved in ExerciseSPUtil
 * and restored on the next launch.
 */
package com.dallalor.zenratia.ui.exercise.type

import android.content.res.Configuration
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.TitleBar
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.entity.DataEntity
import com.dallalor.zenratia.entity.ExStructureBean
import com.dallalor.zenratia.entity.ExerciseCardEntity
import com.dallalor.zenratia.entity.ExerciseStructureEntity
import com.dallalor.zenratia.ui.common.DataItemSelectAdapter
import com.dallalor.zenratia.ui.exercise.main.ExerciseMainActivity
import com.dallalor.zenratia.ui.exercise.main.ExerciseMainParamBean
import com.dallalor.zenratia.ui.exercise.util.ExerciseUtil
import com.dallalor.zenratia.ui.login.LoginByWechatActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.ExerciseSPUtil
import com.dallalor.zenratia.viewmodel.EBankViewModel
import com.dallalor.zenratia.viewmodel.ExerciseViewModel
import kotlinx.android.synthetic.main.activity_exercise_type_list.*

/**
 * 题型
 */
class ExerciseTypeListActivity : AppBaseActivity() {

    // Title text of the TitleBar. It also toggles the course panel, and its right-hand arrow
    // drawable shows whether the panel is open.
    lateinit var titleView: TextView
    private lateinit var loadPageHolder: LoadPageHolder
    private var topInAnim: Animation? = null
    private val eBankViewModel by lazy { ViewModelProvider(this).get(EBankViewModel::class.java) }
    private val exerciseViewModel by lazy { ViewModelProvider(this).get(ExerciseViewModel::class.java) }
    val courseList = ArrayList<DataEntity>()
    val typeList = ArrayList<ExStructureBean>()
    lateinit var adapter: ExerciseTypeAdapter
    lateinit var courseAdapter: DataItemSelectAdapter
    // Null or empty means no course is chosen yet, so refreshData asks for the course list instead
    // of a structure.
    var selectCourseID: String? = ""
    var selectCourseName: String? = ""
    var selectStructureUrl: String? = ""
    // Sent with every subject, structure and card request and copied into the launch parameters.
    val studyType = "5"
    // Set while a card request started from clickItem is in flight, so repeated taps are ignored.
    // It is cleared by the error observers, by refreshData and after a launch.
    var reqIngStudyParam: Boolean = false

    // Holds the last structure result; reqExerciseCard reads its title.
    var mExerciseStructure: ExerciseStructureEntity? = null
    // The type the user tapped, kept until the card is available to launch it.
    var mCurExStructure: ExStructureBean? = null
    // Cached card for the current course. It is set back to null whenever the course changes, so a
    // card from another course is never reused.
    var mExerciseCard: ExerciseCardEntity? = null

    override fun initView() {
        super.initView()
        titleView = findViewById<TitleBar>(R.id.titlebar).tv_title
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_triangle_down_blue, 0)

        // Switches fl_container between loading, empty, error and content states.
        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setBackgroundClickEnable(true)

        val tvSetting = findViewById<TitleBar>(R.id.titlebar).tv_right
        tvSetting.visibility = View.VISIBLE
        ExerciseUtil.showExerciseSetNumberGuide(mThis, tvSetting, "type_exercise")
    }

    override fun initData() {
        super.initData()

        adapter = ExerciseTypeAdapter()
        courseAdapter = DataItemSelectAdapter()

        // The observers change these same lists in place and then call notifyDataSetChanged,
        // instead of handing the adapters new lists.
        adapter.data = typeList
        courseAdapter.data = courseList

        setLayoutManager()

        refresh_layout.setEnableLoadMore(false)
        recycler_view.adapter = adapter
        recycler_view_course.adapter = courseAdapter
        adapter.setOnItemClickListener { adapter, view, position ->
            clickItem(position)
        }

        courseAdapter.setOnItemChildClickListener { adapter, view, position ->
            clickCourse(position)
        }
        // The course child-click listener fires only for views registered here.
        courseAdapter.addChildClickViewIds(R.id.ll_item_click)

        // Restores the last course. updateCourse then shows its name and saves the three values
        // again.
        selectCourseID = ExerciseSPUtil.getString("typeSelectCourseID")
        if (selectCourseID!= null && selectCourseID!!.isNotEmpty()) {
            selectCourseName = ExerciseSPUtil.getString("typeSelectCourseName")
            selectStructureUrl = ExerciseSPUtil.getString("typeSelectStructureUrl")
            updateCourse()
        }

        refreshData()
    }

    // Offline shows a toast, and logged out opens WeChat login. With a card cached it launches
    // directly; otherwise it requests one, and the exerciseCardLiveData observer finishes the
    // launch.
    private fun clickItem(position: Int) {
        if (NetworkUtil.isNetworkAvailable()) {
            if (loginState) {
                if (!reqIngStudyParam) {
                    mCurExStructure = typeList[position]
                    if (mExerciseCard == null) {
                        reqIngStudyParam = true

                        showProgressDialog()
                        reqExerciseCard()
                    } else {
                        reqStudyParam()
                    }
                }
            } else {
                LoginByWechatActivity.start(mThis)
            }
        } else {
            ToastUtil.showNetUnAvailableToast()
        }
    }

    // Tapping the course that is already selected does nothing. Otherwise it moves the selection
    // flag, drops the old card, and clears the types so old ones never show under the new course.
    // It then reloads and saves the choice, and closes the panel after 400 ms.
    private fun clickCourse(position: Int) {
        val bean = courseList[position]
        if (bean.ID == selectCourseID) {
            return
        }
        if (NetworkUtil.isNetworkAvailable()) {
            for (i in 0 until courseList.size) {
                val entity = courseList[i]
                entity.isSelected = i == position
            }
            selectCourseID = bean.ID
            selectCourseName = bean.name
            selectStructureUrl = bean.structureUrl
            mExerciseCard = null

            typeList.clear()
            adapter.notifyDataSetChanged()
            courseAdapter.notifyDataSetChanged()

            refreshData()
            updateCourse()
            HlsApp.instance.mHandler?.postDelayed({
                hideCourseType()
            }, 400)
        } else {
            ToastUtil.showNetUnAvailableToast()
        }
    }

    override fun bindEvent() {
        super.bindEvent()
        titleView.setOnClickListener(this)
        ll_course_type.setOnClickListener(this)
        val tvSetting = findViewById<TitleBar>(R.id.titlebar).tv_right
        tvSetting.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_settings, 0)
        tvSetting.setOnClickListener(this)

        // When offline, pull-to-refresh only ends the spinner, without a request.
        refresh_layout.setOnRefreshListener {
            if (NetworkUtil.isNetworkAvailable()) {
                refreshData()
            } else {
                delayFinishRefresh(refresh_layout)
            }
        }

        // Errors are told apart by request name. Each one ends the refresh spinner, and a card
        // failure also releases the tap guard.
        eBankViewModel.errorLiveData.observe(this) {
            when (it.type) {
                "getExerciseSubjects" -> showEmptyOrError(loadPageHolder, it)
                "getExerciseTypes" -> {
                    typeList.clear()
                    adapter.notifyDataSetChanged()
                    showEmptyOrError(loadPageHolder, it)
                }
                "getStudyExercises" -> {
                    reqIngStudyParam = false
                    dismissProgressDialog()
                }
            }
            refresh_layout.finishRefresh()
        }

        // An empty result also deletes the saved selection. If the saved ID is missing from the
        // list, the first course is chosen and its types are loaded: for example, saved "A" with
        // result [B, C] selects B. Because selectCourseID is then set, refreshData requests a
        // structure rather than the list again.
        eBankViewModel.exerciseSubjectsLiveData.observe(this) {
            refresh_layout.finishRefresh()
            courseList.clear()
            if (it.isNullOrEmpty()) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                typeList.clear()
                adapter.notifyDataSetChanged()
                ExerciseSPUtil.removeKey("typeSelectCourseID")
                ExerciseSPUtil.removeKey("typeSelectCourseName")
                ExerciseSPUtil.removeKey("typeSelectStructureUrl")
            } else {
                courseList.addAll(it)
                var selected = false
                if (selectCourseID != null && selectCourseID!!.isNotEmpty()) {
                    for (entity in courseList) {
                        if (entity.ID == selectCourseID) {
                            entity.isSelected = true
                            selected = true
                        }
                    }
                }
                if (!selected) {
                    val bean = it[0]
                    selectCourseID = bean.ID
                    selectCourseName = bean.name
                    selectStructureUrl = bean.structureUrl
                    bean.isSelected = true
                    mExerciseCard = null

                    refreshData()
                    updateCourse()
                }
            }
            courseAdapter.notifyDataSetChanged()
        }

        // Fetches the card as soon as types exist, so a later tap can usually launch without
        // waiting. When a saved course was restored, the course list has not been loaded yet and
        // is requested here.
        eBankViewModel.exerciseStructureLiveData.observe(this) {
            mExerciseStructure = it
            refresh_layout.finishRefresh()
            typeList.clear()
            //是否为空
            if (it?.structure.isNullOrEmpty()) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            } else {
                typeList.addAll(it!!.structure!!)
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)

                reqExerciseCard()
            }
            adapter.notifyDataSetChanged()

            if (courseList.isEmpty()) {
                reqCourseList()
            }
        }

        exerciseViewModel.errorLiveData.observe(this) {
            if (it.type == "getExerciseCard") {
                reqIngStudyParam = false
                dismissProgressDialog()
            }
        }
        // If no type is pending, as after the early request from the structure observer,
        // reqStudyParam just returns and the card stays cached.
        exerciseViewModel.exerciseCardLiveData.observe(this) {
            mExerciseCard = it
            dismissProgressDialog()
            reqStudyParam()
        }
    }

    // Clears any pending tap and the guard. The loading state is shown only when the list is
    // empty, so a pull-to-refresh keeps current items visible. With a course chosen, its structure
    // URL is used when one exists; otherwise the structure is requested by area, study type and
    // course ID.
    override fun refreshData() {
        super.refreshData()
        mCurExStructure = null
        reqIngStudyParam = false
        if (typeList.isEmpty()) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        }
        val areaID = HlsApp.areaID
        if (selectCourseID.isNullOrEmpty()) {
            eBankViewModel.getExerciseSubjects(areaID, studyType)
        } else {
            if (selectStructureUrl.isNullOrEmpty()) {
                eBankViewModel.getExerciseStructure(areaID, studyType, selectCourseID!!)
            } else {
                eBankViewModel.getExerciseStructure(selectStructureUrl!!)
            }
        }
    }

    fun reqCourseList() {
        eBankViewModel.getExerciseSubjects(HlsApp.areaID, studyType)
    }

    // The title comes from mExerciseStructure with !!. typeList is filled only by the structure
    // observer, so a tapped type means the structure has been set.
    fun reqExerciseCard() {
        if (loginState) {
            val areaID = HlsApp.areaID
            exerciseViewModel.getExerciseCard(areaID, studyType, selectCourseID, mExerciseStructure!!.title)
        }
    }

    // Does nothing unless the user is logged in and both a tapped type and a card exist.
    // exerciseIDs is a subset chosen by getRandomExercise, while curTotalExIDs keeps the full
    // question list. Afterwards the guard and pending type are cleared, so the next tap starts
    // fresh.
    fun reqStudyParam() {
        if (loginState) {
            if (mCurExStructure != null) {
                if (mExerciseCard != null) {
                    val param = ExerciseMainParamBean()
                    param.exerciseIDs = ExerciseUtil.getRandomExercise(mCurExStructure!!.questionIDs)
                    param.studyType = studyType
                    param.flowContentID = mExerciseCard!!.paperID
                    param.flowContentType = "8"
                    param.paperName = mCurExStructure?.name
                    param.structureID = mCurExStructure!!.ID
                    param.subjectID = selectCourseID
                    param.paperID = mExerciseCard!!.paperID
                    param.paperFlowID = mExerciseCard!!.paperFlowID
                    param.paperType = "题型"
                    //进入做题页面
                    ExerciseMainActivity.start(mThis, param)

                    //记录做题杂项数据
                    ExerciseUtil.curTotalExIDs = mCurExStructure!!.questionIDs
                    reqIngStudyParam = false
                    mCurExStructure = null
                }
            }
        }
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when(view?.id) {
            // The settings icon on the right of the title bar opens the exercise-count setting.
            R.id.tv_right -> ExerciseUtil.setExerciseNumber(mThis)
            // A tap on the panel's backdrop closes it.
            R.id.ll_course_type -> {
                hideCourseType()
            }
            R.id.tv_title -> {
                // Before the courses have arrived, the title only shows a toast and requests them.
                if (courseList.isEmpty()) {
                    ToastUtil.showToastShort("正在获取数据，请稍后...")
                    reqCourseList()
                } else {
                    if (ll_course_type.visibility == View.VISIBLE) {
                        hideCourseType()
                    } else {
                        ll_course_type.visibility = View.VISIBLE
                        titleView.setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            R.drawable.icon_triangle_up_gray,
                            0
                        )
                        // The animation is loaded and started only while topInAnim is still null.
                        if (topInAnim == null) {
                            topInAnim = AnimationUtils.loadAnimation(mThis, R.anim.top_in)
                            ll_course_type_container.startAnimation(topInAnim)
                        }
                    }
                }
            }
        }
    }

    // Shows the course name in the title and saves ID, name and URL so initData can restore them
    // next time.
    fun updateCourse() {
        titleView.text = selectCourseName
        ExerciseSPUtil.saveString("typeSelectCourseID", selectCourseID!!)
        ExerciseSPUtil.saveString("typeSelectCourseName", selectCourseName!!)
        ExerciseSPUtil.saveString("typeSelectStructureUrl", selectStructureUrl!!)
    }

    private fun hideCourseType() {
        // INVISIBLE rather than GONE, so the panel keeps its place in the layout.
        ll_course_type.visibility = View.INVISIBLE
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
            R.drawable.icon_triangle_down_blue, 0)
    }

    override fun onBackPressed() {
        // Back closes an open course panel before it leaves the screen.
        if (ll_course_type.visibility == View.VISIBLE) {
            hideCourseType()
        } else {
            super.onBackPressed()
        }
    }

    // Phones and narrower pads list types in one column with two course columns. Pads wider than
    // 700 dp use two type columns and four course columns; for example, 1280 px at density 1.5 is
    // about 853 dp, so the grid is used.
    fun setLayoutManager() {
        //总列数
        var spanCount = 2
        //pad列表显示
        if (AppUtil.isFitPadUI()) {
            val dm = UIUtil.getDisplayMetrics(mThis)
            val dpWidth = dm.widthPixels / dm.density
            //屏幕宽度大于700dp
            if (dpWidth > 700) {
                recycler_view.layoutManager = GridLayoutManager(mThis, 2)
                spanCount = 4
            } else {
                recycler_view.layoutManager = LinearLayoutManager(mThis)
            }
        } else {
            recycler_view.layoutManager = LinearLayoutManager(mThis)
        }
        recycler_view_course.layoutManager = GridLayoutManager(mThis, spanCount)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebuilt here because the width in dp, and so the column choice, can change with
        // orientation.
        setLayoutManager()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared question list that reqStudyParam set.
        ExerciseUtil.curTotalExIDs = null
    }

    override fun getLayoutResId() = R.layout.activity_exercise_type_list
}
