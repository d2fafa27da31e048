/*
 * Shows a product's study catalog as tabs, one per content type, where each tab lists groups of
 * items and offers a filter for jumping between groups. The host assigns productDetailBean and
 * content, then updateData either shows an empty page or runs handleData, which stamps live items
 * with a time range and status, reports tab names and counts to StudyCatalogActivity and opens the
 * first tab through updateTab and updateAdapter. A tap on an item goes from
 * StudyCatalogGroupAdapter into clickCatalog and openCatalogItem, which weigh protocol consent,
 * network, login, free, trial and purchase state before opening a document, paper, exam, live room
 * or video. The fragment runs either in StudyCatalogActivity or in ProductDetailActivity; isStudy
 * and fromStudy pick the host behaviour, and the static StudyCatalogActivity.activeVideo marks the
 * playing item. Collect events from EventBus flip isCollect flags in place on the shared content
 * lists.
 */
package com.dallalor.zenratia.ui.study.catalog

import android.app.Activity
import android.graphics.Color
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.dallalor.core.base.ActivityTask
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseFragment
import com.dallalor.zenratia.bean.CatalogContentBean
import com.dallalor.zenratia.bean.CatalogGroupBean
import com.dallalor.zenratia.bean.CatalogTypeBean
import com.dallalor.zenratia.bean.ProdDetailStatus
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.data.getLoginState
import com.dallalor.zenratia.entity.ProdDetailInfo
import com.dallalor.zenratia.ui.document.DocParamInfo
import com.dallalor.zenratia.ui.document.DocShowActivity
import com.dallalor.zenratia.ui.kaoshi.KaoShiIndexActivity
import com.dallalor.zenratia.ui.live.LiveParamInfo
import com.dallalor.zenratia.ui.login.LoginByWechatActivity
import com.dallalor.zenratia.ui.login.LoginProtocolDialog
import com.dallalor.zenratia.ui.paper.PaperIndexActivity
import com.dallalor.zenratia.ui.paper.PaperIndexParams
import com.dallalor.zenratia.ui.product.detail.BuySelectDialog
import com.dallalor.zenratia.ui.product.detail.ProductDetailActivity
import com.dallalor.zenratia.ui.study.ProdStudyInfo
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.SharePreferencesUtil

