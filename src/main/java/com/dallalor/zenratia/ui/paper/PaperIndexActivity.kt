/*
 * Shows the intro screen for one paper or exercise set and starts, continues or restarts it.
 * initData reads the launch params and calls refreshData, which requests the intro; for a bought
 * paper the intro observer then requests the last study status, while an unbought one goes
 * straight to experience mode. Each response sets the shared fields paperIntro, paperStatusEntity,
 * studyStatus and isGetPaperFlow, then redraws the top area, seal and buttons. Button clicks chain
 * startDoPaper, then startStudyFlow, then getStudyFlowID, then gotoPaper, with each step run from
 * the previous one's LiveData observer.
 */
package com.dallalor.zenratia.ui.paper

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View

import androidx.lifecycle.ViewModelProvider

import com.easefun.polyvsdk.util.PolyvScreenUtils
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.entity.PaperIntro
import com.dallalor.zenratia.entity.PaperStatusEntity
import com.dallalor.zenratia.entity.req.ReqStartPaperBean
import com.dallalor.zenratia.ui.appraise.AppraiseActivity
import com.dallalor.zenratia.ui.appraise.AppraiseContentBean
import com.dallalor.zenratia.ui.login.LoginByWechatActivity
import com.dallalor.zenratia.ui.paper.main.PaperMainActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.PaperViewModel
import com.dallalor.zenratia.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.activity_paper_index.*

class PaperIndexActivity : AppBaseActivity() {

