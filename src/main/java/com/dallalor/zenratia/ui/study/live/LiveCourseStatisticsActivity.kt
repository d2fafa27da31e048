/*
 * Shows a live-class statistics screen: a header with totals (live time, attended and missed
 * lessons, rate) above a paged list of live sessions, all fetched through StudyViewModel.
 * refreshData requests page one and the statistics, and the list observer either replaces or
 * appends to the shared datas list depending on isRefresh, while tracking currentPage and the
 * server total to switch load-more on or off. The attendance filter rewrites reqBean.status and
 * reloads only the list. Row taps lead to the live room, chat list, catalog or product page, or
 * playback, which uses a cached playback list or fetches one and resumes in the playback observer.
 */
package com.dallalor.zenratia.ui.study.live

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ThemeHelper
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.ClassLiveBean
import com.dallalor.zenratia.bean.ClassLiveStatisticsBean
import com.dallalor.zenratia.bean.RequestClassLiveBean
import com.dallalor.zenratia.bean.StudyBean
import com.dallalor.zenratia.bean.StudyItemBean
import com.dallalor.zenratia.entity.LivePlaybackBean
import com.dallalor.zenratia.ui.live.LiveParamInfo
import com.dallalor.zenratia.ui.live.record.LiveChatListActivity
import com.dallalor.zenratia.ui.product.detail.ProductDetailActivity
import com.dallalor.zenratia.ui.study.ProdStudyInfo
import com.dallalor.zenratia.ui.study.catalog.StudyCatalogActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.StudyViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.text.DecimalFormat

class LiveCourseStatisticsActivity : AppBaseActivity() {

    lateinit var tv_live_time: TextView
    lateinit var tv_live_no_class: TextView
    lateinit var tv_live_in_class: TextView
    lateinit var tv_live_rate: TextView
    lateinit var tv_live_search: TextView
    lateinit var tv_empty_live_course: TextView
    /**
     * Assigned only by the statistics observer; fillStatisticsData dereferences it with !!, so it
     * must run after that assignment.
     */
    var statisticsBean: ClassLiveStatisticsBean? = null
    lateinit var ll_live_user_status: LinearLayout
    lateinit var tv_live_user_status: TextView
    /**
     * The adapter's data is this activity's datas list itself, so the code edits datas and then
     * calls notifyDataSetChanged to update the rows.
     */
    lateinit var adapter: LiveCourseAdapter
    /**
     * Scroll offset in pixels past which the title bar becomes opaque; computed in initData as
     * title bar height plus status bar height plus 20dp.
     */
    var scrollYDelta = 0
    /**
     * Last page received with at least one item; 0 means nothing is loaded yet, which makes
     * load-more fall back to a full refresh.
     */
    private var currentPage = 0
    private var noMore = false

