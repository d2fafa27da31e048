/*
 * Shows one exam: its title, start and end times, remark, and the papers the user has picked for
 * it, with links to pick more papers, answer a paper, open its answer analysis or open its score
 * report. The exam id comes in through the "arg" extra. refreshData asks KaoShiViewModel for the
 * exam info. A successful info result fills the header and then asks for the paper list, so papers
 * always load after info. Paper results rebuild the list and work out how many more papers may be
 * picked. Events posted from other screens reload only the papers, one second later.
 */
package com.dallalor.zenratia.ui.kaoshi

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.KaoShiInfoBean
import com.dallalor.zenratia.bean.KaoShiPaperBean
import com.dallalor.zenratia.ui.kaoshi.report.KaoShiGroupPaperReportActivity
import com.dallalor.zenratia.ui.kaoshi.report.KaoShiPaperReportActivity
import com.dallalor.zenratia.ui.kaoshi.select.PaperListSelectV2Activity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.PaperSPUtil
import com.dallalor.zenratia.viewmodel.KaoShiViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class KaoShiIndexActivity : AppBaseActivity() {

    /**
     * Read from the "arg" extra in initData; every view-model call and every screen launched from
     * here asserts it is non-null.
     */
    var examinationID: String? = null
    private lateinit var loadPageHolder: LoadPageHolder
    /**
     * Stays null until the first info result arrives. While it is null, errors replace the whole
     * page with the error view, checkTimeValid lets the action through, and the pick count in
     * onClick defaults to 1.
     */
    var kaoShiInfoBean: KaoShiInfoBean? = null
    var mAdapter: KaoShiIndexAdapter? = null
    /**
     * Replaced by every paper-list result. The item click handler reads it by adapter position, so
     * it must match the list the adapter was last given.
     */
    var datas: ArrayList<KaoShiPaperBean>? = null

    companion object {
        /**
         * Checks the network before opening the screen, so no screen opens while offline. The id
         * is passed under "arg", the same key initData reads back.
         */
        fun start(context: Context, examinationID: String?) {
            if (NetworkUtil.isNetworkAvailable()) {
                val intent = Intent(context, KaoShiIndexActivity::class.java)
                intent.putExtra("arg", examinationID)
                context.startActivity(intent)
            } else {
                ToastUtil.showNetUnAvailableToast()
            }
        }
    }

    /**
     * Created on first use and scoped to this activity, so the LiveData observers in bindEvent and
     * the calls in refreshData share one instance.
     */
    private val kaoShiViewModel by lazy { ViewModelProvider(this).get(KaoShiViewModel::class.java) }

    override fun getLayoutResId(): Int {
        return R.layout.activity_kaoshi_index
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate runs, so the flag is already set during the base class's
        // setup.
        selfStatusBarColor = true
        super.onCreate(savedInstanceState)
        setStatusBarFullTransparent()
    }

    override fun initView() {
        super.initView()
        // Wraps fl_container so the loading, empty, error and success states can be swapped over
        // the main content.
        loadPageHolder = LoadPageHolder(findViewById<android.view.ViewGroup>(R.id.fl_container), *arrayOf())
    }

    override fun initData() {
        super.initData()
        examinationID = intent.getStringExtra("arg")
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        findViewById<TextView>(R.id.tv_select_paper).setOnClickListener(this)
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener { refreshData() }
        // Errors are told apart by the request type. A failed paper query shows the "no paper
        // picked" state only when no list was shown before. A failed start-exam request only
        // closes the progress dialog.
        kaoShiViewModel.errorLiveData.observe(this, Observer {
            when (it.type) {
                "getKaoShiPapers" -> {
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                    if (this.datas == null || this.datas!!.isEmpty()) {
                        //查询试卷失败（页面显示未选择）
                        findViewById<RecyclerView>(R.id.recycler_view).setVisibility(View.GONE)
                        findViewById<TextView>(R.id.tv_no_select_desc).setVisibility(View.VISIBLE)
                        findViewById<TextView>(R.id.tv_select_paper).setVisibility(View.VISIBLE)
                    }
                }
                "startExam" -> {
                    dismissProgressDialog()
                }
                else -> {
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                    // Other failures, such as the info request, cover the page only when no info
                    // was ever loaded, so a failed pull-to-refresh keeps the old content on
                    // screen.
                    if (kaoShiInfoBean == null) {
                        showEmptyOrError(loadPageHolder)
                    }
                }
            }
        })
        // A null result shows the empty state and stops there. A non-null result is stored before
        // fillData reads it, then the paper list is requested.
        kaoShiViewModel.kaoShiInfoLiveData.observe(this, Observer {
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            if (it == null) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                kaoShiInfoBean = it
                fillData()
                kaoShiViewModel.getKaoShiPapers(examinationID!!)
            }
        })
        // A null or empty list shows the prompt to pick papers. Otherwise the adapter is rebuilt
        // from the new list.
        kaoShiViewModel.kaoShiPapersLiveData.observe(this, Observer {
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            datas = it
            if (this.datas == null || this.datas!!.isEmpty()) {
                //未选择任何试卷
                findViewById<RecyclerView>(R.id.recycler_view).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_no_select_desc).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_select_paper).setVisibility(View.VISIBLE)
            } else {
                //选择了部分试卷，判断是否可以继续选则试卷
                fillAdapter()
                // Papers still allowed = userPaperNum minus papers already picked. For example, 3
                // allowed with 1 picked gives 2, so the prompt offers 2 more and the pick button
                // stays shown. At 0 or below, both are hidden. Without info loaded, num stays 0
                // and both are hidden.
                var num = 0
                if (kaoShiInfoBean != null) {
                    num = kaoShiInfoBean!!.userPaperNum
                    if (this.datas != null) {
                        num -= this.datas!!.size
                    }
                }
                if (num > 0) {
                    findViewById<TextView>(R.id.tv_no_select_desc).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_no_select_desc).text = "您还可以继续选择${num}张试卷"
                    findViewById<TextView>(R.id.tv_select_paper).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tv_no_select_desc).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_select_paper).visibility = View.GONE
                }
                // Runs only when at least one paper is listed.
                PaperSPUtil.submitLocalAnswer()
            }
        })
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            com.zenratia.A6072114656807.R.id.tv_select_paper -> {
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showNetUnAvailableToast()
                    return
                }
                // Same count as in the paper observer, except it starts at 1 when info is missing.
                // So the picker still opens with one slot before info loads.
                if (checkTimeValid()) {
                    var num = 1
                    if (kaoShiInfoBean != null) {
                        num = kaoShiInfoBean!!.userPaperNum
                        if (this.datas != null) {
                            num -= datas!!.size
                        }
                    }
                    PaperListSelectV2Activity.start(mThis, examinationID!!, num, null)
                }
            }
        }
    }

    /**
     * Must only run after kaoShiInfoBean is set; the info observer assigns it just before calling
     * this.
     */
    fun fillData() {
        val bean: KaoShiInfoBean = kaoShiInfoBean!!
        findViewById<TextView>(R.id.tv_kaoshi_name).text = bean.title
        findViewById<TextView>(R.id.tv_date_start).text = "开始时间：${bean.validStartTime}"
        findViewById<TextView>(R.id.tv_date_end).text = "结束时间：${bean.validEndTime}"
        // The remark row is hidden for both null and empty text.
        if (bean.remark == null || bean.remark.isEmpty()) {
            findViewById<LinearLayout>(R.id.ll_remark).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_remark).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_remark).text = bean.remark
        }
    }

    /**
     * Called on every non-empty paper result, and each call builds a new adapter over the current
     * datas.
     */
    fun fillAdapter() {
        findViewById<RecyclerView>(R.id.recycler_view).setVisibility(View.VISIBLE)
        mAdapter = KaoShiIndexAdapter()
        mAdapter!!.data = this.datas!!
        // Child clicks on the three buttons registered below are sent to clickItemChild with the
        // paper at that position.
        mAdapter!!.setOnItemChildClickListener { _, view, i ->
            clickItemChild(view, this.datas!![i])
        }
        mAdapter!!.addChildClickViewIds(com.zenratia.A6072114656807.R.id.tv_do_paper)
        mAdapter!!.addChildClickViewIds(com.zenratia.A6072114656807.R.id.tv_parse_paper)
        mAdapter!!.addChildClickViewIds(com.zenratia.A6072114656807.R.id.tv_change_paper)
        findViewById<RecyclerView>(R.id.recycler_view).setAdapter(mAdapter)
        val decoration = RecyclerViewItemDecoration.Builder(mThis)
            .color(Color.TRANSPARENT).thickness(
                resources
                    .getDimensionPixelSize(R.dimen.divider)).lastLineVisible(true).create()
        // Since fillAdapter runs on every reload, the divider is added only when none exists.
        // Otherwise each reload would stack another divider.
        if (findViewById<RecyclerView>(R.id.recycler_view).itemDecorationCount == 0) {
            findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(decoration)
        }
    }

    /**
     * Blocks actions once the exam's end time has passed. It returns true when no info is loaded
     * yet.
     */
    private fun checkTimeValid(): Boolean {
        //查看考试是否有效
        if (kaoShiInfoBean != null) {
            // Milliseconds left = end time parsed with the given pattern minus server time. For
            // example, an end time one minute before server time gives -60000, which shows the
            // expired toast and returns false.
            val timeLeft: Long =
                TimeUtil.date2TimeStamp(kaoShiInfoBean!!.validEndTime, "yyyy-MM-dd HH:mm:ss") -
                        AppUtil.getServerTime()
            if (timeLeft < 0) {
                //考试已结束，不允许选卷
                ToastUtil.showToastShort("考试已过期")
                return false
            }
        }
        return true
    }

    fun clickItemChild(view: View?, item: KaoShiPaperBean) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showNetUnAvailableToast()
            return
        }
        // The analysis button opens at any time if the exam allows viewing papers or has no open
        // time set. Otherwise it opens only once server time reaches showPaperTime.
        if (view?.id == com.zenratia.A6072114656807.R.id.tv_parse_paper) {
            //判断用户是否可以看解析
            if ((kaoShiInfoBean != null && kaoShiInfoBean!!.isShowPaper == 1) ||
                TimeUtil.isEmptyDate(kaoShiInfoBean?.showPaperTime)
            ) {
                //允许任何时候都可以查看
            } else {
                //判断是否到了可查看试卷时间
                try {
                    // Before the open time, a toast shows that time and nothing opens. If parsing
                    // throws, the exception is dropped and the paper opens.
                    if (AppUtil.getServerTime() < TimeUtil.date2TimeStamp(
                            kaoShiInfoBean?.showPaperTime,
                            "yyyy-MM-dd HH:mm:ss"
                        )
                    ) {
                        ToastUtil.showToastShort("开放时间 ${kaoShiInfoBean?.showPaperTime}")
                        return
                    }
                } catch (e: Exception) {

                }
            }
            // Opens the exercise screen for this paper with doType 1. That is the value used only
            // by the analysis branch here.
            val intent = KaoShiMainBean()
            intent.cardID = item.ID
            intent.doType = 1
            intent.paperName = item.title
            intent.examinationID = this.examinationID
            intent.paperType = item.type
            KaoShiExerciseMainActivity.start(mThis, intent)
        } else if (view?.id == com.zenratia.A6072114656807.R.id.tv_change_paper) {
            //重新选择试卷
            if (checkTimeValid()) {
                // Re-picking one paper passes a count of 1 and this paper's keyword to the picker,
                // provided the exam has not ended.
                PaperListSelectV2Activity.start(mThis, examinationID!!, 1, item.paperKeyword);
            }
        } else {
            //其他状态
            when (item.status) {

                // A tap on the row itself depends on the paper status. Statuses 0 to 2 open the
                // paper's index screen if the exam has not ended. Status 3 opens its report. Any
                // other status does nothing.
                0,
                1,
                2 -> {
                    if (checkTimeValid()) {
                        KaoShiPaperIndexActivity.start(mThis, this.examinationID!!, item.ID)
                    }
                }
                // Status 3 opens the report if the exam shows scores or has no open time set (null
                // or empty). Otherwise it waits for showPaperTime, using the same open-time check
                // as the analysis button.
                3 -> {
                    if ((kaoShiInfoBean != null && kaoShiInfoBean!!.isShowFraction == 1) ||
                        kaoShiInfoBean?.showPaperTime.isNullOrEmpty()
                    ) {
                        //查看分数，允许未开放试卷时查看
                    } else {
                        //判断是否到了可查看试卷时间
                        try {
                            if (AppUtil.getServerTime() < TimeUtil.date2TimeStamp(
                                    kaoShiInfoBean?.showPaperTime,
                                    "yyyy-MM-dd HH:mm:ss"
                                )
                            ) {
                                ToastUtil.showToastShort("开放时间 ${kaoShiInfoBean?.showPaperTime}")
                                return
                            }
                        } catch (e: Exception) {

                        }
                    }
                    //查看成绩单
                    if (item.type == 2) {
                        // Papers of type 2 open the group report screen; all other types open the
                        // single-paper report.
                        KaoShiGroupPaperReportActivity.start(mThis, item.ID, this.examinationID!!)
                    } else {
                        KaoShiPaperReportActivity.start(mThis, item.ID, this.examinationID!!)
                    }
                }
            }
        }

    }

    /**
     * The loading state is shown only on the first load, so a pull-to-refresh keeps the current
     * content visible while info is fetched again.
     */
    override fun refreshData() {
        super.refreshData()
        if (kaoShiInfoBean == null) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        }
        kaoShiViewModel.getKaoShiInfo(this.examinationID!!)
    }

    /**
     * Any of the three paper-change keys reloads only the paper list after a 1000 ms delay, posted
     * on the app-wide handler. If that handler is null, nothing is reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        when (event.key) {
            "select_kaoshi_paper", "kaoshi_paper_status", "kaoshi_finish_paper" -> {
                //有考卷状态刷新
                HlsApp.getInstance().mHandler?.postDelayed({
                    LogUtil.writeDebug("延迟加载数据")
                    kaoShiViewModel.getKaoShiPapers(examinationID!!)
                }, 1000)
            }
        }
    }
}
