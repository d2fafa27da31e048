/*
 * Shows a chapter-practice screen: a pull-down grid of subjects opened from the title bar, and
 * below it one ExerciseChapterItemView for each chapter of the selected subject. initData restores
 * the last subject from ExerciseSPUtil and calls refreshData. refreshData asks for that subject's
 * structure, or for the subject list if no subject is chosen. The structure observer builds the
 * chapter views and then requests the answer card, whose observer recomputes and redraws chapter
 * progress. startExercise launches ExerciseMainActivity for a chapter, or first resets its
 * answers, and it only proceeds once the user is logged in and the card has loaded.
 */
package com.dallalor.zenratia.ui.exercise.chapter

import android.content.res.Configuration
import android.os.Handler
import android.util.DisplayMetrics
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.data.EventEntity
import com.dallalor.core.dialog.IDialog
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
import com.dallalor.zenratia.entity.PaperAnswerBean
import com.dallalor.zenratia.entity.req.ReqExerciseBean
import com.dallalor.zenratia.ui.common.DataItemSelectAdapter
import com.dallalor.zenratia.ui.exercise.main.ExerciseMainActivity
import com.dallalor.zenratia.ui.exercise.main.ExerciseMainParamBean
import com.dallalor.zenratia.ui.exercise.util.ExerciseUtil
import com.dallalor.zenratia.ui.login.LoginByWechatActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.ExerciseSPUtil
import com.dallalor.zenratia.viewmodel.EBankViewModel
import com.dallalor.zenratia.viewmodel.ExerciseViewModel
import com.dallalor.zenratia.viewmodel.PaperViewModel
import com.dallalor.zenratia.widget.ExerciseChapterItemView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Each ViewModel is created lazily on first access, which happens when bindEvent registers the
 * observers.
 */
class ExerciseChapterListActivity : AppBaseActivity() {
    private lateinit var loadPageHolder: LoadPageHolder
    /**
     * The animation is loaded only the first time the subject panel opens, so the slide-in plays
     * on that first opening only.
     */
    private var topInAnim: Animation? = null
    private val eBankViewModel: EBankViewModel by lazy {
        ViewModelProvider(this).get(EBankViewModel::class.java)
    }

    private val exerciseViewModel: ExerciseViewModel by lazy {
        ViewModelProvider(this).get(ExerciseViewModel::class.java)
    }

    private val paperViewModel: PaperViewModel by lazy {
        ViewModelProvider(this).get(PaperViewModel::class.java)
    }

    lateinit var titleView: TextView
    lateinit var courseAdapter: DataItemSelectAdapter
    /**
     * This list is the same instance that initData hands to courseAdapter, so changes show after
     * notifyDataSetChanged. typeList and treeViews are filled together, one view per structure
     * entry in the same order.
     */
    val courseList: ArrayList<DataEntity> = ArrayList()
    val typeList: ArrayList<ExStructureBean> = ArrayList()
    val treeViews: ArrayList<ExerciseChapterItemView> = ArrayList()

    /**
     * These three fields are saved by updateCourse under the "chapterSelect…" keys and restored
     * from them in initData.
     */
    var selectCourseID: String? = ""
    var selectCourseName: String? = ""
    var selectStructureUrl: String? = ""
    /**
     * Sent with every subject, structure and card request and passed on to ExerciseMainActivity.
     */
    val studyType: String = "4"

    /**
     * mSelectExStructure is the chapter waiting to be launched or reset, and it is cleared after
     * launch or on error. mExerciseCard stays null until the card arrives, and startExercise
     * refuses to start while it is null.
     */
    var mExerciseStructure: ExerciseStructureEntity? = null
    var mSelectExStructure: ExStructureBean? = null
    var mExerciseCard: ExerciseCardEntity? = null
    var isContinue:Boolean = false

    override fun getLayoutResId(): Int {
        return R.layout.activity_exercise_chapter_list
    }

    override fun initView() {
        super.initView()

        titleView = findViewById<TitleBar>(R.id.titlebar).tv_title
        // The down arrow marks the subject panel as closed. onClick and hideCourseType swap it.
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_triangle_down_blue, 0)