import kotlinx.android.synthetic.main.fragment_study_catalog.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StudyCatalogFragment : AppBaseFragment() {
    /**
     * Must be assigned before initData runs; updateData skips its work until then, but changeTab,
     * updateTab and the click paths read it without a check, so they must not run before it is
     * set.
     */
    lateinit var productDetailBean: ProdDetailInfo

    /**
     * One CatalogTypeBean per tab, in tab order; an index into this list is the tab index passed
     * to updateTab and checkTabs. processLiveStatus and onEvent change its items in place.
     */
    var content: ArrayList<CatalogTypeBean>? = null
    /**
     * The type last handed to updateAdapter, recorded even when that type has no groups.
     */
    var curCatalogType: CatalogTypeBean? = null
    /**
     * Recomputed on every handleData pass: true once any type "1" has a non-empty group list.
     */
    var isProdPkg = false
    /**
     * True when hosted by the study page; the false paths cast the host to ProductDetailActivity
     * for orders, playback and activity info.
     */
    var isStudy = true
    /**
     * initData replaces this with a BUY_YES status; the open paths compare prodBuyStatus with 4
     * (treated as bought) and 3 (group not yet formed, per the toast).
     */
    var prodDetailStatus: ProdDetailStatus? = null

    // 标签数组
    var tabs: ArrayList<String>? = null

    // 是否是展示视频课件
    var isShowVideo = false

    // 是否是从学习页面进入
    var fromStudy = false

    /**
     * RecyclerView keeps every decoration added to it, so this flag stops a tab switch from
     * stacking a second spacing decoration on top of the first.
     */
    var hasAddItemDecoration = false
    /**
     * Scroll offset in pixels past which the go-to-top button shows; it stays 0 until the first
     * scroll-state change fills it in.
     */
    var scrollYDelta = 0

    /**
     * The order matters: the status and loadPageHolder must exist before updateData, which sets
     * load states and reads prodDetailStatus through its callees.
     */
    override fun initData() {
        super.initData()
        prodDetailStatus = ProdDetailStatus().apply {
            prodBuyStatus = ProdDetailStatus.BUY_YES
        }
        // loadPageHolder is lateinit, so updateData called before this line would throw instead of
        // showing a state.
        loadPageHolder = LoadPageHolder(fl_container_prod_content)
        loadPageHolder.setBackgroundClickEnable(true)
        updateData()
    }

    override fun bindEvent() {
        super.bindEvent()
        iv_goto_top.setOnClickListener(this)
        fl_study_filter.setOnClickListener(this)
        // Drives the go-to-top button from the list's absolute scroll position.
        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The threshold is set lazily from UIUtil.dp2px(activity, 200f) on the first state
                // change; until then scrollYDelta is 0 and onScrolled leaves the button alone.
                if (scrollYDelta < 1) {
                    scrollYDelta = UIUtil.dp2px(activity, 200f)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // computeVerticalScrollOffset is the total distance from the top, not this event's
                // dy, so the button tracks the absolute position and hides again once the list
                // returns above the threshold.
                val totalScrollY = recyclerView.computeVerticalScrollOffset()
                if (scrollYDelta > 1) {
                    if (totalScrollY > scrollYDelta) {
                        iv_goto_top.visibility = View.VISIBLE
                    } else {
                        iv_goto_top.visibility = View.GONE
                    }
                }
            }
        })
    }

    /**
     * A tap on the filter overlay itself dismisses it; the top button delegates to the host
     * activity with true rather than calling gotoTop here.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.fl_study_filter -> {
                fl_study_filter.visibility = View.GONE
            }
            R.id.iv_goto_top -> {
                (activity as? StudyCatalogActivity)?.gotoTop(true)
            }
        }
    }

    /**
     * 判断能否显示目录筛选器
     */
    fun canShowCatalogGroupFilter(): Boolean {
        // The filter adapter holds the same group list that updateAdapter gave the main list, so
        // its size is the group count of the tab set up last.
        val list = rv_study_filter?.adapter.let {
            if (it is StudyCatalogSelectionAdapter) {
                it.data
            } else null
        }
        // True only with two or more groups; a missing view or adapter counts as 0.
        return (list?.size ?: 0) > 1
    }

    /**
     * 隐藏目录筛选器
     */
    fun hideCatalogGroupFilter() {
        fl_study_filter?.let { it.visibility = View.GONE }
    }

    /**
     * 切换目录筛选器
     */
    fun switchCatalogGroupFilter() {
        // rv_study_filter is null once the view is gone, and then the toggle does nothing.
        rv_study_filter?.let {
            val data = it.adapter.let { adapter ->
                if (adapter is StudyCatalogSelectionAdapter) {
                    adapter.data
                } else null
            }
            if (data == null) return
            // With fewer than two groups there is nothing to jump between, so the filter is forced
            // hidden and not opened.
            if (data.size < 2) {
                if (fl_study_filter.visibility == View.VISIBLE) {
                    fl_study_filter.visibility = View.GONE
                }
                return
            }
            // 显示高亮筛选类型
            if (fl_study_filter.visibility == View.VISIBLE) {
                fl_study_filter.visibility = View.GONE
            } else {
                fl_study_filter.visibility = View.VISIBLE
                // Highlights the group at the main list's first visible position: if row 2 is at
                // the top, data[2] is selected and the rest cleared. If the lookup or index fails,
                // the catch leaves the filter open without the new highlight.
                try {
                    val selection =
                        (recycler_view?.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()
                    data.forEach { item ->
                        item.isSelect = false
                    }
                    data[selection!!].isSelect = true
                    rv_study_filter.adapter?.notifyDataSetChanged()
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Wraps fl_container_prod_content to switch between the empty page and the content.
     */
    private lateinit var loadPageHolder: LoadPageHolder

    /**
     * 更新页面
     */
    fun updateData() {
        // Returns quietly until productDetailBean is set, so an early call from initData is
        // harmless.
        if (!this::productDetailBean.isInitialized) return
        // Status "3" shows the presale empty message and clears the host tabs instead of listing
        // content.
        val isPrePay = "3" == productDetailBean.prodStatus
        if (isPrePay) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            loadPageHolder.setEmptyViewText("此课程预售中,暂不支持学习")
            (activity as? StudyCatalogActivity)?.setTabs(null, null)
        } else if (content == null || content!!.isEmpty()) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            (activity as? StudyCatalogActivity)?.setTabs(null, null)
        } else {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            handleData() // 处理数据
        }
    }

    /**
     * Prepares content for display and pushes tab titles and counts to the host.
     */
    private fun handleData() {
        isProdPkg = false
        // Walks the types from last to first; each branch only sets a flag or updates items in
        // place, so the order does not change the result. Types with null or empty group lists are
        // skipped.
        for (i in content!!.size - 1 downTo 0) {
            val catalogMap = content!![i]
            val dataList = catalogMap.contentList
            if (dataList != null && dataList.isNotEmpty()) {
                when (catalogMap.contentType) {
                    "1" -> {
                        isProdPkg = true
                    }
                    "6" -> { // 视频回放
                        "6" == catalogMap.contentType
                    }
                    "5" -> { // 直播回放
                        // Gives live items their range text and livingStatus before any tab is
                        // drawn.
                        processLiveStatus(catalogMap.contentList)
                    }
                }
            }
        }
        if (null != content && content!!.isNotEmpty()) {
            // Shows the first type before the tabs are reported to the host.
            updateTab(0)
            // The tabs list is reused and cleared, so running updateData again replaces titles
            // instead of appending duplicates.
            if (tabs == null) {
                tabs = ArrayList()
            } else {
                tabs!!.clear()
            }
            // Parallel to tabs: each entry is the total item count over a type's groups as a
            // string. Groups of 3 and 4 items plus a group with null content give "7"; the null
            // group is logged and counted as 0.
            val itemCount = ArrayList<String?>()
            if (content != null) {
                for (catalogType in content!!) {
                    val groups = catalogType.contentList
                    var groupCount = 0
                    if (groups != null) {
                        for (group in groups) {
                            if (group.content != null) {
                                groupCount += group.content.size
                            } else {
                                LogUtil.writeDebug("${group.groupName}数据为空")
                            }
                        }
                    }
                    // tabs, itemCount and content share indexes, which is what lets the host map a
                    // tab index back into content.
                    tabs?.add(catalogType.contentTypeName)
                    itemCount.add(groupCount.toString())
                }
            }
            (activity as? StudyCatalogActivity)?.setTabs(tabs, itemCount)
        }
    }

    /**
     * Maps a content type code to the first tab with that code and switches to it; when no tab
     * matches, index stays 0 and the first tab is shown.
     */
    fun changeTab(type: String) {
        if (productDetailBean.prodStatus == "3") {
            return
        }
        // With a single type the only tab is already showing, so nothing is switched or
        // highlighted.
        if (content != null && content!!.size > 1) {
            var index = 0
            for (i in content!!.indices) {
                val catalogType = content!![i]
                if (catalogType.contentType == type) {
                    index = i
                    break
                }
            }
            updateTab(index)
            // 高亮对应类型
            (activity as? StudyCatalogActivity)?.checkTabs(index)
        }
    }

    /**
     * 切换标签
     */
    fun updateTab(index: Int) {
        // Presale products have no catalog to switch between.
        if (productDetailBean.prodStatus == "3") {
            return
        }
        (recycler_view.adapter as? BaseQuickAdapter<*, *>)?.removeAllHeaderView()
        // index must be a valid position in content; the type found there decides isShowVideo and
        // the adapter.
        val catalogType = content?.get(index)
        // isShowVideo is true only while the current tab is type "6".
        if ("6" == catalogType?.contentType) {
            isShowVideo = true
        } else {
            isShowVideo = false
        }
        updateAdapter(catalogType!!)
    }

    /**
     * 直播状态过滤
     */
    private fun processLiveStatus(dataList: ArrayList<CatalogGroupBean>?) {
        // Fills in liveRangeTime and livingStatus for items of type "5"; other items are left as
        // they are.
        dataList?.let {
            for (group in dataList) {
                group.content?.let {
                    for (item in group.content) {
                        try {
                            if (item.prodContentType == "5") {
                                // Assumes both times are shaped "yyyy-MM-dd HH:mm:ss". date keeps
                                // the first 11 chars, including the trailing space, so the range
                                // reads "yyyy-MM-dd HH:mm-HH:mm". A shorter string throws, and the
                                // catch below leaves that item's range and status unchanged.
                                val date = item.useBeginTime.substring(0, 11)
                                val beginClock = item.useBeginTime.substring(11, 16)
                                val endClock = item.useEndTime.substring(11, 16)
                                item.liveRangeTime = "${date}${beginClock}-${endClock}"
                                // 处理直播状态
                                val currentServerTime = AppUtil.getServerTime()
                                val beginTime = TimeUtil.date2TimeStamp(
                                    item.useBeginTime, "yyyy-MM-dd HH:mm:ss"
                                )
                                val endTime = TimeUtil.date2TimeStamp(
                                    item.useEndTime, "yyyy-MM-dd HH:mm:ss"
                                )
                                if (currentServerTime < beginTime) {
                                    item.livingStatus = 2 // 等待开始
                                } else if (currentServerTime in beginTime..(endTime - 1)) {
                                    item.livingStatus = 1 // 直播开始
                                } else {
                                    item.livingStatus = 3 // 直播结束
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

    }

    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    private fun updateAdapter(catalogType: CatalogTypeBean) {
        // Views and resources need a live host, so a detached or finishing activity gets no
        // adapter.
        val activity = this@StudyCatalogFragment.activity
        if (activity == null || activity.isFinishing) return
        val productDetailStatus = productDetailBean.prodStatus
        if ("3" == productDetailStatus) return
        curCatalogType = catalogType
        val catalogGroupBeans = catalogType.contentList
        // A type without groups gets a plain StudyCatalogAdapter built from the product alone; the
        // filter adapter is left as it was.
        if (catalogGroupBeans == null || catalogGroupBeans.isEmpty()) {
            val catalogAdapter = StudyCatalogAdapter(productDetailBean)
            recycler_view.adapter = catalogAdapter
        } else {
            // Adds the transparent spacing only once; thickness comes from item_large_divider,
            // with a line above the first row and none after the last.
            if (!hasAddItemDecoration) {
                hasAddItemDecoration = true
                val thickness = resources.getDimensionPixelSize(R.dimen.item_large_divider)
                val itemDecoration: RecyclerView.ItemDecoration =
                    RecyclerViewItemDecoration.Builder(activity)
                        .color(Color.TRANSPARENT)
                        .thickness(thickness)
                        .firstLineVisible(true)
                        .lastLineVisible(false)
                        .create()
                recycler_view.addItemDecoration(itemDecoration)
            }
            // clickCatalog is handed to the group adapter and is the single entry point for item
            // taps.
            val catalogAdapter = StudyCatalogGroupAdapter(productDetailBean, ::clickCatalog)
            catalogAdapter.data = catalogGroupBeans
            recycler_view.adapter = catalogAdapter
            // The filter shares the group list object with the main list, so filter position n is
            // group row n, which clickSelection relies on when it scrolls.
            val catalogSelectionAdapter = StudyCatalogSelectionAdapter().apply {
                data = catalogGroupBeans
            }
            rv_study_filter.adapter = catalogSelectionAdapter
            catalogSelectionAdapter.setOnItemClickListener { _, _, position ->
                clickSelection(position)
            }
        }
    }

    /**
     * Full rebind so active-video markers and changed flags are redrawn; a no-op when the view or
     * adapter is gone.
     */
    fun notifyAdapterChanged() {
        recycler_view?.adapter?.notifyDataSetChanged()
    }

    private fun clickGroup(item: CatalogGroupBean) {
    }

    /**
     * Puts the chosen group's row at the top with no offset, then closes the filter.
     */
    private fun clickSelection(position: Int) {
        (recycler_view?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(
            position, 0
        )
        fl_study_filter.visibility = View.GONE
    }

    /**
     * Cancels a pending auto-play-next message first, so a queued autoplay cannot override what
     * the user tapped.
     */
    private fun clickCatalog(item: CatalogContentBean) {
        (activity as? StudyCatalogActivity)?.mHandler?.removeMessages(StudyCatalogActivity.WHAT_AUTO_PLAY_NEXT)
        // Type "1" opens another study page, with prodBasicID as the product and prodContentID as
        // the spec.
        if (item.prodContentType == "1") {
            val prodStudyInfo = ProdStudyInfo()
            prodStudyInfo.prodID = item.prodBasicID
            prodStudyInfo.specID = item.prodContentID
            StudyCatalogActivity.start(activity, false, prodStudyInfo)
        } else if (item.prodContentType == "5" && !item.videoList.isNullOrEmpty()) {
            // 处理直播回放试看列表
            if (item.videoList.size == 1) {
                // A single replay plays directly once logged in; otherwise the user is sent to the
                // WeChat login.
                if (getLoginState()) {
                    playStudyVideo(item.videoList[0])
                } else {
                    LoginByWechatActivity.start(activity)
                }

            } else {
                // Several replays: the dialog returns the chosen index, and the current video is
                // paused and picture-in-picture closed before the new one starts.
                StudyCatalogPlaybackDialog(activity, item.videoList) {
                    (activity as? StudyCatalogActivity)?.autoPauseVideo()
                    // 关闭画中画
                    AppUtil.finishPicInPic()
                    val catalogVideoBean = item.videoList[it]
                    // A videoID with a hyphen is split for the live-replay player: "a-b" passes
                    // "a" and "b", and "a-b-c" uses only "a" and "b". Other IDs play through the
                    // host's catalogFragment.
                    if (null != catalogVideoBean.videoID && catalogVideoBean.videoID!!.contains("-")) {
                        val videoList = catalogVideoBean.videoID!!.split("-")
                        if (videoList.isNotEmpty() && videoList.size > 1) {
                            AppUtil.gotoPolyvLiveback(
                                activity,
                                videoList[0],
                                videoList[1],
                                catalogVideoBean.ID.toString(),
                                catalogVideoBean.prodContentID,
                                productDetailBean.ID,
                                productDetailBean.prodSpecsDetailID,
                                productDetailBean.problemStatus,
                                catalogVideoBean.prodContentName
                            )
                        } else {
                            (activity as? StudyCatalogActivity)?.catalogFragment?.startPlay(
                                catalogVideoBean
                            )
                        }
                    } else {
                        (activity as? StudyCatalogActivity)?.catalogFragment?.startPlay(
                            catalogVideoBean
                        )
                    }
                }.show()
            }

        } else {
            // Items of other types open only after the "agree_protocol" preference is above 0;
            // otherwise the protocol dialog shows with an empty callback, so the tap is not
            // retried after agreeing.
            if (SharePreferencesUtil.getInteger("agree_protocol", 0) > 0) {
                openCatalogItem(item)
            } else {
                LoginProtocolDialog(activity) {
                }.show()
            }
        }
    }

    /**
     * Decision tree for a tapped item: network, removed-video check, then free, trial and paid
     * rules, ending in gotoStudy or a type-specific opener.
     */
    private fun openCatalogItem(item: CatalogContentBean) {
        // Without a network nothing opens and the list is not refreshed.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showNetUnAvailableToast()
            return
        }
        // 学习状态判断
        if ("6" == item.prodContentType && isStudy) { // 视频回放
            // On the study page a video whose removed value is neither 0 nor 2 is blocked: its
            // videoStatus text, or a generic message, is shown and the ID and removed value are
            // reported.
            if (item.removed != 2 && item.removed != 0) {
                if (item.videoStatus != null && item.videoStatus!!.isNotEmpty()) {
                    ToastUtil.showToastShort("当前视频状态:${item.videoStatus}")
                } else {
                    ToastUtil.showToastShort("当前视频状态异常")
                }
                GlobalScopeNetManager.submitVideoStatus(
                    item.ID.toString(), item.removed.toString()
                ) // 视频状态上报
                return
            }
        }
        // Set before any navigation so the app knows the study flow changed.
        HlsApp.getInstance().setStudyFlowChange(true)
        // 如果是免费课程 直接进入课程
        if (productDetailBean.isFree) {
            // Free product while logged out: documents, papers, exams and replays open directly;
            // any other type, such as live, goes to login. The list is refreshed either way.
            if (!getLoginState()) {
                when (item.prodContentType) {
                    "2" -> { // 文档
                        showDoc(item)
                    }
                    "3" -> { // 试卷
                        showPaper(item)
                    }
                    "4" -> { // 考试
                        showKaoShi(item)
                    }
                    "6" -> {  //视频回放
                        playVideo(item)
                    }
                    else -> {
                        LoginByWechatActivity.start(activity)
                    }
                }
                notifyAdapterChanged()
                return
            } else if (!isStudy && prodDetailStatus?.prodBuyStatus != 4 && item.isBuy != 1) {
                // Free, logged in, on the detail page and not joined: the detail page creates a
                // free order, while any other host shows a toast.
                val parent: Activity? = activity
                if (parent is ProductDetailActivity) {
                    parent.createFreeOrder()
                } else {
                    ToastUtil.showToastShort("请先加入学习哦!")
                }
                return
            } else {
                // Free and joined, or on the study page: open normally.
                gotoStudy(item)
                return
            }
        } else if (item.trySee == 1) { // 判断是否可试看
            // Trial items: documents and papers clear the active video on the study page before
            // opening, and exams open directly.
            when (item.prodContentType) {
                "2" -> {
                    if (isStudy) {
                        resetActiveItem()
                    }
                    showDoc(item) // 文档
                }
                "3" -> {
                    if (isStudy) {
                        resetActiveItem()
                    }
                    showPaper(item) // 试卷
                }
                "4" -> showKaoShi(item) // 考试
                "6" -> { // 视频回放
                    // A trial replay opens through gotoStudy on the study page and through the
                    // detail page's player elsewhere.
                    if (isStudy) {
                        gotoStudy(item)
                    } else {
                        playVideo(item)
                    }
                }
                "5" -> { // 直播回放
                    // Trial live items need login first.
                    if (!getLoginState()) {
                        LoginByWechatActivity.start(activity)
                        return
                    }
                    // Bought, as a product with status 4 or as the single item, opens normally.
                    if (prodDetailStatus?.prodBuyStatus == 4 || 1 == item.isBuy) {
                        // 已经购买直接进入学习
                        gotoStudy(item)
                    } else {
                        // 未购买 弹出购买弹窗
                        if (productDetailBean.isSell == 2) {
                            // isSell 2 shows a not-purchased toast instead of the buy dialog.
                            ToastUtil.showToastShort("你还未购买该课程")
                        } else {
                            // curActivityInfo is read only from ProductDetailActivity and is null
                            // on the study page.
                            val curActivityInfo =
                                (activity as? ProductDetailActivity)?.curActivityInfo
                            BuySelectDialog(
                                activity,
                                productDetailBean,
                                item,
                                curActivityInfo
                            ).show()
                        }
                    }
                }
            }
        } else {
            // Paid, non-trial items need login before any purchase check.
            if (!getLoginState()) {
                LoginByWechatActivity.start(activity)
                return
            }
            // 已经购买直接进入学习
            if (prodDetailStatus?.prodBuyStatus == 4) {
                // A bought product (status 4) opens any item.
                gotoStudy(item)
            } else {
                //未成团前点击课程跳转详情
                if (prodDetailStatus?.prodBuyStatus == 3) {
                    // Status 3 shows the group-buying toast and does not open the item.
                    ToastUtil.showToastShort("还未成团，分享给好友，可增加成团的速度和概率哦~")
                } else { // 未购买 弹出购买弹窗
                    // Otherwise a single bought item opens, and anything else leads to a toast or
                    // the buy dialog.
                    if (1 == item.isBuy) {
                        gotoStudy(item)
                    } else {
                        if (productDetailBean.isSell == 2) {
                            ToastUtil.showToastShort("你还未购买该课程")
                        } else {
                            val curActivityInfo =
                                (activity as? ProductDetailActivity)?.curActivityInfo
                            BuySelectDialog(
                                activity,
                                productDetailBean,
                                item,
                                curActivityInfo
                            ).show()
                        }
                    }
                    // This return skips the final refresh on the group-buying and not-bought
                    // paths.
                    return
                }
            }

        }
        // Reached after the trial branch and the bought-product path, so markers redraw.
        notifyAdapterChanged()
    }

    /**
     * 切换视频
     */
    fun startPlay(bean: CatalogContentBean) {
        // Acts only for type "6" with a non-empty videoID; other beans are ignored after logging.
        LogUtil.writeDebug("startPlay---videoID:${bean.videoID},prodContentType:${bean.prodContentType}")
        if (bean.videoID != null && bean.videoID!!.isNotEmpty() && "6" == bean.prodContentType) {
            // A hyphenated ID goes to the live-replay player with product IDs from
            // StudyCatalogActivity.prodDetail, and the local player is not touched.
            if (null != bean.videoID && bean.videoID!!.contains("-")) {
                val videoList = bean.videoID!!.split("-")
                if (videoList.isNotEmpty() && videoList.size > 1) {
                    AppUtil.gotoPolyvLiveback(
                        activity,
                        videoList[0],
                        videoList[1],
                        bean.ID.toString(),
                        bean.prodContentID,
                        ((activity as? StudyCatalogActivity)?.prodDetail)?.info?.ID,
                        ((activity as? StudyCatalogActivity)?.prodDetail)?.info?.prodSpecsDetailID,
                        ((activity as? StudyCatalogActivity)?.prodDetail)?.info?.problemStatus,
                        bean.prodContentName
                    )
                    notifyAdapterChanged()
                    return
                }
            }
            HlsApp.getInstance().setStudyFlowChange(true)
            // The old marker is cleared before the new bean becomes activeVideo, so one row is
            // marked; the host then gets playVideoId and prePlayVideo.
            resetActiveItem()
            StudyCatalogActivity.activeVideo = bean
            (activity as? StudyCatalogActivity)?.playVideoId = bean.videoID
            (activity as? StudyCatalogActivity)?.prePlayVideo()
            notifyAdapterChanged()
        }
    }

    /**
     * Opens an item the user may access; live items are gated by livingStatus from
     * processLiveStatus.
     */
    private fun gotoStudy(item: CatalogContentBean) {
        when (item.prodContentType) {
            "2" -> { // 文档
                if (isStudy) {
                    resetActiveItem()
                }
                showDoc(item)
            }
            "3" -> { // 试卷
                if (isStudy) {
                    resetActiveItem()
                }
                showPaper(item)
            }
            "4" -> { // 考试
                showKaoShi(item)
            }
            "5" -> { // 直播
                // A live stream in progress opens the live room at once.
                if (item.livingStatus == 1) {
                    gotoLiving(item)
                } else if (item.livingStatus == 2) {
                    val currentServerTime = AppUtil.getServerTime()
                    val beginTime =
                        TimeUtil.date2TimeStamp(item.useBeginTime, "yyyy-MM-dd HH:mm:ss")
                    // An upcoming stream opens within ten minutes of the start: starting at 10:00,
                    // a tap at 09:52 (8 minutes early) enters and one at 09:45 shows "not
                    // started".
                    if (beginTime - currentServerTime < 10 * 60 * 1000) { // 距离开播时间小于10分钟允许观看
                        gotoLiving(item)
                    } else {
                        ToastUtil.showToastShort("直播未开始")
                    }
                } else if (item.lookBack == 1) {
                    // A finished stream with lookBack 1 reports that a replay is being made;
                    // otherwise it just reports the end.
                    ToastUtil.showToastShort("直播已结束，正在生成回放")
                } else {
                    ToastUtil.showToastShort("直播已结束")
                }
            }
            "6" -> { // 播放视频
                playStudyVideo(item)
            }
        }
        // Only the study page shows active markers, so only it is refreshed here.
        if (isStudy) {
            notifyAdapterChanged()
        }
    }

    /**
     * Builds LiveParamInfo from the product's ID, name and spec plus the item's content ID, name
     * and channel.
     */
    private fun gotoLiving(bean: CatalogContentBean) {
        val liveParam = LiveParamInfo()
        liveParam.prodID = productDetailBean.ID
        liveParam.prodName = productDetailBean.prodName
        liveParam.specID = productDetailBean.prodSpecsDetailID
        liveParam.liveID = bean.prodContentID
        liveParam.liveName = bean.prodContentName
        liveParam.channelID = bean.channelID
        AppUtil.startLiveRoom(activity, liveParam)
    }

    /**
     * 清除选中状态
     */
    private fun resetActiveItem() {
        // Clears the static marker shared with StudyCatalogActivity, so no row shows as playing.
        StudyCatalogActivity.activeVideo = null
    }

    /**
     * 在课程详情页播放视频
     */
    private fun playVideo(item: CatalogContentBean) {
        // A missing videoID reports a lost file; on the study page a video with an ID does nothing
        // here.
        if (StringUtil.isEmpty(item.videoID)) {
            ToastUtil.showToastShort("文件丢失")
        } else {
            if (!isStudy) { // 课程详情跳转
                // 关闭画中画
                AppUtil.finishPicInPic()
                // Same hyphen rule as startPlay, with IDs from productDetailBean; other IDs play
                // in the detail page's player.
                if (null != item.videoID && item.videoID!!.contains("-")) {
                    val playbackList = item.videoID!!.split("-")
                    if (playbackList.isNotEmpty() && playbackList.size > 1) {
                        AppUtil.gotoPolyvLiveback(
                            activity,
                            playbackList[0],
                            playbackList[1],
                            item.ID.toString(),
                            item.prodContentID,
                            productDetailBean.ID,
                            productDetailBean.prodSpecsDetailID,
                            productDetailBean.problemStatus,
                            item.prodContentName
                        )
                    } else {
                        (activity as? ProductDetailActivity)?.play(item)
                    }
                } else {
                    (activity as? ProductDetailActivity)?.play(item)
                }
            }
        }
    }

    /**
     * 已购、播放视频，课程未购  视频直接退出详情页观看
     */
    private fun playStudyVideo(videoBean: CatalogContentBean) {
        // 学习状态判断
        if (isStudy && videoBean.removed != 2 && videoBean.removed != 0) {
            // Same removed-video block as openCatalogItem, also reached from a single replay in
            // clickCatalog, which has no network check.
            if (videoBean.videoStatus != null && videoBean.videoStatus!!.isNotEmpty()) {
                ToastUtil.showToastShort("当前视频状态:${videoBean.videoStatus}")
            } else {
                ToastUtil.showToastShort("当前视频状态异常")
            }
            GlobalScopeNetManager.submitVideoStatus(
                videoBean.ID.toString(),
                videoBean.removed.toString()
            ) // 视频状态上报
            return
        }
        // Marks the study flow changed before either host path plays.
        HlsApp.getInstance().setStudyFlowChange(true)
        // The study page plays in place after closing picture-in-picture, through startPlay and
        // its type "6" rule.
        if (isStudy) {
            // 关闭画中画
            AppUtil.finishPicInPic()
            startPlay(videoBean)
        } else {
            // On the detail page a hyphenated ID opens the live-replay player with IDs from
            // ProductDetailActivity.prodDetailEntity and stops.
            if (videoBean.videoID?.contains("-") == true) {
                val videoList = videoBean.videoID?.split("-")
                if (videoList != null && videoList.isNotEmpty() && videoList.size > 1) {
                    AppUtil.gotoPolyvLiveback(
                        activity,
                        videoList[0],
                        videoList[1],
                        videoBean.ID.toString(),
                        videoBean.prodContentID,
                        ((activity as? ProductDetailActivity)?.prodDetailEntity)?.info?.ID,
                        ((activity as? ProductDetailActivity)?.prodDetailEntity)?.info?.prodSpecsDetailID,
                        ((activity as? ProductDetailActivity)?.prodDetailEntity)?.info?.problemStatus,
                        videoBean.prodContentName
                    )
                    return
                }
            }
            // 如果是从学习页面进入,关闭上层页面直接返回学习页面
            if (fromStudy) {
                // Opened from a study page: close the pages above StudyCatalogActivity and this
                // host so the existing study page is shown.
                ActivityTask.getInstance().finishUntil(StudyCatalogActivity::class.java)
                finish()
            } else {
                // Otherwise start a study page with true and this product, spec and videoID.
                val prodStudyInfo = ProdStudyInfo()
                prodStudyInfo.prodID = productDetailBean.ID
                prodStudyInfo.specID = productDetailBean.prodSpecsDetailID
                prodStudyInfo.videoID = videoBean.videoID
                StudyCatalogActivity.start(activity, true, prodStudyInfo)
            }
        }
    }

    /**
     * Pauses the study page's video before opening the exam by examID.
     */
    private fun showKaoShi(item: CatalogContentBean) {
        (activity as? StudyCatalogActivity)?.pauseVideo()
        KaoShiIndexActivity.start(activity, item.examID)
    }

    /**
     * Pauses video, then opens the document with product and item IDs, names and the collect and
     * appraise flags.
     */
    private fun showDoc(item: CatalogContentBean) {
        (activity as? StudyCatalogActivity)?.pauseVideo()
        val docParam = DocParamInfo()
        docParam.prodID = productDetailBean.ID
        docParam.prodName = productDetailBean.prodName
        docParam.prodSpecsDetailID = productDetailBean.prodSpecsDetailID
        docParam.docID = item.prodContentID
        docParam.docName = item.prodContentName
        docParam.isCollect = item.isCollect
        docParam.isAppraise = item.isAppraise
        DocShowActivity.start(activity, docParam)
    }

    private fun showPaper(item: CatalogContentBean) {
        (activity as? StudyCatalogActivity)?.pauseVideo()
        // 已购买直接进入
        if (prodDetailStatus?.prodBuyStatus == 4 || 1 == item.isBuy) {
            // Bought product or item: full paper parameters with prodName, the collect and
            // appraise flags and isBuy 1.
            val param = PaperIndexParams()
            param.paperName = item.prodContentName
            param.paperID = item.paperID
            param.prodID = productDetailBean.ID
            param.prodName = productDetailBean.prodName
            param.prodSpecsDetailID = productDetailBean.prodSpecsDetailID
            param.isCollect = item.isCollect
            param.isAppraise = item.isAppraise
            param.isBuy = 1
            PaperIndexActivity.start(activity, param)
        } else {
            // Not bought: minimal parameters without prodName or flags, and isBuy is not set.
            val param = PaperIndexParams()
            param.paperName = item.prodContentName
            param.paperID = item.paperID
            param.prodID = productDetailBean.ID
            param.prodSpecsDetailID = productDetailBean.prodSpecsDetailID
            PaperIndexActivity.start(activity, param)
        }
    }

    /**
     * 点击回到顶部
     */
    fun gotoTop() {
        (recycler_view?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(0, 0)
        // Hides the button at once instead of waiting for the scroll callback.
        iv_goto_top?.visibility = View.GONE
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_study_catalog
    }

    /**
     * On the main thread, sets isCollect to 1 for "add_collect" or 0 for "del_collect" on every
     * item with a matching prodContentID in all types and groups. The list is not rebound here, so
     * rows show the flag on their next bind.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(entity: EventEntity) {
        if ("add_collect" == entity.key) { // 知识收藏&收藏成功
            // The value must be a non-empty String; any other value is ignored.
            val contentId = entity.value as? String
            if (!contentId.isNullOrEmpty()) {
                if (content != null) {
                    for (type in content!!) {
                        if (null != type.contentList) {
                            for (group in type.contentList!!) {
                                if (group.content != null) {
                                    for (item in group.content!!) {
                                        if (item.prodContentID == contentId) {
                                            item.isCollect = 1
                                            LogUtil.writeDebug("找到已收藏的东西")
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else if ("del_collect" == entity.key) { // 取消收藏
            // Same search as the add case, clearing isCollect instead.
            val contentId = entity.value as? String
            if (!contentId.isNullOrEmpty()) {
                if (content != null) {
                    for (type in content!!) {
                        if (null != type.contentList) {
                            for (group in type.contentList!!) {
                                if (group.content != null) {
                                    for (item in group.content!!) {
                                        if (item.prodContentID == contentId) {
                                            item.isCollect = 0
                                            LogUtil.writeDebug("找到取消收藏的东西")
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
