/*
 * Shows a product's catalog as a list of groups and routes taps on its items to documents, papers,
 * exams, live rooms, videos or purchase flows. The host sets productDetailBean, content and flags
 * such as isStudy, fromStudy and isMatchParent, then calls updateData; initData also calls it.
 * updateData picks the blocked, empty or loaded state. On load, handleData builds either a single
 * title with an item count or a tab strip, and then builds the adapter. updateAdapter and
 * updateProdAdapter both store the shown type in curCatalogType, which the expand toggle reads and
 * rebuilds from. Item taps go through clickCatalog, openCatalogItem and gotoStudy, which check
 * prodDetailStatus, loginState and the item's flags to open content, ask for login or offer a
 * purchase. An EventBus handler updates collect flags on matching items in place.
 */
package com.dallalor.zenratia.ui.product.detail

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.dallalor.core.base.ActivityTask
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.PagerSlidingCenterTabEndLabelStrip
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseFragment
import com.dallalor.zenratia.bean.CatalogContentBean
import com.dallalor.zenratia.bean.CatalogGroupBean
import com.dallalor.zenratia.bean.CatalogTypeBean
import com.dallalor.zenratia.bean.ProdDetailStatus
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.entity.ProdDetailInfo
import com.dallalor.zenratia.ui.document.DocParamInfo
import com.dallalor.zenratia.ui.document.DocShowActivity
import com.dallalor.zenratia.ui.kaoshi.KaoShiIndexActivity
import com.dallalor.zenratia.ui.live.LiveParamInfo
import com.dallalor.zenratia.ui.login.LoginByWechatActivity
import com.dallalor.zenratia.ui.login.LoginProtocolDialog
import com.dallalor.zenratia.ui.paper.PaperIndexActivity
import com.dallalor.zenratia.ui.paper.PaperIndexParams
import com.dallalor.zenratia.ui.study.ProdStudyInfo
import com.dallalor.zenratia.ui.study.catalog.StudyCatalogActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.SharePreferencesUtil

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The fragment is configured through public fields, not arguments. It receives clicks through the
 * listener interface of AppBaseFragment, which bindEvent attaches with setOnClickListener(this).
 */
class ProductContentFragment: AppBaseFragment(){

    /**
     * Must be assigned before updateData does any work. updateData returns early while it is
     * uninitialized, but changeTab, updateTab and updateAdapter read it without that check.
     */
    lateinit var productDetailBean: ProdDetailInfo
    /**
     * These are the catalog types to show. One entry gives a single titled list; two or more give
     * tabs whose positions match the indexes in this list.
     */
    var content: ArrayList<CatalogTypeBean>? = null
    private lateinit var loadPageHolder: LoadPageHolder
    /**
     * handleData recomputes this. It becomes true when any non-empty type has contentType "1".
     * With a single type it selects updateProdAdapter over updateAdapter.
     */
    var isProdPkg = false
    /**
     * updateAdapter and updateProdAdapter set the type now in the list. Its isExpand flag drives
     * the expand button and switchCatalogExpandState.
     */
    var curCatalogType: CatalogTypeBean? = null
    /**
     * Holds the tab titles, reused across calls to handleData and cleared and refilled in content
     * order each time.
     */
    var tabs: ArrayList<String>? = null
    /**
     * Sets how many groups show while a type is collapsed. A type with more groups than this shows
     * the expand button.
     */
    var maxShowGroup = 5
    var isStudy = false
    var prodDetailStatus: ProdDetailStatus? = null

    /**
     * Stops the spacing decoration from being added again on each adapter rebuild. Decorations
     * belong to the RecyclerView and stay when the adapter is swapped.
     */
    var hasAddItemDecoration = false
    /**
     * When set, playStudyVideo finishes activities back to StudyCatalogActivity and calls finish
     * instead of starting a new StudyCatalogActivity.
     */
    var fromStudy = false
    /**
     * updateTab sets this when the selected tab's contentType is "6".
     */
    var isShowVideo = false

    /**
     * When true, initData makes the list fill its parent and raises the collapse limit.
     */
    var isMatchParent = false

    override fun getLayoutResId(): Int {
        return R.layout.fragment_product_content
    }