    private val studyViewModel: StudyViewModel by lazy {
        ViewModelProvider(this).get(StudyViewModel::class.java)
    }
    private lateinit var loadPageHolder: LoadPageHolder
    /**
     * -1 before the first call, 0 after hideTitle, 1 after showTitle; the early returns in those
     * methods skip repeated window changes, since onScrolled fires on every scroll step.
     */
    var titleShowType = -1
    /**
     * Single request object whose page, size and status are changed in place before each
     * getLiveList call by refresh, load-more and the filter.
     */
    val reqBean: RequestClassLiveBean = RequestClassLiveBean()
    /**
     * Tells the list observer whether an incoming page replaces datas (true) or is appended to it
     * (false).
     */
    private var isRefresh = true
    val datas: ArrayList<ClassLiveBean> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        selfStatusBarColor = true
        super.onCreate(savedInstanceState)
        // titleShowType is still -1 here, so this first call always runs and leaves the bar
        // transparent over the top of the list.
        hideTitle()
    }

    override fun initData() {
        super.initData()
        findViewById<TextView>(R.id.tv_act_title).text = "直播统计"
        reqBean.size = 20
        reqBean.page = 1
        reqBean.state = null
        // Must be created before refreshData below, which sets its load state.
        loadPageHolder = LoadPageHolder(findViewById<FrameLayout>(R.id.fl_container))
        loadPageHolder.setBackgroundClickEnable(true)
        adapter = LiveCourseAdapter(this, true)
        adapter.data = datas
        // The RecyclerView is passed only for layout params; attachToRoot is false because the
        // adapter places the view as a header.
        val headView = LayoutInflater.from(mThis)
            .inflate(R.layout.header_live_course_statistics, findViewById<RecyclerView>(R.id.recycler_view), false) as ViewGroup
        // These header views are lateinit and assigned here; bindEvent attaches click listeners to
        // tv_live_search and ll_live_user_status.
        tv_empty_live_course = headView.findViewById(R.id.tv_empty_live_course)
        tv_live_time = headView.findViewById(R.id.tv_live_time)
        tv_live_no_class = headView.findViewById(R.id.tv_live_no_class)
        tv_live_in_class = headView.findViewById(R.id.tv_live_in_class)
        tv_live_rate = headView.findViewById(R.id.tv_live_rate)
        tv_live_search = headView.findViewById(R.id.tv_live_search)
        ll_live_user_status = headView.findViewById(R.id.ll_live_user_status)
        tv_live_user_status = headView.findViewById(R.id.tv_live_user_status)
        adapter.addHeaderView(headView)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // Load-more stays off until showLiveView finds a non-empty list.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(false)
        refreshData()
        // Example: with a 144px title bar, a 72px status bar and density 3 (20dp = 60px), the
        // threshold is 276px.
        scrollYDelta =
            resources.getDimensionPixelSize(R.dimen.titlebar_height) + UIUtil.getStatusBarHeight(
                mThis
            ) + UIUtil.dp2px(mThis, 20f)

    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_clear_status_recycler_view
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tv_live_search -> {//搜索
                val context: Context = this
                val intent = Intent(context, LiveCourseSearchActivity::class.java)
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            }
            R.id.ll_live_user_status -> {//筛选
                chooseStatus()
            }
        }
    }

    /**
     * Resets to page one and requests both list and statistics; datas is not cleared here, so old
     * rows stay visible until the observer clears them when the response arrives.
     */
    override fun refreshData() {
        super.refreshData()
        isRefresh = true
        reqBean.page = 1
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        studyViewModel.getLiveList(reqBean)
        studyViewModel.getLiveCourseStatistics()
    }

    /**
     * 筛选刷新列表
     */
    private fun filterRefreshData() {
        // Unlike refreshData, clears the rows at once so items from the previous filter vanish,
        // and does not request the statistics again.
        isRefresh = true
        reqBean.page = 1
        datas.clear()
        adapter.notifyDataSetChanged()
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        studyViewModel.getLiveList(reqBean)
    }

    /**
     * 筛选状态
     */
    private fun chooseStatus() {
        val list: ArrayList<String> = ArrayList()
        list.add("全部")
        list.add("已到课")
        list.add("未到课")
        // Turns the current status into the preselected dialog index: null or any other value
        // gives 0, while 1 and 2 map to themselves, matching the list order so index and status
        // are the same number.
        val i = when (reqBean.status) {
            1 -> {
                1
            }
            2 -> {
                2
            }
            else -> {
                0
            }
        }
        // The callback receives the chosen index; nothing changes while offline apart from a
        // toast.
        IDialog.getInstance().showBottomSelectDialog(mThis, list, {
            if (NetworkUtil.isNetworkAvailable()) {
                // Index 0 clears the filter, and the list reloads only if a status was set, so
                // picking it again while unfiltered does nothing.
                if (it == 0) {
                    if (reqBean.status != null) {
                        reqBean.status = null
                        tv_live_user_status.text = "到课情况"
                        tv_live_user_status.isSelected = false;
                        ll_live_user_status.isSelected = false;
                        filterRefreshData()
                    }
                } else {
                    // Picking the status already active returns without reloading; otherwise the
                    // index is stored as the status, e.g. index 2 sets status 2 and the label to
                    // list[2].
                    if (reqBean.status != null) {
                        if (reqBean.status != null && reqBean.status == it) {
                            return@showBottomSelectDialog
                        }
                    }
                    reqBean.status = it
                    tv_live_user_status.text = list[it]
                    tv_live_user_status.isSelected = true;
                    ll_live_user_status.isSelected = true;
                    filterRefreshData()
                }
            } else {
                ToastUtil.showNetUnAvailableToast()
            }
        }, i)
    }


    override fun bindEvent() {
        super.bindEvent()
        tv_live_search.setOnClickListener(this)
        ll_live_user_status.setOnClickListener(this)
        adapter.setOnItemClickListener { _, view, i ->
            clickItem(adapter.getItem(i))
        }
        adapter.setOnItemChildClickListener { _, view, i ->
            clickItemChild(adapter.getItem(i), view)
        }
        // Only taps on these child views reach clickItemChild.
        adapter.addChildClickViewIds(
            R.id.tv_course_name,
            R.id.iv_refresh,
            R.id.tv_chat_number,
            R.id.tv_live_btn
        )

        // When offline no request is made; delayFinishRefresh only ends the pull-to-refresh
        // spinner.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            if (NetworkUtil.isNetworkAvailable()) {
                refreshData()
            } else {
                delayFinishRefresh(findViewById<SmartRefreshLayout>(R.id.refresh_layout))
            }
        }
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener {
            // Example: with currentPage 3, page 4 is requested with isRefresh false, so its items
            // are appended.
            if (currentPage > 0) {
                isRefresh = false
                reqBean.page = currentPage + 1
                studyViewModel.getLiveList(reqBean)
            } else {
                refreshData()
            }
        }
        findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Uses the total scroll offset rather than dy, so the title state is right
                // whichever way the user scrolls.
                if (recyclerView.computeVerticalScrollOffset() > scrollYDelta) {
                    showTitle()
                } else {
                    hideTitle()
                }
            }
        })
        // A failed list load stops both spinners and shows the page as loaded, and showLiveView
        // sets the empty label from whatever datas still holds; a failed playback fetch closes the
        // progress dialog opened in clickItemChild.
        studyViewModel.errorLiveData.observe(this, Observer {
            when (it.type) {
                "getLiveList" -> {
                    loadPageHolder.setBackgroundClickEnable(true)
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                    if ("getLiveList" == (it.type)) {
                        showLiveView()
                    }

                }
                "getLivePlaybackList" -> {
                    dismissProgressDialog()
                }
            }
        })

        studyViewModel.livesLiveData.observe(this, Observer {
            loadPageHolder.setBackgroundClickEnable(true)
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
            if (isRefresh) {
                datas.clear()
            }
            // currentPage advances only when the page has items: a refresh with 20 items sets 1,
            // then a load-more with 20 sets 2, and an empty page leaves it unchanged.
            if (it.data != null && it.data.size > 0) {
                datas.addAll(it.data)
                currentPage = if (isRefresh) 1 else currentPage + 1
            }
            showLiveView()
            // Example: with total 45, 40 loaded rows still allow load-more, while 45 sets noMore;
            // an empty first response with total 0 also sets it.
            noMore = datas.size >= it.total
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).setNoMoreData(noMore)
            adapter.notifyDataSetChanged()
        })

        studyViewModel.liveStatisticsLiveData.observe(this, Observer {
            statisticsBean = it
            fillStatisticsData()
        })

        // Reached after getLivePlaybackList from the ended-live button; the returned bean carries
        // the playback list.
        studyViewModel.livePlaybackLiveData.observe(this, Observer {
            dismissProgressDialog()
            showDialogOrPlay(it)
        })

    }

    /**
     * Shows the empty label and disables load-more when datas is empty, and does the reverse
     * otherwise.
     */
    private fun showLiveView() {
        if (datas.isEmpty()) {
            tv_empty_live_course.visibility = View.VISIBLE
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(false)
        } else {
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(true)
            tv_empty_live_course.visibility = View.GONE
        }
    }

    fun hideTitle() {
        if (titleShowType == 0) {
            return
        }
        titleShowType = 0
        findViewById<RelativeLayout>(R.id.rl_title_bar).setBackgroundColor(Color.TRANSPARENT)
        setStatusBarFullTransparent()
        findViewById<TextView>(R.id.tv_act_title).visibility = View.GONE

    }

    fun showTitle() {
        if (titleShowType == 1) {
            return
        }
        titleShowType = 1
        val color = resources.getColor(R.color.background)
        findViewById<RelativeLayout>(R.id.rl_title_bar).setBackgroundColor(color)
        findViewById<TextView>(R.id.tv_act_title).visibility = View.VISIBLE
        // In night mode the status bar is painted the same background color as the title bar;
        // otherwise the base helper is used to draw dark status bar text.
        if (ThemeHelper.isNightMode()) {
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            // 设置状态栏颜色
            window.statusBarColor = color

        } else {
            setStatusBarFullBlackText()
        }
    }

    /**
     * Uses the server string timeStr for 3600 seconds or less; above that it builds the text from
     * TimeUtil.getTimeInfo, adding days only when day > 0 and seconds only when day < 1, e.g. day
     * 1, hour 1, minutes 1 gives 1天01时01分.
     */
    fun fillStatisticsData() {
        val bean = statisticsBean!!
        val decimalFormat = DecimalFormat("00")
        if (bean.timeNum > 3600) {
            // 1000L makes the multiplication Long, converting seconds to milliseconds without Int
            // overflow.
            val info = TimeUtil.getTimeInfo(1000L * bean.timeNum)
            val builder = StringBuilder()
            if (info.day > 0) {
                builder.append(info.day).append("天")
            }
            val formatSecond = DecimalFormat("00")
            builder.append(formatSecond.format(info.hour)).append("时")
            builder.append(formatSecond.format(info.minutes)).append("分")
            if (info.day < 1) {
                builder.append(formatSecond.format(info.seconds)).append("秒")
            }
            tv_live_time.text = builder.toString()
        } else {
            tv_live_time.text = bean.timeStr
        }
        tv_live_rate.text = bean.arrivePoint
        tv_live_no_class.text = bean.notInClassNum.toString() + "节"
        tv_live_in_class.text = bean.inClassNum.toString() + "节"
    }

    /**
     * A whole-row tap acts only on live status 1; every other status is handled through the row's
     * button instead.
     */
    fun clickItem(item: ClassLiveBean) {
        if (item.liveStatus == 1) {//直播中
            gotoLive(item)
        }
    }

    fun clickItemChild(item: ClassLiveBean, view: View) {
        val id = view.id
        when (id) {
            R.id.iv_refresh -> {
                studyViewModel.refreshLiveCustomer(this, item.liveID)
            }
            R.id.tv_chat_number -> {
                // The chat list opens only when the session has at least one interaction.
                if (item.interactionTotal > 0) {
                    LiveChatListActivity.start(
                        this,
                        item.liveID,
                        item.liveName,
                        item.prodID,
                        item.prodSpecsID,
                        item.prodName,
                    )
                }
            }
            R.id.tv_course_name -> {
                // Needs a non-empty product ID; with a non-empty spec ID it opens the study
                // catalog, otherwise the product detail page with the null or empty spec ID.
                if (item.prodID != null && item.prodID.isNotEmpty()) {
                    if (item.prodSpecsID != null && item.prodSpecsID.isNotEmpty()) {
                        val studyInfo = ProdStudyInfo()
                        studyInfo.prodID = item.prodID
                        studyInfo.specID = item.prodSpecsID
                        StudyCatalogActivity.start(mThis, false, studyInfo)
                    } else {
                        ProductDetailActivity.start(mThis, item.prodID, item.prodSpecsID)
                    }
                }
            }
            R.id.tv_live_btn -> {
                when (item.liveStatus) {
                    1 -> {//直播中
                        gotoLive(item)
                    }
                    // For status 3, playback is offered only if liveVideoBackNum > 0; a cached
                    // list is used directly, otherwise a progress dialog shows while the list is
                    // fetched, and the livePlaybackLiveData observer continues from there.
                    3 -> {//已结束
                        if (item.liveVideoBackNum > 0) {
                            if (item.playbackList != null && item.playbackList.isNotEmpty()) {//本地有回放列表
                                showDialogOrPlay(item)
                            } else {
                                showProgressDialog()
                                studyViewModel.getLivePlaybackList(item)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The dialog callback gives an index into the same playbackList that was passed to the dialog.
     */
    private fun showPlaybackDialog(liveBean: ClassLiveBean) {
        val dialog = LivePlaybackDialog(
            mThis,
            liveBean.playbackList
        ) {
            val playbackBean = liveBean.playbackList[it]
            gotoPlayback(liveBean, playbackBean)
        }
        dialog.show()
    }

    /**
     * Plays a single entry directly, asks via a dialog when there are several, and does nothing
     * for a null or empty list.
     */
    fun showDialogOrPlay(liveBean: ClassLiveBean) {
        if (liveBean.playbackList != null && liveBean.playbackList.isNotEmpty()) {
            if (liveBean.playbackList.size > 1) {
                showPlaybackDialog(liveBean)//多个时弹框
            } else {
                gotoPlayback(liveBean, liveBean.playbackList[0])
            }
        }
    }

    /**
     * Writes the product and spec IDs onto the playback bean itself so gotoPolyvPlayback can pass
     * them on; if that method returns false, it opens the study screen with a StudyItemBean of
     * content type "6" built from the same bean.
     */
    fun gotoPlayback(liveBean: ClassLiveBean, playBackBean: LivePlaybackBean) {
        playBackBean.prodSpecsID = liveBean.prodSpecsID
        playBackBean.prodBasicID = liveBean.prodID
        val videoFlag = gotoPolyvPlayback(playBackBean)
        if (!videoFlag) {
            val studyBean = StudyBean()
            studyBean.prodID = liveBean.prodID
            studyBean.prodDetailID = liveBean.prodSpecsID
            val studyItemBean = StudyItemBean()
            studyItemBean.contentType = "6"
            studyItemBean.prodContentID = playBackBean.videoID
            studyItemBean.videoID = playBackBean.videotargetID
            studyItemBean.prodContentName = playBackBean.videoName
            studyBean.lastStudyRecord = studyItemBean
            AppUtil.gotoStudy(mThis, studyBean, studyItemBean)
        }
    }

    /**
     * finishPicInPic runs first in every case; the player opens only when videotargetID contains
     * "-" and splits into at least two parts, using the last two, e.g. "a-b-c" gives "b" and "c".
     * Returns true only when it launched that player.
     */
    fun gotoPolyvPlayback(item: LivePlaybackBean): Boolean {
        AppUtil.finishPicInPic()
        if (item.videotargetID != null && item.videotargetID.contains("-")) {
            val infos = item.videotargetID.trim().split("-")
            if (infos.isNotEmpty() && infos.size > 1) {
                val size: Int = infos.size
                AppUtil.gotoPolyvLiveback(
                    mThis,
                    infos[size - 2],
                    infos[size - 1], null,
                    item.videoID.toString(), item.prodBasicID, item.prodSpecsID,
                    item.problemStatus,
                    item.videoName
                )
                return true
            }
        }
        return false
    }

    /**
     * Copies the session's product, spec, live and channel IDs and the live name into a
     * LiveParamInfo and opens the live room with it.
     */
    fun gotoLive(item: ClassLiveBean) {
        val liveInfo = LiveParamInfo()
        liveInfo.prodID = item.prodID
        liveInfo.specID = item.prodSpecsID
        liveInfo.liveID = item.liveID
        liveInfo.liveName = item.liveName
        liveInfo.channelID = item.channelID
        AppUtil.startLiveRoom(mThis, liveInfo)
    }
}
