/*
 * Lists the exercise subjects for the current area in a grid and, when one is tapped, runs a chain
 * of requests that ends by opening ExerciseMainActivity. A tap goes through clickItem,
 * reqExerciseCard, the exercise card observer, reqStudyParam and getExerciseStructure, and
 * finishes in the structure observer, which builds the start parameters. The fields
 * reqIngStudyParam, selectBean and mExerciseCard carry state between these asynchronous steps. The
 * reqIngStudyParam flag blocks further taps until a success observer or a matching error observer
 * clears it. The shared ExerciseUtil.curTotalExIDs is filled on navigation and cleared in
 * onDestroy.
 */
package com.dallalor.zenratia.ui.exercise.course

import android.content.res.Configuration
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.entity.DataEntity
import com.dallalor.zenratia.entity.ExerciseCardEntity
import com.dallalor.zenratia.ui.common.DataItemSelectAdapter
import com.dallalor.zenratia.ui.exercise.main.ExerciseMainActivity
import com.dallalor.zenratia.ui.exercise.main.ExerciseMainParamBean
import com.dallalor.zenratia.ui.exercise.util.ExerciseUtil
import com.dallalor.zenratia.ui.login.LoginByWechatActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.EBankViewModel
import com.dallalor.zenratia.viewmodel.ExerciseViewModel
import kotlinx.android.synthetic.main.activity_recycler_view.*

class CourseListActivity : AppBaseActivity() {

    private lateinit var loadPageHolder: LoadPageHolder
    private lateinit var adapter: DataItemSelectAdapter
    private val eBankViewModel by lazy {
        ViewModelProvider(this).get(EBankViewModel::class.java)
    }
    private val exerciseViewModel by lazy {
        ViewModelProvider(this).get(ExerciseViewModel::class.java)
    }
    // This is the same list instance that initData hands to the adapter, so the observers change
    // it in place and then call notifyDataSetChanged.
    val datas = ArrayList<DataEntity>()
    // Sent with the subject, card and structure requests, and copied into the start parameters.
    val studyType = "3"
    // Replaced in initData with the area name plus the suffix, then passed as the card title in
    // reqExerciseCard.
    var exCardTitle = "随机刷题"
    // Set in clickItem; cleared by the structure and study success observers and by errors of type
    // getExerciseCard, getExerciseStructure or getStudyExercises.
    var reqIngStudyParam = false
    // Set in reqExerciseCard and read later for the structure request and for subjectID, so it
    // must still be non-null when those observers run.
    var selectBean: DataEntity? = null
    var mExerciseCard: ExerciseCardEntity? = null


    override fun getLayoutResId(): Int = R.layout.activity_recycler_view

    override fun initView() {
        super.initView()
        val tv_right = titlebar.tv_right
        tv_right.visibility = View.VISIBLE
        ExerciseUtil.showExerciseSetNumberGuide(mThis, tv_right, "random_exercise")
    }

    override fun initData() {
        super.initData()
        titlebar.setTitle("随机刷题")
        exCardTitle = HlsApp.area + "-随机刷题"
        // Must be created before refreshData, which switches it to LOADING on the first load.
        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setBackgroundClickEnable(true)
        setLayoutManager()
        adapter = DataItemSelectAdapter()
        // The data is assigned before the first refresh so the observer's in-place updates reach
        // the adapter.
        adapter.data = datas
        val pl = resources.getDimensionPixelSize(R.dimen.activity_horizontal_half_margin)
        recycler_view.setPadding(pl, pl, pl, pl)
        recycler_view.adapter = adapter
        // The whole subject list arrives in one response, so only pull-to-refresh is enabled.
        refresh_layout.setEnableLoadMore(false)
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        val tv_right = titlebar.tv_right
        tv_right.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_settings, 0)
        // The click goes to onClick, which opens the exercise number setting.
        tv_right.setOnClickListener(this)