    override fun initData() {
        super.initData()
        // Wraps the container so updateData can switch between the empty and loaded states.
        loadPageHolder = LoadPageHolder(view!!.findViewById<FrameLayout>(R.id.fl_container_prod_content))
        loadPageHolder.setBackgroundClickEnable(true)

        // This must be set before initData. With maxShowGroup at 500, a catalog of up to 500
        // groups is never cut, and the expand button only appears above that.
        if(isMatchParent){
            maxShowGroup = 500
            view!!.findViewById<RecyclerView>(R.id.recycler_view).layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        // Builds the list now if productDetailBean was already supplied. Otherwise a later
        // updateData call does it.
        updateData()
    }

    override fun bindEvent() {
        super.bindEvent()
        // Only the expand button is routed to onClick.
        view!!.findViewById<TextView>(R.id.tv_catalog_expand).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tv_catalog_expand -> {
                if (curCatalogType != null) {
                    // There is nothing to toggle when the type has no more groups than
                    // maxShowGroup. For example, 5 groups with the default limit of 5 return here,
                    // while 6 groups go on.
                    if (curCatalogType!!.contentList.size < maxShowGroup + 1) return
                    // The flag is flipped first because both the button text and the rebuilt
                    // adapter read isExpand.
                    curCatalogType?.isExpand = !curCatalogType!!.isExpand
                    updateExpandStatusText()
                    this.switchCatalogExpandState()
                    // After a collapse, a ProductDetailActivity host gets scrollToCatalogBottom
                    // 100 ms later through the app handler. If mHandler is null, or the host is
                    // another activity, no scroll happens.
                    if (curCatalogType != null && !curCatalogType!!.isExpand) {
                        HlsApp.instance.mHandler?.postDelayed ({
                            if (activity is ProductDetailActivity) {
                                val curActivity = this.activity as ProductDetailActivity?
                                curActivity?.scrollToCatalogBottom()
                            }
                        }, 100)
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * Sets the button's label and trailing icon from curCatalogType.isExpand. It does nothing when
     * no type is current.
     */
    private fun updateExpandStatusText() {
        if (curCatalogType == null) {
            return
        }
        if(curCatalogType!!.isExpand) {
            view!!.findViewById<TextView>(R.id.tv_catalog_expand).text = "收起"
            view!!.findViewById<TextView>(R.id.tv_catalog_expand).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_prod_collapse_less, 0)
        } else {
            view!!.findViewById<TextView>(R.id.tv_catalog_expand).text = "查看更多课节"
            view!!.findViewById<TextView>(R.id.tv_catalog_expand).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_prod_expand_more, 0)
        }
    }

    fun switchCatalogExpandState() {
        // Rebuilds in the mode the list was built in: package mode only for a single type (see
        // handleData); the tabs of several types use the normal mode (see updateTab).
        if (isProdPkg && content!!.size < 2) {
            updateProdAdapter(curCatalogType!!)
        } else {
            updateAdapter(curCatalogType!!)
        }
    }

    /**
     * Can be called again after content or the product changes; it rebuilds the list from content
     * each time.
     */
    fun updateData() {
        // The host may call this before assigning the product. In that case the call from initData
        // does nothing, and a later call builds the list.
        if (!::productDetailBean.isInitialized) {
            return
        }

        // prodStatus "3" shows an empty page whose text depends on isStudy and hides the expand
        // button. changeTab, updateTab and updateAdapter also return early on this status.
        if (productDetailBean.prodStatus == "3") {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            if (isStudy) {
                loadPageHolder.setEmptyViewText("此课程预售中,暂不支持学习")
            } else {
                loadPageHolder.setEmptyViewText("此课程预售中...")
            }

            view!!.findViewById<TextView>(R.id.tv_catalog_expand).visibility = View.GONE
        } else {
            // A null or empty content list gives the empty page and no expand button.
            if (content.isNullOrEmpty()) {
                view!!.findViewById<TextView>(R.id.tv_catalog_expand).visibility = View.GONE
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            } else {
                view!!.findViewById<TextView>(R.id.tv_catalog_expand).visibility = View.VISIBLE
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                // handleData runs before updateExpandStatusText because the adapter builders it
                // calls set curCatalogType.
                handleData()
                updateExpandStatusText()
            }
        }
    }

    /**
     * Sets isProdPkg and live statuses from every non-empty type, then builds the header and the
     * first list. The list has a single title with a count for one type, or tabs labelled with
     * item counts for several.
     */
    fun handleData() {
        isProdPkg = false
        for (i: Int in (content!!.size -1) downTo 0) {
            val bean = content!![i]
            if (bean.contentList != null && bean.contentList.isNotEmpty()) {
                val type = bean.contentType
                // A type "1" marks the catalog as a package. For type "5", the live status of each
                // item is computed from server time before any adapter draws them.
                type?.let {
                    when(type) {
                        "1" -> {
                            isProdPkg = true
                        }
                        "5" -> {//直播课
                            processLiveStatus(bean.contentList)
                        }
                        "6" -> {
                        }
                        else -> {

                        }
                    }
                }
            }
        }

        // An empty content list returns here with no header or adapter change.
        if (content.isNullOrEmpty()) {
            return
        }

        // With one type the tab strip is hidden and the title shows the type name followed by its
        // total item count. For example, a name "Video" with groups of 3 and 4 items gives
        // "Video7".
        if (content!!.size < 2) {
            val bean = content?.get(0)
            val list = bean?.contentList
            if (!list.isNullOrEmpty()) {
                if (isProdPkg) {
                    // Package mode and normal mode differ only in the flag passed to
                    // ProductCatalogGroupAdapter and in the status check inside updateAdapter.
                    updateProdAdapter(bean!!)
                } else {
                    updateAdapter(bean!!)
                }
            }
            view!!.findViewById<PagerSlidingCenterTabEndLabelStrip>(R.id.psts_prod_content).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.tv_catalog_type_name).visibility = View.VISIBLE
            val typeName = bean!!.contentTypeName
            // The count part is drawn at the d_12dp size in the app's main color; the name keeps
            // the TextView's own style.
            val textSize = resources.getDimensionPixelSize(R.dimen.d_12dp)
            var childCount = 0
            list?.forEach { info ->
                info.content?.run {
                    childCount += size
                }
            }
            val builder = SpannableString("$typeName$childCount")
            // start is the name's length, so both spans cover only the appended count digits.
            val start = typeName.length
            val end = builder.length
            builder.setSpan(ForegroundColorSpan(HlsApp.mainColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(AbsoluteSizeSpan(textSize), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            view!!.findViewById<TextView>(R.id.tv_catalog_type_name).text = builder
            return
        }
        // With two or more types, the tabs replace the title, and every tab change rebuilds the
        // list through updateTab.
        view!!.findViewById<TextView>(R.id.tv_catalog_type_name).visibility = View.GONE
        view!!.findViewById<PagerSlidingCenterTabEndLabelStrip>(R.id.psts_prod_content).visibility = View.VISIBLE
        view!!.findViewById<PagerSlidingCenterTabEndLabelStrip>(R.id.psts_prod_content).setOnTabChangedListener {
            updateTab(it)
            true
        }
        // The same tabs list is cleared rather than replaced, so the strip receives titles in
        // content order on each rebuild.
        if (tabs == null) {
            tabs = ArrayList()
        } else {
            tabs!!.clear()
        }
        val labels = ArrayList<String>()
        content?.forEach {
            // A type's label is the sum of item counts over its groups. A group with null content
            // adds nothing and is logged, and a type with a null group list counts 0.
            val count = it.contentList?.let { list ->
                var count = 0
                list.forEach { info ->
                    info.content?.let {
                        count += it.size
                    }?:let {
                        LogUtil.writeDebug("${info.groupName}数据为空")
                    }
                }
                count
            }?:0
            tabs?.add(it.contentTypeName)
            labels.add(count.toString())
        }
        view!!.findViewById<PagerSlidingCenterTabEndLabelStrip>(R.id.psts_prod_content).setTabs(tabs)
        view!!.findViewById<PagerSlidingCenterTabEndLabelStrip>(R.id.psts_prod_content).setLabels(labels)
        // After a rebuild the list always starts on the first tab, whatever tab was selected
        // before.
        updateTab(0)
    }

    /**
     * Selects the tab whose contentType equals type, or index 0 when none matches. It does nothing
     * for prodStatus "3" or when there is at most one type, because then there is no tab strip.
     */
    fun changeTab(type: String) {
        if (productDetailBean.prodStatus == "3") {
            return
        }
        if (content == null || content!!.size <= 1) {
            return
        }
        var index = 0
        for (i in 0 until content!!.size) {
            if (content!![i].contentType == type) {
                index = i
                break
            }
        }
        // currentPosition is set before updateState so the strip redraws at the new tab. The list
        // is then rebuilt for the same index.
        view!!.findViewById<PagerSlidingCenterTabEndLabelStrip>(R.id.psts_prod_content)?.apply {
            currentPosition = index
        }
        view!!.findViewById<PagerSlidingCenterTabEndLabelStrip>(R.id.psts_prod_content)?.apply {
            updateState()
        }
        updateTab(index)
    }

    private fun updateTab(index: Int) {
        if (productDetailBean.prodStatus == "3") {
            return
        }
        (view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter as? BaseQuickAdapter<*, *>)?.removeAllHeaderView()
        val bean = content?.get(index)
        isShowVideo = bean?.contentType == "6"
        updateAdapter(bean!!)
    }

    /**
     * For items with prodContentType "5", builds liveRangeTime and sets livingStatus by comparing
     * server time with the item's start and end. The status is 2 before the start, 1 while running
     * and 3 at or after the end. gotoStudy reads these values.
     */
    private fun processLiveStatus(catalogGroups: ArrayList<CatalogGroupBean>?) {
        catalogGroups?.forEach {
            it.content?.forEach {
                try {
                    if (it.prodContentType == "5") {//直播
                        // Expects "yyyy-MM-dd HH:mm:ss" strings. Characters 0 to 10 give the date
                        // and the following space, and 11 to 15 give HH:mm, so the range reads as
                        // date, start time, a dash and end time.
                        it.liveRangeTime = it.useBeginTime.substring(0, 11) +
                                it.useBeginTime.substring(11, 16) +
                                "-" +
                                it.useEndTime.substring(11, 16)
                        val curTime = AppUtil.getServerTime()
                        val startTime = TimeUtil.date2TimeStamp(it.useBeginTime, "yyyy-MM-dd HH:mm:ss")
                        val endTime = TimeUtil.date2TimeStamp(it.useEndTime, "yyyy-MM-dd HH:mm:ss")
                        if (curTime < startTime) {
                            it.livingStatus = 2
                        } else if (startTime <= curTime && curTime < endTime) {
                            it.livingStatus = 1
                        } else {
                            it.livingStatus = 3
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Builds a fresh normal-mode adapter for the type and makes that type current. While the type
     * is collapsed, only its first maxShowGroup groups are handed over. An empty type gets an
     * empty ProductCatalogAdapter and loses the expand button.
     */
    private fun updateAdapter(catalogType: CatalogTypeBean) {
        // Returns without a live activity, because the decoration builder and the click routes
        // need one.
        if (null == activity || activity!!.isFinishing) {
            return
        }
        if (productDetailBean.prodStatus == "3") {
            return
        }
        // This is set even for an empty type, so the expand toggle acts on the type being shown.
        curCatalogType = catalogType
        val list = catalogType.contentList
        if (null == list || list.isEmpty()) {
            val adapter = ProductCatalogAdapter(productDetailBean)
            view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
            view!!.findViewById<TextView>(R.id.tv_catalog_expand).visibility = View.GONE
        } else {
            if (!hasAddItemDecoration) {
                hasAddItemDecoration = true
                // A transparent divider only adds spacing.
                val color = Color.TRANSPARENT
                val thickness = resources.getDimensionPixelSize(R.dimen.item_large_divider)
                val decoration = RecyclerViewItemDecoration.Builder(activity!!)
                        .color(color)                   //分割线颜色
                        .thickness(thickness)                 //分割线厚度
                        .firstLineVisible(true)
                        .lastLineVisible(true)
                        .create()
                view!!.findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(decoration)
            }
            // false selects normal mode, and clickCatalog is handed to the adapter as its item
            // callback.
            val adapter = ProductCatalogGroupAdapter(productDetailBean, false, this::clickCatalog)
            if (!catalogType.isExpand) {
                if (list.size > maxShowGroup) {
                    // subList is a view of the type's own list. For example, 8 groups with a limit
                    // of 5 show indexes 0 to 4, and expanding rebuilds with all 8.
                    adapter.data = list.subList(0, maxShowGroup)
                } else {
                    adapter.data = list
                }
            } else {
                adapter.data = list
            }

            // Visibility depends on the total group count, not on isExpand, so the button stays
            // visible while expanded and allows collapsing.
            if (list.size > maxShowGroup) {
                view!!.findViewById<TextView>(R.id.tv_catalog_expand).visibility = View.VISIBLE
            } else {
                view!!.findViewById<TextView>(R.id.tv_catalog_expand).visibility = View.GONE
            }

            // Tapping a group row goes to clickGroup with the group at that position.
            adapter.setOnItemClickListener { _, _, position ->
                clickGroup(adapter.getItem(position))
            }

            view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        }
    }

    /**
     * This is the package-mode counterpart of updateAdapter. It passes true to the adapter and has
     * no prodStatus check. For an empty type it only updates curCatalogType and leaves the current
     * list unchanged.
     */
    private fun updateProdAdapter(catalogType: CatalogTypeBean) {
        if (null == activity || activity!!.isFinishing) {
            return
        }
        curCatalogType = catalogType
        val catalogGroups = catalogType.contentList
        if (null != catalogGroups && catalogGroups.isNotEmpty()) {
            val adapter = ProductCatalogGroupAdapter(productDetailBean, true, this::clickCatalog)
            if (!catalogType.isExpand) {
                if (catalogGroups.size > maxShowGroup) {
                    adapter.data = catalogGroups.subList(0, maxShowGroup)
                } else {
                    adapter.data = catalogGroups
                }
            } else {
                adapter.data = catalogGroups
            }

            if (catalogGroups.size > maxShowGroup) {
                view!!.findViewById<TextView>(R.id.tv_catalog_expand).visibility = View.VISIBLE
            } else {
                view!!.findViewById<TextView>(R.id.tv_catalog_expand).visibility = View.GONE
            }

            adapter.setOnItemClickListener { _, _, position ->
                clickGroup(adapter.getItem(position))
            }
            // This is the same transparent spacing as in updateAdapter. The shared flag means only
            // one decoration is added between the two builders.
            if (!hasAddItemDecoration) {
                hasAddItemDecoration = true
                val color = Color.TRANSPARENT
                val thickness = resources.getDimensionPixelSize(R.dimen.item_large_divider)
                val decoration = RecyclerViewItemDecoration.Builder(activity!!)
                        .color(color)                   //分割线颜色
                        .thickness(thickness)                 //分割线厚度
                        .firstLineVisible(true)
                        .lastLineVisible(true)
                        .create()
                view!!.findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(decoration)
            }
            view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        }
    }

    /**
     * Redraws whatever adapter is current after flags on the beans, such as isFold, change in
     * place.
     */
    fun notifyAdapterChanged() {
        view!!.findViewById<RecyclerView>(R.id.recycler_view)?.adapter?.notifyDataSetChanged()
    }

    /**
     * An empty group only shows a toast. Any other group flips isFold, and the whole list is
     * redrawn with the new flag.
     */
    private fun clickGroup(bean: CatalogGroupBean) {
        if (bean.content == null || bean.content.isEmpty()) {
            ToastUtil.showToastShort("暂无课程，敬请期待...")
        } else {
            bean.isFold = !bean.isFold
            notifyAdapterChanged()
        }
    }

    /**
     * Entry point for item taps. Type "1" opens another product detail, and type "5" with a video
     * list is handled here. Every other item goes to openCatalogItem once the stored
     * agree_protocol value is above 0; otherwise the protocol dialog opens.
     */
    fun clickCatalog(item: CatalogContentBean) {
        if (item.prodContentType == "1") {
            ProductDetailActivity.start(activity!!, item.prodBasicID, item.prodContentID, false)
        } else {
            if (item.prodContentType == "5" && item.videoList != null && item.videoList.isNotEmpty()) {
                // When logged out, a live item with videos goes to login.
                if (loginState) {
                    val videoBean = item.videoList[0]
                    // In study mode the first video's own isBuy decides. Otherwise prodBuyStatus 4
                    // maps to 1 (play), and any other status, including a null prodDetailStatus,
                    // maps to 2.
                    var isBuy = if (isStudy) {
                        videoBean.isBuy
                    } else {
                        prodDetailStatus.run {
                            if (this?.prodBuyStatus == 4) 1 else 2
                        }
                    }
                    if (isBuy == 1) {
                        playStudyVideo(videoBean)
                    } else {
                        // isSell 2 stops with a toast. A free product then creates a free order
                        // through a ProductDetailActivity host, and a paid one opens
                        // BuySelectDialog.
                        val isSell = productDetailBean.isSell != 2
                        if (!isSell) {
                            ToastUtil.showToastShort("你还未购买该课程")
                            return
                        }
                        val isFree = productDetailBean.isFree
                        if (isFree) {
                            (this.activity as? ProductDetailActivity)?.apply {
                                createFreeOrder()
                            } ?: run {
                                ToastUtil.showToastShort("请先加入学习哦!")
                            }
                        } else {
                            BuySelectDialog(activity!!, productDetailBean, item,
                                    (this.activity as? ProductDetailActivity)?.getCurActivityInfo())
                                    .show()
                        }
                    }
                } else {
                    LoginByWechatActivity.start(activity!!)
                }
                return
            }
            if (SharePreferencesUtil.getInteger("agree_protocol", 0) > 0) {
                openCatalogItem(item)
            } else {
                // The dialog's callback takes no action here, so no item is opened from this path.
                LoginProtocolDialog(activity!!) {
                    //没有处理

                }.show()
            }
        }

    }
    /**
     * Opens an item only with a network connection. A removed study video is reported to the
     * server. Free products open or join, paid products honour trial items, and the rest need
     * login and a purchase.
     */
    private fun openCatalogItem(item: CatalogContentBean) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showNetUnAvailableToast()
            return
        }
        // In study mode, a type "6" item whose removed value is neither 0 nor 2 shows its video
        // status and is reported through submitVideoStatus instead of playing.
        if (item.prodContentType == "6"
                && isStudy
                && (item.removed != 2&& item.removed != 0)) {
            if (!item.videoStatus.isNullOrEmpty()) {
                ToastUtil.showToastShort("当前视频状态:${item.videoStatus}")
            } else {
                ToastUtil.showToastShort("当前视频状态异常")
            }
            GlobalScopeNetManager.submitVideoStatus(item.ID.toString(), item.removed.toString())
            return
        }
        // This flag is set on the app instance for every item that gets past the checks above.
        HlsApp.instance.studyFlowChange = true
        val isFree = productDetailBean.isFree
        if (isFree) {
            // A free product with no login opens documents, papers, exams and videos directly,
            // sends other types to login, and redraws the list.
            if (!loginState) {
                when(item.prodContentType) {
                    "2" -> {
                        showDoc(item)
                    }
                    "3" -> {
                        showPaper(item)
                    }
                    "4" -> {
                        showKaoShi(item)
                    }
                    "6" -> {
                        playVideo(item)
                    }
                    else -> {
                        LoginByWechatActivity.start(activity!!)
                    }
                }
                notifyAdapterChanged()
                return
            } else {
                // When logged in, study mode counts as bought. Outside it, prodBuyStatus 4 or the
                // item's own isBuy 1 counts. Not bought leads to createFreeOrder on a
                // ProductDetailActivity host, or a toast on any other host.
                val status = if (isStudy) {
                    true
                } else {
                    prodDetailStatus.run {
                        if (this?.prodBuyStatus == 4) true else item.isBuy == 1
                    }
                }
                if (status) {
                    gotoStudy(item)
                    return
                } else {
                    (this.activity as? ProductDetailActivity)?.apply {
                        createFreeOrder()
                    } ?: run {
                        ToastUtil.showToastShort("请先加入学习哦!")
                    }
                    return
                }
            }
        } else {
            // With trySee 1, types "2", "3", "4" and "6" open without the purchase check of this
            // branch. Type "5" still needs login and either prodBuyStatus 4 or isBuy 1.
            if (item.trySee == 1) {
                when(item.prodContentType) {
                    "2" -> {
                        if (isStudy) {
                            resetActiveItem()
                        }
                        showDoc(item)
                    }
                    "3" -> {
                        if (isStudy) {
                            resetActiveItem()
                        }
                        showPaper(item)
                    }
                    "4" -> {
                        showKaoShi(item)
                    }
                    "5" -> {
                        if (!loginState) {
                            LoginByWechatActivity.start(activity!!)
                            return
                        } else {
                            val status = prodDetailStatus.run {
                                if (this?.prodBuyStatus == 4) {
                                    true
                                } else {
                                    item.isBuy == 1
                                }
                            }
                            if (!status) {
                                val isSell = productDetailBean.isSell != 2
                                if (!isSell) {
                                    ToastUtil.showToastShort("你还未购买该课程")
                                } else {
                                    BuySelectDialog(activity!!, productDetailBean, item,
                                            (this.activity as? ProductDetailActivity)?.getCurActivityInfo())
                                            .show()
                                }
                            } else {
                                gotoStudy(item)
                            }
                        }
                        // In study mode, a live item becomes the active video after the previous
                        // one is cleared, whichever purchase branch ran. The logged-out case has
                        // already returned.
                        if (isStudy) {
                            resetActiveItem()
                            ProductDetailActivity.setActiveVideo(item)
                        }
                    }
                    "6" -> {
                        playVideo(item)
                    }
                    else -> {}
                }
            } else {
                // For a non-trial item, prodBuyStatus 4 opens it and 3 shows a toast. Any other
                // status, including null, checks the item's isBuy before offering BuySelectDialog.
                if (!loginState) {
                    LoginByWechatActivity.start(activity!!)
                    return
                } else {
                    if (prodDetailStatus?.prodBuyStatus == 4) {
                        gotoStudy(item)
                    } else if (prodDetailStatus?.prodBuyStatus != 3) {
                        if (1 != item.isBuy) {
                            val isSell = productDetailBean.isSell != 2
                            if (!isSell) {
                                ToastUtil.showToastShort("你还未购买该课程")
                            } else {
                                BuySelectDialog(activity!!, productDetailBean, item,
                                        (this.activity as? ProductDetailActivity)?.getCurActivityInfo())
                                        .show()
                            }
                        } else {
                            gotoStudy(item)
                        }
                        return
                    } else {
                        ToastUtil.showToastShort("还未成团，分享给好友，可增加成团的速度和概率哦~")
                    }
                }
            }
            // Reached by trial items (except the logged-out live case) and by prodBuyStatus 4 and
            // 3; the other paths return before this.
            notifyAdapterChanged()
        }
    }
    /**
     * Opens content the user may study, by type. In study mode, documents and papers first clear
     * the active video, and the list is redrawn afterwards.
     */
    private fun gotoStudy(item: CatalogContentBean) {
        when (item.prodContentType) {
            "2" -> {//文档
                if (isStudy) {
                    resetActiveItem()
                }
                showDoc(item)
            }
            "3" -> {//试卷
                if (isStudy) {
                    resetActiveItem()
                }
                showPaper(item)
            }
            "4" -> {//考试
                showKaoShi(item)
            }
            "5" -> {//直播
                // livingStatus comes from processLiveStatus. Status 1 enters the room. Status 2
                // enters only when the start is under ten minutes away: a start 9 minutes ahead
                // opens, while one 11 minutes ahead shows a toast. Any other value shows an ended
                // toast whose text depends on lookBack.
                if (item.livingStatus == 1) {//直播中
                    gotoLiving(item)
                } else if (item.livingStatus == 2) {//未开始
                    if (TimeUtil.date2TimeStamp(item.useBeginTime, "yyyy-MM-dd HH:mm:ss") - AppUtil.getServerTime() < 10 * 60 * 1000) {//十分钟之内
                        gotoLiving(item)
                    } else {
                        ToastUtil.showToastShort("直播未开始")
                    }
                } else {
                    if (item.lookBack == 1) {
                        ToastUtil.showToastShort("直播已结束，正在生成回放")
                    } else {
                        ToastUtil.showToastShort("直播已结束")
                    }
                }
            }
            "6" -> {
                playStudyVideo(item)
            }
        }
        if (isStudy) {
            notifyAdapterChanged()
        }
    }

    /**
     * Fills LiveParamInfo from the product and the item, and opens the room through AppUtil.
     */
    private fun gotoLiving(item: CatalogContentBean) {
        val paramInfo = LiveParamInfo()
        paramInfo.prodID = productDetailBean.ID
        paramInfo.prodName = productDetailBean.prodName
        paramInfo.specID = productDetailBean.prodSpecsDetailID
        paramInfo.liveID = item.prodContentID
        paramInfo.liveName = item.prodContentName
        paramInfo.channelID = item.channelID
        AppUtil.startLiveRoom(this.activity!!, paramInfo)
    }

    /**
     * Clears the active video held statically by ProductDetailActivity.
     */
    private fun resetActiveItem() {
        ProductDetailActivity.setActiveVideo(null)
    }
    /**
     * An empty videoID shows a toast. In study mode nothing else happens. Otherwise
     * picture-in-picture is closed first.
     */
    private fun playVideo(item: CatalogContentBean) {
        if (StringUtil.isEmpty(item.videoID)) {
            ToastUtil.showToastShort("文件丢失")
            return
        }
        if (!isStudy) {
            AppUtil.finishPicInPic()
            // A videoID containing "-" is split, and its first two parts go to gotoPolyvLiveback;
            // for example, three parts use only the first two. Any other ID plays in a
            // ProductDetailActivity host.
            if (item.videoID?.contains("-") == true) {
                item.videoID.split("-").run {
                    if (this.isNotEmpty() && this.size > 1) {
                        AppUtil.gotoPolyvLiveback(activity!!,
                                this[0], this[1],
                                item.ID.toString(), item.prodContentID, productDetailBean.ID, productDetailBean.prodSpecsDetailID, productDetailBean.problemStatus, item.prodContentName)
                        // run is inline, so this return leaves playVideo itself and skips the
                        // host's play call.
                        return
                    }
                }
            }
            (this.activity as? ProductDetailActivity)?.run {
                play(item)
            }
        }
    }
    /**
     * A videoID with a dash opens playback with product info taken from the host activity's entity
     * rather than from productDetailBean. Otherwise the study catalog is reached, either by
     * finishing back to it or by starting it.
     */
    private fun playStudyVideo(videoBean: CatalogContentBean) {
        HlsApp.instance.studyFlowChange = true
        videoBean.videoID?.takeIf { it.contains("-") }
                ?.run {
                    videoBean.videoID.split("-").let {
                        if (it.isNotEmpty() && it.size > 1) {
                            val info = (this@ProductContentFragment.activity as? ProductDetailActivity)?.getProdDetailEntity()?.info
                            AppUtil.gotoPolyvLiveback(activity!!,
                                    it[0], it[1], videoBean.ID.toString(), videoBean.prodContentID, info?.ID, info?.prodSpecsDetailID, info?.problemStatus, videoBean.prodContentName)
                            // let and run are inline, so this return leaves playStudyVideo and
                            // skips the study-catalog navigation.
                            return
                        }
                    }
                }
        // With fromStudy set, activities above StudyCatalogActivity are finished and finish is
        // called, and no video info is passed on. Without it, a new StudyCatalogActivity starts
        // with the product, spec and video IDs.
        if (fromStudy) {
            ActivityTask.getInstance().finishUntil(StudyCatalogActivity::class.java)
            finish()
        } else {
            val videoInfo = ProdStudyInfo()
            videoInfo.prodID = productDetailBean.ID
            videoInfo.specID = productDetailBean.prodSpecsDetailID
            videoInfo.videoID = videoBean.videoID
            StudyCatalogActivity.start(activity!!, true, videoInfo)
        }
    }
    /**
     * Only the item's examID is passed to KaoShiIndexActivity.
     */
    private fun showKaoShi(item: CatalogContentBean) {
        KaoShiIndexActivity.start(activity!!, item.examID)
    }

    /**
     * Copies the product and item fields, including the collect and appraise flags, into
     * DocParamInfo before opening the viewer.
     */
    private fun showDoc(item: CatalogContentBean) {
        val paramInfo = DocParamInfo()
        paramInfo.prodID = productDetailBean.ID
        paramInfo.prodName = productDetailBean.prodName
        paramInfo.prodSpecsDetailID = productDetailBean.prodSpecsDetailID
        paramInfo.docID = item.prodContentID
        paramInfo.docName = item.prodContentName
        paramInfo.isCollect = item.isCollect
        paramInfo.isAppraise = item.isAppraise
        DocShowActivity.start(activity!!, paramInfo)
    }

    private fun showPaper(item: CatalogContentBean) {
        // A paper counts as bought when prodBuyStatus is 4 or the item's isBuy is 1. It then gets
        // the product name, collect and appraise flags and isBuy 1. Otherwise only the name and
        // the IDs are set, and the other params keep their defaults.
        if (prodDetailStatus.run { if (this?.prodBuyStatus == 4) true else item.isBuy == 1 }) {
            val params = PaperIndexParams()
            params.paperName = item.prodContentName
            params.paperID = item.paperID
            params.prodID = productDetailBean.ID
            params.prodName = productDetailBean.prodName
            params.prodSpecsDetailID = productDetailBean.prodSpecsDetailID
            params.isCollect = item.isCollect
            params.isAppraise = item.isAppraise
            params.isBuy = 1
            PaperIndexActivity.start(activity!!, params)
        } else {
            val params = PaperIndexParams()
            params.paperName = item.prodContentName
            params.paperID = item.paperID
            params.prodID = productDetailBean.ID
            params.prodSpecsDetailID = productDetailBean.prodSpecsDetailID
            PaperIndexActivity.start(activity!!, params)
        }
    }
    /**
     * On the main thread, "add_collect" and "del_collect" set isCollect to 1 or 0 on every item in
     * content whose prodContentID equals the event's String value. Values that are not Strings, or
     * are empty, are ignored, and the list is not redrawn here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        when(event.key) {
            "add_collect" -> {
                val id = event.value as? String
                id?.run {
                    if (this.isNotEmpty()) {
                        content?.forEach {
                            it.contentList?.forEach {
                                it.content?.forEach {
                                    // Inside the nested lambdas, this is still the id String from
                                    // run, while it names the innermost item.
                                    if (it.prodContentID == this) {
                                        it.isCollect = 1
                                        LogUtil.writeDebug("找到已收藏的东西")
                                    }
                                }
                            }
                        }
                    }
                }
            }
            "del_collect" -> {
                val id = event.value as? String
                id?.run {
                    if (this.isNotEmpty()) {
                        content?.forEach {
                            it.contentList?.forEach {
                                it.content?.forEach {
                                    if (it.prodContentID == this) {
                                        it.isCollect = 0
                                        LogUtil.writeDebug("找到取消收藏的东西")
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else -> {

            }
        }
    }
}