        loadPageHolder = LoadPageHolder(findViewById<FrameLayout>(R.id.fl_container), arrayOf())
        loadPageHolder.setBackgroundClickEnable(true)
    }

    override fun initData() {
        super.initData()
        courseAdapter = DataItemSelectAdapter()
        courseAdapter.data = courseList
        setLayoutManager()
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(false)
        findViewById<RecyclerView>(R.id.recycler_view_course).adapter = courseAdapter
        courseAdapter.setOnItemChildClickListener { _, _, position -> // 条目图标监听
            clickCourse(position)
        }
        courseAdapter.addChildClickViewIds(R.id.ll_item_click)
        // A restored selection only runs when a non-empty ID was cached. updateCourse then sets
        // the title and saves the three values again.
        selectCourseID = ExerciseSPUtil.getString("chapterSelectCourseID")
        if (selectCourseID != null && selectCourseID!!.isNotEmpty()) {
            selectCourseName = ExerciseSPUtil.getString("chapterSelectCourseName")
            selectStructureUrl = ExerciseSPUtil.getString("chapterSelectStructureUrl")
            updateCourse()
        }
        // With no cached subject this requests the subject list. Otherwise it requests the
        // structure directly, and the subject list is fetched later by the structure observer.
        refreshData()
    }

    /**
     * A tap on the subject already selected does nothing. When offline, the selection is left
     * unchanged and only a toast is shown.
     */
    private fun clickCourse(position: Int) {
        val data = courseList[position]
        if (data.ID == selectCourseID) {
            return
        }
        if (NetworkUtil.isNetworkAvailable()) {
            for (index in courseList.indices) {
                val dataEntity = courseList[index]
                dataEntity.isSelected = index == position
            }
            selectCourseID = data.ID
            selectCourseName = data.name
            selectStructureUrl = data.structureUrl
            //清空列表
            typeList.clear()
            treeViews.clear()
            findViewById<LinearLayout>(R.id.ll_chapter_container).removeAllViews()
            refreshData()
            updateCourse()
            courseAdapter.notifyDataSetChanged()
            val mHandler: Handler? = HlsApp.getInstance().mHandler
            // The panel closes after a 400 ms delay, posted on the app-wide handler.
            mHandler?.postDelayed({ hideCourseType() }, 400)
        } else {
            ToastUtil.showNetUnAvailableToast()
        }
    }

    override fun bindEvent() {
        super.bindEvent()
        titleView.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_course_type).setOnClickListener(this)
        // When offline, the pull-to-refresh only ends its animation.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            if (NetworkUtil.isNetworkAvailable()) {
                refreshData()
            } else {
                delayFinishRefresh(findViewById<SmartRefreshLayout>(R.id.refresh_layout))
            }
        }

        // Errors are told apart by the name of the failed request. Any error ends the refresh
        // animation.
        eBankViewModel.errorLiveData.observe(this) {
            when (it.type) {
                eBankViewModel::getExerciseSubjects.name -> {
                    showEmptyOrError(loadPageHolder, it)
                }
                "getExerciseStructure" -> {
                    showEmptyOrError(loadPageHolder, it)
                    // If the structure fails before any subjects are loaded, the subject list is
                    // still fetched so the title panel has content.
                    if (courseList.isNullOrEmpty()) {
                        reqCourseList()
                    }
                }
            }
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
        }

        // 科目
        eBankViewModel.exerciseSubjectsLiveData.observe(this) {
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            courseList.clear()
            if (it.isNullOrEmpty()) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                ExerciseSPUtil.removeKey("chapterSelectCourseID")
                ExerciseSPUtil.removeKey("chapterSelectCourseName")
                ExerciseSPUtil.removeKey("chapterSelectStructureUrl")
                typeList.clear()
                treeViews.clear()
                findViewById<LinearLayout>(R.id.ll_chapter_container).removeAllViews()
            } else {
                courseList.addAll(it)
                var hasSelect = false
                if (!selectCourseID.isNullOrEmpty()) { //有缓存的选择科目
                    for (data in courseList) {
                        if (data.ID == selectCourseID) {
                            hasSelect = true
                            data.isSelected = true
                        }
                    }
                }
                // If the cached ID is missing or not in the list, the first subject becomes the
                // selection. For example, with cached "A" and subjects [B, C], B is selected, its
                // structure is requested and it is saved.
                if (!hasSelect) {
                    val data = it[0]
                    selectCourseID = data.ID
                    selectCourseName = data.name
                    selectStructureUrl = data.structureUrl
                    data.isSelected = true
                    refreshData()
                    updateCourse()
                }
            }
            courseAdapter.notifyDataSetChanged()
        }


        // Each chapter view is preceded by a Space whose height is item_margin.
        eBankViewModel.exerciseStructureLiveData.observe(this) {
            // This field must be set before reqExerciseCard, which reads
            // mExerciseStructure!!.title.
            mExerciseStructure = it
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            typeList.clear()
            treeViews.clear()
            if (it?.structure.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.ll_chapter_container).removeAllViews()
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            } else {
                typeList.addAll(mExerciseStructure!!.structure)
                val space = resources.getDimensionPixelSize(R.dimen.item_margin)
                val params = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        space
                )
                findViewById<LinearLayout>(R.id.ll_chapter_container).removeAllViews()
                for (data in typeList) {
                    val itemView = ExerciseChapterItemView(mThis)
                    itemView.setData(data)
                    findViewById<LinearLayout>(R.id.ll_chapter_container).addView(Space(mThis), params)
                    findViewById<LinearLayout>(R.id.ll_chapter_container).addView(itemView)
                    treeViews.add(itemView)
                }
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                reqExerciseCard()
            }
            // This covers the start-up path where a cached subject went straight to the structure
            // request and no subject list has been fetched yet.
            if (courseList.isNullOrEmpty()) {
                reqCourseList()
            }
        }

        exerciseViewModel.errorLiveData.observe(this) {
            when (it.type) {
                // Clearing the pending chapter means a later tap goes through startExercise again
                // instead of reusing a stale selection.
                exerciseViewModel::getExerciseCard.name -> {
                    mSelectExStructure = null
                }
                exerciseViewModel::resetExerciseAnswer.name -> {
                    dismissProgressDialog()
                    mSelectExStructure = null
                }
            }
        }
        exerciseViewModel.exerciseCardLiveData.observe(this) {
            mExerciseCard = it
            // Rates are redrawn only when computeChapterExercise returns true.
            if (ExerciseUtil.computeChapterExercise(mExerciseStructure, mExerciseCard)) {
                for (treeView in treeViews) {
                    treeView.updateRate()
                }
            }
        }

        // When a reset succeeds, the local card is updated instead of being fetched again. For
        // each ID in the chapter's doneIDs, the first answer with that exerciseID is removed.
        exerciseViewModel.resetExerciseAnswerLiveData.observe(this) {
            dismissProgressDialog()
            if (mSelectExStructure?.doneIDs != null) {
                for (exerciseID in mSelectExStructure!!.doneIDs!!) {
                    var answer: PaperAnswerBean? = null
                    if (!mExerciseCard?.answer.isNullOrEmpty()) {
                        for (paperAnswer in mExerciseCard!!.answer!!) {
                            if (paperAnswer?.exerciseID == exerciseID) {
                                answer = paperAnswer
                                break
                            }
                        }
                        if (answer != null) {
                            mExerciseCard!!.answer!!.remove(answer)
                        }
                    }
                }
            }
            // The chapter is recomputed with an empty answer list, the rates are redrawn and the
            // done data is zeroed. The chapter is then launched with isContinue already false.
            ExerciseUtil.computeChapterItem(mSelectExStructure, ArrayList())
            for (treeView in treeViews) {
                treeView.updateRate()
            }
            mSelectExStructure?.doneIDs = null
            mSelectExStructure?.doneCount = 0
            reqFlowID()
        }

        paperViewModel.errorLiveData.observe(this) {
            dismissProgressDialog()
            mSelectExStructure = null
        }

    }

    /**
     * The LOADING page is shown only when no chapters are on screen, so a pull-to-refresh keeps
     * the current list visible.
     */
    override fun refreshData() {
        super.refreshData()
        if (typeList.isEmpty()) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        }
        val areaID = HlsApp.areaID
        if (selectCourseID.isNullOrEmpty()) {
            reqCourseList()
        } else {
            //清除练习数据缓存
            mExerciseCard = null
            mSelectExStructure = null
            // A stored structureUrl takes priority. Without one, the structure is looked up by
            // area, studyType and subject ID.
            if (selectStructureUrl.isNullOrEmpty()) {
                eBankViewModel.getExerciseStructure(areaID, studyType, selectCourseID!!)
            } else {
                eBankViewModel.getExerciseStructure(selectStructureUrl!!)
            }
        }
    }

    fun reqCourseList() {
        val areaID = HlsApp.areaID
        eBankViewModel.getExerciseSubjects(areaID, studyType)
    }

    fun reqExerciseCard() {
        // Guests never request a card, so mExerciseCard stays null for them. The !! requires a
        // structure to be loaded first.
        if (loginState) {
            exerciseViewModel.getExerciseCard(HlsApp.areaID, studyType, selectCourseID, mExerciseStructure!!.title)
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            com.zenratia.A6072114656807.R.id.tv_title -> {
                // If the subjects are not loaded yet, opening the panel is replaced by a toast and
                // a new request.
                if (courseList.isEmpty()) {
                    ToastUtil.showToastShort("正在获取数据，请稍后...")
                    reqCourseList()
                } else {
                    if (findViewById<LinearLayout>(R.id.ll_course_type).visibility == View.VISIBLE) {
                        hideCourseType()
                    } else {
                        findViewById<LinearLayout>(R.id.ll_course_type).visibility = View.VISIBLE
                        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_triangle_up_gray, 0)
                        if (topInAnim == null) {
                            topInAnim = AnimationUtils.loadAnimation(mThis, R.anim.top_in)
                            findViewById<LinearLayout>(R.id.ll_course_type_container).startAnimation(topInAnim)
                        }
                    }
                }
            }
            // A tap anywhere on the panel's outer layout closes it.
            com.zenratia.A6072114656807.R.id.ll_course_type -> {
                hideCourseType()
            }
        }
    }

    /**
     * The !! calls require the ID, name and structureUrl all to be non-null.
     */
    fun updateCourse() {
        titleView.text = selectCourseName
        ExerciseSPUtil.saveString("chapterSelectCourseID", selectCourseID!!)
        ExerciseSPUtil.saveString("chapterSelectCourseName", selectCourseName!!)
        ExerciseSPUtil.saveString("chapterSelectStructureUrl", selectStructureUrl!!)
    }

    private fun hideCourseType() {
        // INVISIBLE keeps the panel's layout space while it is hidden.
        findViewById<LinearLayout>(R.id.ll_course_type).visibility = View.INVISIBLE
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_triangle_down_blue, 0)
    }

    /**
     * type 0 starts fresh, 1 continues, 2 redoes after a confirmation, and any other value does
     * nothing. The checks run in order: login, network, a loaded card, which is requested if
     * missing, and a chapter with questions.
     */
    fun startExercise(item: ExStructureBean?, type: Int) {
        if (!loginState) {
            LoginByWechatActivity.start(mThis)
            return
        }
        if (NetworkUtil.isNetworkAvailable()) {
            if (mExerciseCard == null) {
                reqExerciseCard()
                ToastUtil.showToastShort("正在获取数据，请稍后")
                return
            }
            if (item?.questionIDs.isNullOrEmpty()) {
                ToastUtil.showToastShort("当前章节没有试题")
                return
            }
            when (type) {
                2 -> {
                    // Only a callback value of -1 goes on to send the chapter's doneIDs to
                    // resetExerciseAnswer. The launch then happens in the reset observer.
                    IDialog.getInstance().showChooseDialog(mThis, "", "重新做题将会清除历史做题记录，是否重做？", true, "不了", "确定") { i ->
                        if (-1 == i) {
                            isContinue = false
                            showProgressDialog()
                            mSelectExStructure = item
                            val reqExerciseBean = ReqExerciseBean()
                            reqExerciseBean.paperFlowID = mExerciseCard?.paperFlowID
                            reqExerciseBean.questionIDs = item?.doneIDs
                            exerciseViewModel.resetExerciseAnswer(reqExerciseBean)
                        }
                    }
                }
                1 -> {
                    mSelectExStructure = item
                    isContinue = true
                    reqFlowID()
                }
                0 -> {
                    mSelectExStructure = item
                    isContinue = false
                    reqFlowID()
                }
            }
        } else {
            ToastUtil.showNetUnAvailableToast()
        }
    }

    /**
     * Builds the launch parameters from the pending chapter and the card, and does nothing if no
     * chapter is pending.
     */
    fun startDoExercise() {
        dismissProgressDialog()
        if (mSelectExStructure != null) {
            val paramBean = ExerciseMainParamBean()
            paramBean.exerciseIDs = mSelectExStructure?.questionIDs
            paramBean.studyType = studyType
            paramBean.paperID = mExerciseCard!!.paperID
            paramBean.paperFlowID = mExerciseCard!!.paperFlowID
            paramBean.flowContentID = mExerciseCard!!.paperID
            paramBean.flowContentType = "8"
            paramBean.paperType = "章节"
            paramBean.paperName = mSelectExStructure?.name
            paramBean.isContinue = isContinue
            // For each question in chapter order, the history collects the card's first answer
            // with a matching exerciseID.
            var historyList: java.util.ArrayList<PaperAnswerBean>? = ArrayList()
            if (mExerciseCard != null && !mExerciseCard!!.answer.isNullOrEmpty()) {
                for (id in paramBean.exerciseIDs!!) {
                    for (bean in mExerciseCard!!.answer!!) {
                        if (bean?.exerciseID == id) {
                            historyList!!.add(bean)
                            break
                        }
                    }
                }
            }
            if (!historyList.isNullOrEmpty()) {
                // 从倒数第二题往前找最近一道已做的题
                for (i in paramBean.exerciseIDs!!.size - 2 downTo 0) {
                    val id = paramBean.exerciseIDs!![i]
                    for (bean in historyList) {
                        if (bean?.exerciseID == id) {
                            paramBean.gotoIndex = i + 1
                            break
                        }
                    }
                    // The outer scan stops once gotoIndex has become positive.
                    if (paramBean.gotoIndex > 0) {
                        break
                    }
                }
            }
            if (historyList.isNullOrEmpty()) {
                ExerciseMainActivity.start(mThis, paramBean)
            } else {
                ExerciseMainActivity.start(mThis, paramBean, historyList)
            }
            // The pending chapter is cleared so a repeated callback cannot launch it twice.
            mSelectExStructure = null
        }
    }

    fun reqFlowID() {
        // Goes straight to startDoExercise. Both the start and continue modes and the reset
        // observer arrive here.
        startDoExercise()
    }

    override fun onBackPressed() {
        // Back closes the subject panel first, and only leaves the screen when the panel is
        // already hidden.
        if (findViewById<LinearLayout>(R.id.ll_course_type).visibility == View.VISIBLE) {
            hideCourseType()
        } else {
            super.onBackPressed()
        }
    }

    fun setLayoutManager() {
        // Four columns are used only on pad UI wider than 700 dp. For example, 1600 px at density
        // 2 gives 800 dp, so 4 columns. Otherwise 2.
        val spanCount = if (AppUtil.isFitPadUI()) {
            val dm: DisplayMetrics = UIUtil.getDisplayMetrics(mThis)
            if (dm.widthPixels / dm.density > 700f) {
                4
            } else {
                2
            }
        } else {
            2
        }
        findViewById<RecyclerView>(R.id.recycler_view_course).layoutManager = GridLayoutManager(mThis, spanCount)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The column count is recomputed because a rotation changes the width in dp.
        setLayoutManager()
    }

    /**
     * 事件订阅
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        // When answers are submitted elsewhere, the card is dropped and fetched again so the
        // chapter rates update.
        when (event.key) {
            "exercise_submit_answer_change" -> {
                mExerciseCard = null
                reqExerciseCard()
            }
        }
    }
}