    // Scoped to this activity and created on first access, which happens in bindEvent when the
    // observers are attached.
    private val paperViewModel: PaperViewModel by lazy {
        ViewModelProvider(this).get(PaperViewModel::class.java)
    }
    private val userViewModel: UserViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }
    // Filled in initData from the "arg" extra; later code dereferences it with !!, so it must be
    // set before any click or response. isCollect on it is changed locally after collect calls.
    var paperParam: PaperIndexParams? = null
    var paperIntro: PaperIntro? = null
    // Only set for bought papers; its lastStudy is replaced by the startDoPaper result before the
    // paper opens.
    var paperStatusEntity: PaperStatusEntity? = null
    private lateinit var loadPageHolder: LoadPageHolder
    var ID = ""
    /**
     * 1：试卷；2：习题
     */
    var paperModeType = 2
    /**
     * 0：新学
     *
     * 1：中途退出
     *
     * 2：已学完
     */
    var studyStatus: Int? = null
    // Sent as a string in the status request and parsed with toInt in beginPaper, so it must stay
    // numeric, e.g. "2" becomes 2.
    var studyType: String = "2"
    /**
     * 是否可以获取试卷流程ID
     */
    var isGetPaperFlow = false
    /**
     * 是否继续答题
     */
    var isContinue = 0

    /**
     * 非空时隐藏评价和收藏按钮
     */
    var workID: String? = null

    companion object {
        /**
         * Launches only when the network is available; workID is put only when non-empty. For a
         * bought paper, it also records the last studied product with type "3" after starting the
         * activity.
         */
        fun start(context: Context, paper: PaperIndexParams, workID: String? = null) {
            if (NetworkUtil.isNetworkAvailable()) {
                val intent = Intent(context, PaperIndexActivity::class.java)
                intent.putExtra("arg", paper)
                if (!workID.isNullOrEmpty()) {
                    intent.putExtra("arg1", workID)
                }
                context.startActivity(intent)
                //历史学习
                if(paper.isBuy == 1){
                    AppUtil.saveLastStudyProd(paper.prodID,paper.prodSpecsDetailID,paper.prodName,paper.paperID, "3",paper.paperName)
                }
            }
            else {
                ToastUtil.showNetUnAvailableToast()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        this.selfStatusBarColor = true
        super.onCreate(savedInstanceState)
        setStatusBarFullTransparent()
    }
    override fun getLayoutResId(): Int {
        return R.layout.activity_paper_index
    }

    override fun initData() {
        super.initData()
        // The "arg" extra is required, as start supplies it; casting a missing extra to this
        // non-null type throws.
        paperParam = intent.getSerializableExtra("arg") as PaperIndexParams
        tv_paper_name.text = paperParam?.paperName
        workID = intent.getStringExtra("arg1")
        if (!workID.isNullOrEmpty()) {
            iv_appraise.visibility = View.INVISIBLE
            iv_collect.visibility = View.INVISIBLE
        }
        loadPageHolder = LoadPageHolder(activity_root, title_placeholder)
        loadPageHolder.setBackgroundClickEnable(false, true)
        setLayoutParams()
        tv_paper_desc.movementMethod = ScrollingMovementMethod.getInstance() //滑动
        // refreshData and later calls use paperParam!!.paperID, so a missing or empty ID ends the
        // screen here with a toast.
        if (paperParam != null && !paperParam?.paperID.isNullOrEmpty()) {
            refreshData()
            updateCollectView()
        } else {
            ToastUtil.showToastShort("数据异常...")
            finish()
        }


    }

    override fun bindEvent() {
        super.bindEvent()
        iv_back.setOnClickListener(this)
        iv_collect.setOnClickListener(this)
        iv_appraise.setOnClickListener(this)
        tv_btn_1.setOnClickListener(this)
        tv_btn_2.setOnClickListener(this)

        // Errors are routed by request type. An intro failure shows the error page and stops the
        // wave and ripple animations.
        paperViewModel.errorLiveData.observe(this) {
            dismissProgressDialog()
            when (it.type) {
                "getPaperIntro" -> {
                    showEmptyOrError(loadPageHolder, it)
                    wave_sin.stopAnimation()
                    wave_sin1.stopAnimation()
                    wave_sin2.stopAnimation()
                    ripple_view_1.stopPipple()
                    ripple_view_2.stopPipple()
                }
                "getLastPaperStatus" -> {
                    // A failed status request still shows the content, but leaves isGetPaperFlow
                    // false so that button 1 asks for the status again instead of starting.
                    isGetPaperFlow = false
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                    updateTopView()
                    updateSealView()
                    updateBtnView()
                }
                "getStudyFlowID" -> dismissProgressDialog()
            }
        }
        // userViewModel is only used here for collect and un-collect, so any error ends the request.
        userViewModel.errorLiveData.observe(this) {
            collectIng = false
        }
        // Both results reset collectIng so the next click is accepted, then set isCollect locally
        // and redraw the icon.
        userViewModel.collectLiveData.observe(this) {
            collectIng = false
            paperParam?.isCollect = 1
            updateCollectView()
            ToastUtil.showToastShort("收藏成功")
        }
        userViewModel.delCollectLiveData.observe(this) {
            collectIng = false
            paperParam?.isCollect = 0
            updateCollectView()
            ToastUtil.showToastShort("取消成功")
        }
        paperViewModel.paperIntroLiveData.observe(this) {
            paperIntro = it
            // A paperTypeTextMold of "paper" gives mode 1; any other value gives 2.
            paperModeType = if (it.paperTypeTextMold == "paper") 1 else 2
            //已购买走获取试卷状态接口
            if (paperParam?.isBuy == 1) {
                getLastPaperStatus()
            } else {
                //未购买直接使用试卷简介接口数据,使用体验模式
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                // Experience mode: the button is enabled at once, and because studyStatus stays
                // null the label reads as a fresh start.
                isGetPaperFlow = true
                updateTopView()
                updateSealView()
                updateBtnView()
            }
        }
        paperViewModel.paperStatusLiveData.observe(this) {
            isGetPaperFlow = true
            paperStatusEntity = it
            paperParam?.isCollect = it.isCollect
            updateCollectView()
            // studyStatus is copied only when both the status and the lastStudy ID are above zero.
            // For example, status 1 with ID 57 gives continue/restart buttons, while status 0
            // leaves studyStatus null and shows start.
            if (paperStatusEntity?.lastStudy?.studyStatus != null
                && paperStatusEntity!!.lastStudy?.studyStatus!! > 0
                && paperStatusEntity!!.lastStudy?.ID!! > 0
            ) {
                studyStatus = paperStatusEntity!!.lastStudy?.studyStatus
            }
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            updateTopView()
            updateSealView()
            updateBtnView()
        }
        paperViewModel.startDoPaperLiveData.observe(this) {
            // Storing the new lastStudy lets createParams read its ID and openTime; if no status
            // was loaded, the assignment is skipped.
            paperStatusEntity?.lastStudy = it
            startStudyFlow()
        }
        // 获取学习流程ID
        paperViewModel.studyFlowIDLiveData.observe(this) {
            // The dialog shown by beginPaper or the continue click is closed here, before the
            // paper opens with this flow ID.
            dismissProgressDialog()
            gotoPaper(it)
        }

    }

    override fun onResume() {
        super.onResume()
        // Ripples start 800 ms after each resume and are stopped again in onPause.
        ripple_view_1.postDelayed({
            ripple_view_1.startPipple(25)
            ripple_view_2.startPipple(25)
        }, 800)

    }

    override fun onPause() {
        super.onPause()
        ripple_view_1.stopPipple()
        ripple_view_2.stopPipple()
    }

    override fun refreshData() {
        super.refreshData()
        // Only the intro is requested here; the status and the view updates follow from the intro
        // observer.
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        paperViewModel.getPaperIntro(paperParam!!.paperID)

    }

    //更新标题下试卷介绍界面
    private fun updateTopView() {
        // 试卷且已学完
        if (paperModeType == 1 && studyStatus != null && studyStatus == 2) {
            // Finished paper in paper mode: the description is hidden and the last score is shown
            // when it is non-empty. The total is written only when the intro score parses above 0,
            // e.g. 100 is shown and 0 leaves the label unchanged. paperIntro!! holds because this
            // runs only after the intro has arrived.
            ll_desc.visibility = View.GONE
            // 如果有得分
            if (paperStatusEntity?.lastStudy?.score != null
                && paperStatusEntity?.lastStudy?.score!!.isNotEmpty()
            ) {
                ll_score.visibility = View.VISIBLE
                tv_score.text = paperStatusEntity?.lastStudy?.score
            } else {
                ll_score.visibility = View.GONE
            }
            if (paperIntro!!.score.toDouble() > 0.0) {
                tv_total_score.text = "总分:" + paperIntro!!.score
            }
        }
        // 其他情况显示简介
        else {
            ll_desc.visibility = View.VISIBLE
            ll_score.visibility = View.GONE
            // The intro title is used only when no name came with the launch params.
            if (paperParam?.paperName.isNullOrEmpty()) {
                tv_paper_name.text = paperIntro?.title
            }
            if (paperIntro?.description != null && !paperIntro?.description!!.isEmpty()) {
                tv_paper_desc.text = "试卷简介：" + paperIntro?.description
            } else {
                tv_paper_desc.text = ""
            }
        }
    }


    //更新收藏按钮
    private fun updateCollectView() {
        // Only 1 shows the filled icon; any other value shows the outline icon.
        if (paperParam!!.isCollect == 1) {
            iv_collect.setImageResource(R.drawable.icon_collected)
        } else {
            iv_collect.setImageResource(R.drawable.icon_collect_white)
        }
    }

    //更新印章
    private fun updateSealView() {
        // This reads the server status directly, not studyStatus: null gives the not-studied seal,
        // 1 gives the quit-midway seal, and any other value, 0 included, gives the finished seal.
        if (paperStatusEntity?.lastStudy?.studyStatus == null) {
            iv_seal.setImageResource(R.drawable.icon_seal_weixuexi)
        } else if (paperStatusEntity != null
            && paperStatusEntity?.lastStudy != null
            && paperStatusEntity?.lastStudy?.studyStatus != null
            && paperStatusEntity?.lastStudy?.studyStatus == 1
        ) {
            iv_seal.setImageResource(R.drawable.icon_seal_zhongtutuichu)
        } else {
            iv_seal.setImageResource(R.drawable.icon_seal_yixuewan)
        }
    }

    private fun updateBtnView() {
        // Status 2 gives restart plus view-analysis; status 1 gives continue plus restart;
        // anything else gives start with button 2 hidden. onClick dispatches on these label texts,
        // so any wording change must be made there too.
        val sb = StringBuilder()
        if (studyStatus != null && studyStatus == 2) {
            sb.append("重新开始")
            tv_btn_2.visibility = View.VISIBLE
            tv_btn_2.text = "查看解析"
        } else if (studyStatus != null && 1 == studyStatus) {
            sb.append("继续答题")
            tv_btn_2.visibility = View.VISIBLE
            tv_btn_2.text = "重新开始"
        } else {
            tv_btn_2.visibility = View.GONE
            sb.append("开始做题")
        }
        tv_btn_1.text = sb.toString()
    }

    //开始做题
    private fun startStudyFlow() {
        // A bought paper first needs a flow ID, which arrives in studyFlowIDLiveData; an unbought
        // one opens directly without one.
        if (paperParam?.isBuy == 1) {
            paperViewModel.getStudyFlowID(paperParam!!.paperID)
        } else {
            gotoPaper()
        }

    }

    /**
     * 进入做题详情
     */
    private fun gotoPaper(flowID: String? = null) {
        val params = createParams(flowID)
        PaperMainActivity.start(mThis, params)
        // This screen closes, so leaving the paper does not return here.
        finish()
    }

    //重新开始，未开始
    private fun beginPaper() {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showNetUnAvailableToast()
            return
        }
        // For a bought paper, the start request answers in startDoPaperLiveData. The catch covers
        // the toInt on studyType and the !! reads, and closes the dialog on failure.
        if (paperParam?.isBuy == 1) {
            showProgressDialog()
            try {
                val paramBean = ReqStartPaperBean()
                paramBean.paperID = paperParam!!.paperID
                paramBean.prodSpecsDetailID = paperParam!!.prodSpecsDetailID
                paramBean.prodID = paperParam!!.prodID
                paramBean.studyType = studyType.toInt()
                paperViewModel.startDoPaper(paramBean)
            } catch (e: Exception) {
                dismissProgressDialog()
                ToastUtil.showToastShort("数据异常...")
            }
        } else {
            startStudyFlow()
        }

    }

    /**
     * 获取查看解析
     */
    private fun getAnalyze() {
        // Opens the analysis view without finishing, unlike gotoPaper, so back returns to this
        // screen.
        val params = createParams()
        params.doType = 1
        params.analyzeMode = 0
        PaperMainActivity.start(mThis, params)
    }

    /**
     * 创建请求参数
     */
    private fun createParams(flowID: String? = null): PaperMainBean {
        val params = PaperMainBean()
        params.prodID = paperParam!!.prodID
        params.prodSpecsDetailID = paperParam!!.prodSpecsDetailID
        params.paperID = paperParam!!.paperID
        if (paperParam?.isBuy == 1) {
            // The bought path requires a lastStudy with an ID, set from the status response or
            // from startDoPaper; unbought papers get no flow IDs and are flagged as experience.
            params.paperFlowID = paperStatusEntity?.lastStudy?.ID!!
            params.flowID = flowID
        }
        params.paperOpenTime = paperStatusEntity?.lastStudy?.openTime
        params.score = paperIntro?.score
        params.paperModeType = paperModeType
        params.isContinue = isContinue
        if (paperParam?.isBuy != 1) {
            //体验模式
            params.isExperience = 1
        }
        return params
    }

    //防止短时间重复点击
    var collectIng = false

    // Collect and appraise both require login, network and a bought paper, checked in that order;
    // without login, the login screen is opened.
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.iv_back -> {
                onBackPressed()
            }
            R.id.iv_collect -> {
                if (loginState) {
                    if (NetworkUtil.isNetworkAvailable()) {
                        //仅已购买可收藏
                        if (paperParam?.isBuy == 1) {
                            // collectIng stays true until a user response or error arrives, so
                            // taps made during a request are ignored.
                            if (!collectIng) {
                                collectIng = true
                                if (paperParam?.isCollect == 1) {
                                    userViewModel.delCollect(paperParam!!.paperID, 3)
                                } else {
                                    // Type 3 is used for papers here and as targetType in the
                                    // appraise params.
                                    userViewModel.collect(
                                        paperParam!!.paperID,
                                        3,
                                        paperParam?.prodSpecsDetailID
                                    )
                                }
                            }
                        } else {
                            ToastUtil.showToastShort("请先购买课程")
                        }
                    } else {
                        ToastUtil.showNetUnAvailableToast()
                    }
                } else {
                    LoginByWechatActivity.start(mThis)
                }

            }
            R.id.iv_appraise -> {
                if (loginState) {
                    if (NetworkUtil.isNetworkAvailable()) {
                        //未购买直接提示
                        if (paperParam?.isBuy == 1) {
                            val params = AppraiseContentBean()
                            params.targetID = paperParam!!.paperID
                            params.targetType = 3
                            params.prodSpecsID = paperParam!!.prodSpecsDetailID
                            params.targetName = paperParam!!.paperName
                            AppraiseActivity.start(mThis, params)
                        } else {
                            ToastUtil.showToastShort("请先购买课程")
                        }
                    } else {
                        ToastUtil.showNetUnAvailableToast()
                    }
                } else {
                    LoginByWechatActivity.start(mThis)
                }
            }
            R.id.tv_btn_1 -> {
                //未获取到流程ID直接不允许点击
                if (isGetPaperFlow) {
                    val text = tv_btn_1.text.toString()
                    //重走流程
                    if (text.contains("开始")) {
                        isContinue = 0
                        beginPaper()
                    }
                    //继续答题
                    else if (text.contains("继续")) {
                        isContinue = 1
                        showProgressDialog()
                        startStudyFlow()
                    }
                } else {
                    getLastPaperStatus()
                    ToastUtil.showToastShort("正在获取数据，请稍后...")
                }

            }
            R.id.tv_btn_2 -> {
                val text = tv_btn_2.text.toString()
                // Exact text matches: view-analysis opens the analysis, and restart begins a fresh
                // run.
                if ("查看解析" == text) {
                    getAnalyze()
                } else if ("重新开始" == text) {
                    isContinue = 0
                    beginPaper()
                }
            }
        }
    }

    //获取试卷状态
    private fun getLastPaperStatus() {
        // The status is keyed by paper, studyType, product and spec; its answer goes to
        // paperStatusEntity or to the error observer.
        paperViewModel.getLastProdPaperStatus(
            paperParam!!.paperID,
            studyType,
            paperParam!!.prodID,
            paperParam!!.prodSpecsDetailID
        )
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * 设置顶部背景的布局参数
     */
    private fun setLayoutParams() {
        // Applies to pad layouts only. In landscape, the height is screen height / 1.8, e.g. 1080
        // px becomes 600 px; otherwise it is 400 dp.
        if (AppUtil.isFitPadUI()) {
            wrl_top_bg.setWeightEnable(false)
            val height = if (PolyvScreenUtils.isLandscape(mThis)) {
                val displayMetrics = UIUtil.getDisplayMetrics(mThis)
                (displayMetrics.heightPixels / 1.8).toInt()
            } else {
                UIUtil.dp2px(mThis, 400f)
            }
            val layoutParams = wrl_top_bg.layoutParams
            layoutParams.height = height
            wrl_top_bg.layoutParams = layoutParams
        }

    }

    // When this activity receives configuration changes itself, rotation comes through here, so
    // the top height is recomputed for the new orientation.
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setLayoutParams()
    }
}