        adapter.setOnItemClickListener { _, _, position -> clickItem(position) }
        refresh_layout.setOnRefreshListener {
            if (NetworkUtil.isNetworkAvailable()) {
                refreshData()
            } else {
                // When offline, the spinner is only ended, and no request is sent.
                delayFinishRefresh(refresh_layout)
            }
        }
        eBankViewModel.apply {
            // Only a subject-list error changes the page state; structure and study errors just
            // unlock taps. The refresh is finished for every error type.
            errorLiveData.observe(this@CourseListActivity) {
                when (it.type) {
                    "getExerciseSubjects" -> {
                        showEmptyOrError(loadPageHolder, it)
                    }
                    "getExerciseStructure", "getStudyExercises" -> {
                        reqIngStudyParam = false
                        dismissProgressDialog()
                    }
                }
                refresh_layout.finishRefresh()
            }
            exerciseSubjectsLiveData.observe(this@CourseListActivity) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                refresh_layout.finishRefresh()
                // The list is cleared before adding, so a refresh replaces the items instead of
                // appending them. A null or empty result leaves the list empty and overrides
                // SUCCESS with EMPTY.
                datas.clear()
                if (!it.isNullOrEmpty()) {
                    datas.addAll(it)
                } else {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                }
                adapter.notifyDataSetChanged()
            }
            studyExercisesLiveData.observe(this@CourseListActivity) {
                reqIngStudyParam = false
                dismissProgressDialog()
                // Relies on reqStudyParam having stored the card; the paper ids come from that
                // card.
                it.paperID = mExerciseCard!!.paperID
                it.paperFlowID = mExerciseCard!!.paperFlowID
                ExerciseMainActivity.start(mThis, it)
                mExerciseCard = null
                selectBean = null
            }
        }


        exerciseViewModel.apply {
            // Only card errors are handled here, and they unlock further taps.
            errorLiveData.observe(this@CourseListActivity) {
                when (it.type) {
                    "getExerciseCard" -> {
                        reqIngStudyParam = false
                        dismissProgressDialog()
                    }
                }
            }
            exerciseCardLiveData.observe(this@CourseListActivity) {
                reqStudyParam(it)
            }

        }
        eBankViewModel.exerciseStructureLiveData.observe(this@CourseListActivity) {
            dismissProgressDialog()
            reqIngStudyParam = false
            // Only the first structure is used. If the result or its structure list is null or
            // empty, exStructureBean is null and a toast is shown. For example, structure = []
            // gives no navigation.
            val exStructureBean = it?.structure?.let { structure ->
                if (structure.isNotEmpty()) {
                    structure[0]
                } else null
            }
            val exIDs = exStructureBean?.questionIDs
            if (exStructureBean == null || exIDs == null || exIDs.isEmpty()) {
                ToastUtil.showToastShort("没有试题")
                return@observe
            }
            // If no card is held at this point, the screen closes instead of navigating.
            if (mExerciseCard == null) {
                finish()
                return@observe
            }

            val bean = ExerciseMainParamBean()
            bean.apply {
                // Gets the question ids from ExerciseUtil.getRandomExercise over exIDs, while
                // curTotalExIDs below keeps the complete list.
                exerciseIDs = ExerciseUtil.getRandomExercise(exIDs)
                this.studyType = this@CourseListActivity.studyType
                flowContentID = mExerciseCard!!.paperID
                flowContentType = "8"
                paperName = exStructureBean.name
                structureID = exStructureBean.ID
                subjectID = selectBean!!.ID
                paperID = mExerciseCard!!.paperID
                paperFlowID = mExerciseCard!!.paperFlowID
            }
            ExerciseMainActivity.start(mThis, bean)
            // Keep the full question id list of the current structure
            ExerciseUtil.curTotalExIDs = exStructureBean.questionIDs
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tv_right -> {
                ExerciseUtil.setExerciseNumber(mThis)
            }
        }
    }

    // The guards run in this order: network, a request already in flight, then login. Login is
    // redirected before the flag is set, so a redirect leaves taps unlocked.
    private fun clickItem(position: Int) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showNetUnAvailableToast()
            return
        }
        if (reqIngStudyParam) return
        if (!loginState) {
            LoginByWechatActivity.start(mThis)
            return
        }
        reqIngStudyParam = true
        showProgressDialog()
        reqExerciseCard(datas[position])
    }

    fun reqExerciseCard(item: DataEntity) {
        // Returns without a request or toast when logged out, so callers other than clickItem get
        // no feedback.
        if (!loginState) return
        selectBean = item
        exerciseViewModel.getExerciseCard(HlsApp.areaID, studyType, item.ID, exCardTitle)
    }

    fun reqStudyParam(exerciseCard: ExerciseCardEntity) {
        // Without a selected subject the card is dropped and no structure request is made.
        selectBean ?: return
        mExerciseCard = exerciseCard
        val url = selectBean!!.structureUrl
        // A null or empty structureUrl falls back to the request by area, study type and subject
        // id; otherwise the URL is fetched directly.
        if (url.isNullOrEmpty()) {
            eBankViewModel.getExerciseStructure(HlsApp.areaID, studyType, selectBean!!.ID)
        } else {
            eBankViewModel.getExerciseStructure(url)
        }
    }

    override fun refreshData() {
        super.refreshData()
        // The loading page appears only while the list is empty, so a pull-to-refresh keeps the
        // current items visible.
        if (datas.isEmpty()) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        }
        eBankViewModel.getExerciseSubjects(HlsApp.areaID, studyType)
    }

    // Called from initData and again on configuration changes. For example, a width of 1280 px at
    // density 1.5 is about 853 dp, which gives 4 columns on a pad layout, while 1000 px at density
    // 2 is 500 dp and gives 2.
    fun setLayoutManager() {
        // Wide pad screens get four columns, everything else two
        val spanCount = if (AppUtil.isFitPadUI()
            && UIUtil.getDisplayMetrics(mThis).run { widthPixels / density > 700 }
        ) 4 else 2
        recycler_view.layoutManager = GridLayoutManager(mThis, spanCount)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A rotation changes the width, so the column count is recomputed.
        setLayoutManager()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared id list is reset so later screens do not read this screen's questions.
        ExerciseUtil.curTotalExIDs = null
    }
}
