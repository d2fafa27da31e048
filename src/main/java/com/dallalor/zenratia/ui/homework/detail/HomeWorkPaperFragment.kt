/*
 * Lists a homework's test papers, after-class exercise papers and one combined practice-question
 * entry in a single list, shows its attached files, and opens the exercise screen for the entry
 * the user picks. initData builds `papers` from `homeworkDetailInfo`. refreshData then either
 * fetches the student's submission through HomeWorkViewModel or goes straight to fillData, which
 * copies submit logs onto the entries and shows either the closed-homework banner or the
 * evaluation. A tap runs through processClickItem to PaperViewModel's status request, which either
 * continues an unfinished flow or creates one with startDoPaper. Both paths end in startPaper,
 * which reads `selectPaperPosition` and `paperFlowID`, set earlier in that sequence. The redo
 * button calls tryDoPaper instead, and an EventBus submit event marks entries as submitted
 * locally.
 */
package com.dallalor.zenratia.ui.homework.detail

import android.graphics.Color
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseFragment
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.FileAttach
import com.dallalor.zenratia.entity.HomeWorkDetailBean
import com.dallalor.zenratia.entity.HomeWorkPaperBean
import com.dallalor.zenratia.entity.HomeworkSubmitInfo
import com.dallalor.zenratia.entity.PaperStatusEntity
import com.dallalor.zenratia.entity.req.ReqExercisesWorkBean
import com.dallalor.zenratia.entity.req.ReqStartPaperBean
import com.dallalor.zenratia.ui.exercise.main.ExerciseMainActivity
import com.dallalor.zenratia.ui.exercise.main.ExerciseMainParamBean
import com.dallalor.zenratia.ui.homework.HomeWorkUtil
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.HomeWorkViewModel
import com.dallalor.zenratia.viewmodel.PaperViewModel
import kotlinx.android.synthetic.main.fragment_home_work_paper.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeWorkPaperFragment : AppBaseFragment() {

    /**
     * Created in initData; bindEvent attaches listeners to it, so it relies on initData having run
     * first.
     */
    lateinit var mAdapter: HomeWorkPaperAdapter
    /**
     * Must be assigned before initData runs, since every method reads it; its ownSubmit is
     * replaced later by the submit-detail response or by the submit event.
     */
    lateinit var homeworkDetailInfo: HomeWorkDetailBean
    private val homeWorkViewModel by lazy {
        ViewModelProvider(this).get(HomeWorkViewModel::class.java)
    }
    private val paperViewModel by lazy {
        ViewModelProvider(this).get(PaperViewModel::class.java)
    }

    /**
     * Set true only when refreshData starts a submit-detail request, and cleared by both the
     * success and the error observer; while it is true, processClickItem shows a toast instead of
     * sending a second request.
     */
    var reqIngSubmitInfo = false//是否正在请求提交数据
    /**
     * The same list object is handed to the adapter, so changing entries in place and then calling
     * notifyDataSetChanged updates the rows. The order is test papers, then exercise papers, then
     * at most one practice entry, and adapter positions index straight into it.
     */
    val papers = arrayListOf<HomeWorkPaperBean>()
    /**
     * Passed as a string to ExerciseMainParamBean and converted with toInt for ReqStartPaperBean.
     */
    val studyType = "7"
    val flowContentType = "9"

    /**
     * Written in processClickItem before the asynchronous status request, because the
     * paperStatusLiveData observer and startPaper use it to know which entry the response belongs
     * to.
     */
    var selectPaperPosition = 0//选中的paper的位置
    /**
     * Holds a flow ID taken from the entry's local log, from lastStudy, or from the startDoPaper
     * result. It is reset to null before each new status request, so an ID from an earlier entry
     * does not carry over.
     */
    var paperFlowID:String?=null//当前操作的流水ID


    override fun getLayoutResId(): Int {
        return R.layout.fragment_home_work_paper
    }

    override fun initData() {
        super.initData()
        // The adapter's data is the `papers` list itself, so the entries added below become
        // visible without assigning the data again.
        mAdapter = HomeWorkPaperAdapter(activity)
        mAdapter.data = papers
        rv_work_paper.adapter = mAdapter


        //paper
        homeworkDetailInfo.paperArr?.forEach {
            papers.add(it)
            // `mold` can be set after add because the list holds the same object; fillData,
            // startPaper and tryDoPaper all branch on this tag.
            it.mold = "paper"
        }

        //exercisePaper
        homeworkDetailInfo.exercisePaperArr?.forEach {
            papers.add(it)
            it.mold = "exercise"
        }

        //练习题
        if (!homeworkDetailInfo.exerciseArr.isNullOrEmpty()) {
            // All practice questions share one synthetic entry whose ID is the homework ID. For
            // example, three items in exerciseArr give the name "练习题: 3道".
            val paperBean = HomeWorkPaperBean().apply {
                name = "练习题: ${homeworkDetailInfo.exerciseArr!!.size}道"
                mold = "work_exercise"
                ID = homeworkDetailInfo.ID
            }
            papers.add(paperBean)
        }

        // Every entry copies the homework-level submit deadline.
        papers.forEach {
            it.submitEndAt = homeworkDetailInfo.submitEndAt
        }

        // The empty state is shown only when there are neither entries nor files; refreshData
        // still runs so the submission and evaluation area is filled in.
        if (papers.isNullOrEmpty() && homeworkDetailInfo.exercisesFileArr.isNullOrEmpty()) {
            rv_work_paper.visibility = View.GONE
            rv_work_paper_file.visibility = View.GONE
            tv_empty_paper.visibility = View.VISIBLE
            refreshData()
            return
        } else {
            // When there are only files, the visibility of the paper list is left as it is.
            if (papers.isNotEmpty()) {
                rv_work_paper.visibility = View.VISIBLE
            }
        }
        if (homeworkDetailInfo.exercisesFileArr.isNullOrEmpty().not()) {
            showFileAdapter(rv_work_paper_file, homeworkDetailInfo.exercisesFileArr)
        }
        tv_empty_paper.visibility = View.GONE
        refreshData()
    }

    /**
     * The listeners registered here drive the whole open-paper sequence: a tap leads to a status
     * request, its LiveData reply, an optional flow creation, and finally startPaper.
     */
    override fun bindEvent() {
        super.bindEvent()
        tv_work_expand.setOnClickListener(this)
        // Row taps go through clickItem, which ignores entries that are already submitted; the do
        // and redo buttons go through clickItemChild.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            clickItem(position)
        }
        //添加子控件Id
        mAdapter.addChildClickViewIds(
            com.zenratia.A6072114656807.R.id.tv_exercise_do,
            com.zenratia.A6072114656807.R.id.tv_redo
        )
        //添加子控件点击事件
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            clickItemChild(position, view)
        }

        // On a failed submit-detail fetch, fillData still runs with ownSubmit still null, so the
        // closed-homework banner is rendered.
        homeWorkViewModel.errorLiveData.observe(this, Observer<LiveDataErrorBean> {
            when (it.type) {
                "getHomeworkSubmitDetail" -> {
                    reqIngSubmitInfo = false
                    fillData()
                }
            }
        })
        // Once ownSubmit is stored, processClickItem and refreshData stop requesting it again.
        homeWorkViewModel.homeworkSubmitInfoLiveData
            .observe(this, Observer<HomeworkSubmitInfo> {
                reqIngSubmitInfo = false
                homeworkDetailInfo.ownSubmit = it
                fillData()
            })
        // Only the two paper requests opened a progress dialog, so only those errors dismiss it.
        paperViewModel.errorLiveData.observe(this, Observer<LiveDataErrorBean> {
            when (it.type) {
                "getLastPaperStatus", "startDoPaper" -> {
                    dismissProgressDialog()
                }

            }

        })
        // This is the reply to getLastWorkPaperStatus. A null lastStudy, or one whose ID is 0 or
        // less, means there is no unfinished flow for the entry at selectPaperPosition.
        paperViewModel.paperStatusLiveData.observe(this, Observer<PaperStatusEntity> {
            if (it.lastStudy == null || it.lastStudy.ID <= 0) {//没有未完成的流水，需要创建新流水
                val forbidStatus = HomeWorkUtil.getForbidStatus(homeworkDetailInfo)
                val paperBean = papers[selectPaperPosition]

                // When the homework is closed (forbid status 1) or the entry has been commented
                // on, no flow is created. startPaper then runs with paperFlowID still null, and
                // the same condition makes its doType 1.
                if (forbidStatus == 1 || paperBean.commentsStatus == 1) {
                    //不允许提交，不需要开始流水
                    dismissProgressDialog()
                    startPaper(false)
                } else {
                    // The paper ID comes from the status reply rather than from the entry.
                    val reqStartPaperBean = ReqStartPaperBean().apply {
                        paperID = it.paperID
                        studyType = this@HomeWorkPaperFragment.studyType.toInt()
                        workID = homeworkDetailInfo.ID
                    }
                    // The result comes back through startDoPaperLiveData, which stores the new
                    // flow ID and opens the paper.
                    paperViewModel.startDoPaper(reqStartPaperBean)
                }

            } else {
                // An unfinished server flow is resumed, so startPaper is told to continue it.
                paperFlowID = it.lastStudy.ID.toString()
                dismissProgressDialog()
                startPaper(true)
            }
        })
        // A newly created flow becomes the current one and opens as a fresh start, not as a
        // continuation.
        paperViewModel.startDoPaperLiveData.observe(this, Observer {
            dismissProgressDialog()
            paperFlowID = it.ID.toString()
            startPaper(false)
        })
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            // Toggles the content block and swaps the button label and arrow icon to match the new
            // state.
            com.zenratia.A6072114656807.R.id.tv_work_expand -> {
                if (ll_work_content.visibility == View.VISIBLE) {
                    ll_work_content.visibility = View.GONE
                    tv_work_expand.text = "展开"
                    tv_work_expand.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.icon_arrow_down,
                        0
                    );
                } else {
                    ll_work_content.visibility = View.VISIBLE
                    tv_work_expand.text = "收起"
                    tv_work_expand.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.icon_arrow_up,
                        0
                    );
                }
            }
        }
    }

    private fun clickItemChild(
        position: Int,
        view: View
    ) {
        when (view.id) {
            // The do button takes the same path as a row tap but skips clickItem's
            // already-submitted check, so submitted entries can still be opened from it.
            com.zenratia.A6072114656807.R.id.tv_exercise_do -> {//做试卷
                processClickItem(position)
            }
            // Redo is refused only when forbid status is 1; any other status goes on to
            // tryDoPaper.
            com.zenratia.A6072114656807.R.id.tv_redo -> {//重做试卷
                val forbidStatus = HomeWorkUtil.getForbidStatus(homeworkDetailInfo)
                if (forbidStatus == 1) {
                    ToastUtil.showToastShort("作业时间已截止")
                } else {
                    tryDoPaper(position)
                }
            }
        }
    }

    private fun clickItem(position: Int) {
        val paperBean = papers[position]
        if (paperBean.submitStatus == 1) {//已经提交了
            return
        }
        processClickItem(position)
    }

    private fun processClickItem(position: Int) {
        // A submission exists on the server but has not been loaded yet. It is needed before
        // opening a paper because startPaper passes ownSubmit's ID and fillData sets
        // commentsStatus and flow IDs from it.
        if (homeworkDetailInfo.submitStatus == 1 && homeworkDetailInfo.ownSubmit == null) {//需要刷新提交数据
            if (reqIngSubmitInfo) {
                ToastUtil.showToastShort("正在获取数据...")
            } else {
                refreshData()
            }
            return
        }

        if (NetworkUtil.isNetworkAvailable()) {
            val forbidStatus = HomeWorkUtil.getForbidStatus(homeworkDetailInfo)
            val paperBean = papers[position]
            // Status 1 (deadline passed) is deliberately not blocked here, so closed entries still
            // reach startPaper, which sets doType 1 for them. Statuses 2 and 3 get their own
            // messages, and any other value above 1 gets a generic one.
            if (forbidStatus > 1) {//作业未开放
                ToastUtil.showToastShort(
                    when (forbidStatus) {
                        2 -> {//未到作业归属日期，暂不可提交作业
                            "未到作业归属日期，暂不可提交作业"
                        }
                        3 -> {//未到直播开始时间，暂不可提交作业
                            "未到直播开始时间，暂不可提交作业"
                        }
                        else -> {
                            "作业未开放"
                        }
                    }
                )
                return
            }

            // Stored before the asynchronous request so the LiveData observers can find the entry
            // again.
            selectPaperPosition = position
            // Entries without an ID fall back to the homework ID; the practice entry already
            // carries the homework ID.
            var workID = paperBean.ID
            if (workID.isNullOrEmpty()) {
                workID = homeworkDetailInfo.ID
            }
            // A flow ID copied in by setLogData means the entry was submitted, so it is continued
            // directly without a network round trip.
            if (!paperBean.paperFlowID.isNullOrEmpty()) {//本地存在流水数据
                paperFlowID = paperBean.paperFlowID
                startPaper(true)
            } else {
                paperFlowID = null
                showProgressDialog()
                if (!workID.isNullOrEmpty()) {
                    // The answer arrives in paperStatusLiveData, or in errorLiveData with type
                    // "getLastPaperStatus".
                    paperViewModel.getLastWorkPaperStatus(workID, homeworkDetailInfo.ID)
                } else {
                    ToastUtil.showToastShort("试卷数据异常")
                }
            }
        } else {
            ToastUtil.showNetUnAvailableToast()
        }
    }

    private fun showFileAdapter(recyclerView: RecyclerView, files: ArrayList<FileAttach>?) {
        if (!files.isNullOrEmpty()) {
            recyclerView.visibility = View.VISIBLE
            // Existing decorations are removed from the last index down so the remaining indices
            // stay valid; this keeps spacing from stacking if the method is called again on the
            // same view.
            var count = recyclerView.itemDecorationCount
            if (count > 0) {
                for (i in count - 1 downTo 0) {
                    recyclerView.removeItemDecorationAt(i)
                }
            }
            val myAdapter = HomeworkFileAdapter()
            val thickness = resources.getDimensionPixelSize(R.dimen.vertical_margin)
            recyclerView.addItemDecoration(
                RecyclerViewItemDecoration.Builder(activity)
                    .color(Color.TRANSPARENT)
                    .thickness(thickness)
                    .firstLineVisible(false)
                    .lastLineVisible(false)
                    .create()
            )
            myAdapter.data = files
            recyclerView.adapter = myAdapter
            // The listener captures `files`, and the position indexes that same list.
            myAdapter.setOnItemChildClickListener { _, _, position ->
                clickFile(files[position])
            }
            myAdapter.addChildClickViewIds(com.zenratia.A6072114656807.R.id.tv_download)
        } else {
            recyclerView.visibility = View.GONE
        }
    }

    private fun clickFile(item: FileAttach) {
        HomeWorkUtil.clickFile(this, item)
    }

    private fun fillData() {
        // First step: copy each entry's submit log. Test and exercise papers look up their log by
        // entry ID in the matching map, while the practice entry uses the top-level log itself.
        val exercisesLog = homeworkDetailInfo.ownSubmit?.exercisesLog

        exercisesLog?.let { submitLog ->
            papers.forEach {
                when (it.mold) {
                    "paper" -> {
                        val item = submitLog.paper?.get(it.ID)
                        item?.let { log -> setLogData(it, log) }
                    }
                    "exercise" -> {
                        val item = submitLog.exercisePaper?.get(it.ID)
                        item?.let { log -> setLogData(it, log) }
                    }
                    "work_exercise" -> setLogData(it, submitLog)
                }
            }
            mAdapter.notifyDataSetChanged()
        }

        // When there is no comment and no evaluation, the closed-homework banner is shown instead
        // and the method stops. A null ownSubmit always lands here, because null != 1 and a null
        // list counts as empty, so the `!!` uses below cannot meet a null.
        if (homeworkDetailInfo.ownSubmit?.commentsStatus != 1 && homeworkDetailInfo.ownSubmit?.evaluateList.isNullOrEmpty()) {//未评语且无评价
            ll_evaluate_comment.visibility = View.GONE
            val forbidStatus = HomeWorkUtil.getForbidStatus(homeworkDetailInfo)
            if (forbidStatus == 0) {
                ll_forbid_submit.visibility = View.GONE
            } else {
                ll_forbid_submit.visibility = View.VISIBLE

                val forbidText =
                    when (forbidStatus) {
                        1 -> {
                            tv_empty_desc.visibility = View.GONE
                            "提交时间已截止"
                        }
                        2 -> {
                            tv_empty_desc.visibility = View.GONE
                            "未到作业归属日期，暂不可提交作业"
                        }
                        3 -> {
                            tv_empty_desc.text =
                                "直播名称:${homeworkDetailInfo.bingLiveArr?.get(0)?.name}"
                            tv_empty_desc.visibility = View.VISIBLE
                            "未到直播开始时间，暂不可提交作业"
                        }
                        else -> {
                            ""
                        }
                    }
                tv_empty_text.text = forbidText
            }
            return
        }

        // A commented submission that has neither a level nor any evaluations hides the whole
        // evaluation section.
        if (homeworkDetailInfo.ownSubmit!!.evaluateLevel == null && (homeworkDetailInfo.ownSubmit!!.evaluateList.isNullOrEmpty())) {
            ll_evaluate_comment.visibility = View.GONE
            return
        }
        ll_evaluate_comment.visibility = View.VISIBLE
        //评级
        if (homeworkDetailInfo.ownSubmit!!.evaluateLevel != null) {
            // Levels 1 to 4 each set a label and a background; any other value hides the level
            // row.
            when (homeworkDetailInfo.ownSubmit!!.evaluateLevel!!) {
                1 -> {
                    ll_level.visibility = View.VISIBLE
                    tv_evaluate_level.text = "优秀"
                    tv_evaluate_level.setBackgroundResource(R.drawable.shape_homework_evaluate_level1_bg)
                }
                2 -> {
                    ll_level.visibility = View.VISIBLE
                    tv_evaluate_level.text = "良好"
                    tv_evaluate_level.setBackgroundResource(R.drawable.shape_homework_evaluate_level2_bg)
                }
                3 -> {
                    ll_level.visibility = View.VISIBLE
                    tv_evaluate_level.text = "合格"
                    tv_evaluate_level.setBackgroundResource(R.drawable.shape_homework_evaluate_level3_bg)
                }
                4 -> {
                    ll_level.visibility = View.VISIBLE
                    tv_evaluate_level.text = "不合格"
                    tv_evaluate_level.setBackgroundResource(R.drawable.shape_homework_evaluate_level4_bg)
                }
                else -> {
                    ll_level.visibility = View.GONE
                }
            }
        } else {
            ll_level.visibility = View.GONE
        }

        //评语
        if (!homeworkDetailInfo.ownSubmit!!.evaluateList.isNullOrEmpty()) {
            ll_evaluate_container.visibility = View.VISIBLE
            homeworkDetailInfo.ownSubmit!!.evaluateList?.forEach {
                // Evaluations with neither text nor images are skipped.
                if (it.evaluateContent.isNullOrEmpty() && it.evaluateImgArr.isNullOrEmpty()) {
                } else {
                    val evaluateView = HomeworkEvaluateView(activity)
                    evaluateView.setData(it)
                    ll_evaluate_container.addView(evaluateView)
                }
            }
        } else {
            ll_evaluate_container.visibility = View.GONE
        }
    }

    /**
     * `isContinue` says whether an existing flow is resumed, and it is applied only when doType is
     * 0.
     */
    private fun startPaper(isContinue: Boolean) {
        val paperBean = papers[selectPaperPosition]
        var exerciseMainParamBean = ExerciseMainParamBean().apply {
            serviceType = ExerciseMainParamBean.serviceTypeClassWork
        }
        // doType is 1 when the homework is closed or the entry has been commented on, or when the
        // entry is submitted and viewing the analysis is allowed; in every other case it is 0.
        if (HomeWorkUtil.getForbidStatus(homeworkDetailInfo) == 1 || paperBean.commentsStatus == 1) {//已超过提交截止日期或者作业已评语了
            exerciseMainParamBean.doType = 1
        } else {
            if (paperBean.submitStatus == 1 && homeworkDetailInfo.seeAnalyzeStatus == 1) {//已完成且可以查看解析
                exerciseMainParamBean.doType = 1
            } else {
                exerciseMainParamBean.doType = 0
            }
        }
        if (exerciseMainParamBean.doType == 0) {
            exerciseMainParamBean.isContinue = isContinue
        }
        exerciseMainParamBean.workID = homeworkDetailInfo.ID
        exerciseMainParamBean.studentWorkID = homeworkDetailInfo.ownSubmit?.ID
        exerciseMainParamBean.studyType = studyType


        // With doType 0 the flow ID is passed even when it is null; with doType 1 it is set only
        // when non-empty.
        if (exerciseMainParamBean.doType == 0) {
            exerciseMainParamBean.paperFlowID = paperFlowID

        } else {
            if (!paperFlowID.isNullOrEmpty()) {
                exerciseMainParamBean.paperFlowID = paperFlowID
            }
        }

        // Each mold maps to its own submitWorkType: 3 for test papers, 4 for exercise papers, 2
        // for practice questions. Practice questions also pass their exercise ID list and use the
        // homework ID as paperID.
        when (paperBean.mold) {
            "paper" -> {//正式试卷
                exerciseMainParamBean.submitWorkType = 3
                exerciseMainParamBean.paperID = paperBean.ID
                exerciseMainParamBean.paperMold = "paper"
            }
            "exercise" -> {//课后练习试卷
                exerciseMainParamBean.submitWorkType = 4
                exerciseMainParamBean.paperID = paperBean.ID
                exerciseMainParamBean.paperMold = "exercise"
            }
            "work_exercise" -> {//练习题，取homeworkDetailInfo的ID
                exerciseMainParamBean.submitWorkType = 2
                exerciseMainParamBean.exerciseIDs = homeworkDetailInfo.exerciseArr
                exerciseMainParamBean.paperID = homeworkDetailInfo.ID
            }
        }

        exerciseMainParamBean.seeAnalyzeStatus = homeworkDetailInfo.seeAnalyzeStatus
        // flowContentID copies paperID, so for the practice entry it is the homework ID.
        exerciseMainParamBean.flowContentID = exerciseMainParamBean.paperID
        exerciseMainParamBean.flowContentType = flowContentType
        ExerciseMainActivity.start(activity, exerciseMainParamBean)
    }

    /**
     * Builds the same mold mapping as startPaper but sets no doType, analysis flag or flow-content
     * fields. It marks the run with tryDo 1 and fixed flow IDs, and it sends no status request and
     * creates no flow.
     */
    private fun tryDoPaper(position: Int) {
        val paperBean = papers[position]
        var exerciseMainParamBean = ExerciseMainParamBean().apply {
            serviceType = ExerciseMainParamBean.serviceTypeClassWork
        }
        exerciseMainParamBean.workID = homeworkDetailInfo.ID
        exerciseMainParamBean.studentWorkID = homeworkDetailInfo.ownSubmit?.ID
        exerciseMainParamBean.studyType = studyType

        when (paperBean.mold) {
            "paper" -> {//正式试卷
                exerciseMainParamBean.submitWorkType = 3
                exerciseMainParamBean.paperID = paperBean.ID
                exerciseMainParamBean.paperMold = "paper"
            }
            "exercise" -> {//课后练习试卷
                exerciseMainParamBean.submitWorkType = 4
                exerciseMainParamBean.paperID = paperBean.ID
                exerciseMainParamBean.paperMold = "exercise"
            }
            "work_exercise" -> {//练习题，取homeworkDetailInfo的ID
                exerciseMainParamBean.submitWorkType = 2
                exerciseMainParamBean.exerciseIDs = homeworkDetailInfo.exerciseArr
                exerciseMainParamBean.paperID = homeworkDetailInfo.ID
            }
        }

        exerciseMainParamBean.tryDo = 1
        exerciseMainParamBean.flowID = "flowIDandroidTmpTryDo"
        exerciseMainParamBean.paperFlowID = "1"
        ExerciseMainActivity.start(activity, exerciseMainParamBean)
    }

    private fun setLogData(
        paper: HomeWorkPaperBean,
        log: HomeworkSubmitInfo.ExerciseSubmitLog
    ) {
        // A log counts only when its flow ID is non-empty and not "0". Such an entry then gets
        // submitStatus 1, which makes clickItem ignore its row taps and makes processClickItem
        // continue its flow directly.
        if (!log.exercisesFlowID.isNullOrEmpty() && log.exercisesFlowID != "0") {
            paper.paperFlowID = log.exercisesFlowID
            paper.exercisesSubmitAt = log.exercisesSubmitAt
            paper.submitStatus = 1
            paper.commentsStatus = log.commentsStatus
        }
    }

    /**
     * Uses the same condition as processClickItem: fetch only when the homework reports a
     * submission that has not been loaded; otherwise render straight away.
     */
    override fun refreshData() {
        super.refreshData()
        if (homeworkDetailInfo.submitStatus == 1 && homeworkDetailInfo.ownSubmit == null) {//需要刷新提交数据
            reqIngSubmitInfo = true
            homeWorkViewModel.getHomeworkSubmitDetail(homeworkDetailInfo.ID)
        } else {
            fillData()
        }
    }

    /**
     * Runs on the main thread, so it can change the list and call notifyDataSetChanged directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        when (event.key) {
            "homework_submit_exercise" -> {//提交练习题
                val reqBean = (event.value as? ReqExercisesWorkBean)
                // Events for other homework, or carrying a different value type, are ignored.
                if (reqBean != null && reqBean.workID == homeworkDetailInfo.ID) {
                    // An exerciseSoureID selects the entry with that ID; without one, the practice
                    // entry is marked. Either way the submit time is formatted from the server
                    // time.
                    if (!reqBean.exerciseSoureID.isNullOrEmpty()) {
                        papers.forEach {
                            if (it.ID == reqBean.exerciseSoureID) {
                                it.submitStatus = 1
                                it.exercisesSubmitAt =
                                    TimeUtil.getyMdHmsFormatStr(AppUtil.getServerTime())
                            }
                        }
                    } else {
                        papers.forEach {
                            if (it.mold == "work_exercise") {
                                it.submitStatus = 1
                                it.exercisesSubmitAt =
                                    TimeUtil.getyMdHmsFormatStr(AppUtil.getServerTime())
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged()
                    // If no submission record was loaded yet, a minimal one holding only
                    // studentWorkID is created. refreshData then no longer fetches it, and
                    // startPaper passes this ID along.
                    if (homeworkDetailInfo.ownSubmit == null) {
                        homeworkDetailInfo.ownSubmit = HomeworkSubmitInfo().apply {
                            ID = reqBean.studentWorkID
                        }
                    }
                }
            }
        }
    }
}
