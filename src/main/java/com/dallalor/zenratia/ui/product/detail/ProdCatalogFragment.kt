/*
 * Shows a product's course catalog in a RecyclerView and decides what happens when an entry is
 * tapped, for both the product detail page and the study page. Entry data comes from a preset
 * `catalogPkgBean` or from a catalog request on the activity-scoped `ProductViewModel`; the
 * LiveData observers registered in `bindEvent` then call `handleData`, which picks a flat,
 * grouped, tabbed or sub-product adapter. Taps go through `clickCatalog` and `openCatalogItem`,
 * which check login, purchase and trial flags before `gotoStudy`, `playVideo`, `showPaper` or
 * `showDow` open another screen. `getSubProdItem` links a tap to the later sub-catalog reply.
 * EventBus traffic updates appraisal and collection flags on entries in place.
 */
package com.dallalor.zenratia.ui.product.detail

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dallalor.core.base.ActivityTask
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.base.BaseFragment
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.ListUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.PagerSlidingCenterTabStrip
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.CatalogBean
import com.dallalor.zenratia.bean.CatalogGroupBean
import com.dallalor.zenratia.bean.PaperExerciseBean
import com.dallalor.zenratia.bean.PaperPaperBean
import com.dallalor.zenratia.bean.ProductDetailBean
import com.dallalor.zenratia.bean.ReqAppraiseBean
import com.dallalor.zenratia.bean.StudyItemBean
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.ui.document.DocShowActivity
import com.dallalor.zenratia.ui.live.VideoLiveActivity
import com.dallalor.zenratia.ui.login.LoginByWechatActivity
import com.dallalor.zenratia.ui.paper.PaperIndexActivity
import com.dallalor.zenratia.ui.paper.PaperMainBean
import com.dallalor.zenratia.ui.paper.main.PaperMainActivity
import com.dallalor.zenratia.ui.study.ProdStudyCatalogActivity
import com.dallalor.zenratia.ui.web.WebStudyActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.PaperViewModel
import com.dallalor.zenratia.viewmodel.ProductViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The host activity must be a `BaseActivity`, because both view models are looked up through it;
 * the cast fails otherwise. `productDetailBean` must be assigned before `initData` runs.
 */
class ProdCatalogFragment : BaseFragment() {
    /**
     * Must be set by whoever creates the fragment. Every click path and event handler reads it,
     * and `initData` uses its status and type to choose which catalog request to send.
     */
    lateinit var productDetailBean: ProductDetailBean

    /**
     * When this is non-null before `initData`, the stored catalog is shown with no network
     * request. Otherwise it is filled by the catalog LiveData observer. The event handler edits
     * the entries inside it in place.
     */
    var catalogPkgBean: CatalogPkgBean? = null
    /**
     * The product entry whose sub-catalog is being fetched. It is set in `clickCatalog` just
     * before the request and cleared by whichever observer handles the reply: the sub-catalog
     * observer on success, or the error observer on failure.
     */
    var getSubProdItem: CatalogBean? = null

    /**
     * Scoped to the activity, so this view model and its LiveData are shared with the activity and
     * with any other fragment that uses the same provider.
     */
    private val productViewModel by lazy {
        ViewModelProvider(activity as BaseActivity).get(ProductViewModel::class.java)
    }
    private val paperViewModel by lazy {
        ViewModelProvider(activity as BaseActivity).get(PaperViewModel::class.java)
    }

    private lateinit var loadPageHolder: LoadPageHolder

    /**
     * Tab-strip header view. It is inflated only for catalogs with two or more content kinds. It
     * is also how `resetActiveItem` tells tabbed layouts from single-list ones, through `psts`
     * being null or not.
     */
    var header: View? = null
    var psts: PagerSlidingCenterTabStrip? = null

    /**
     * Tells which content kind is on screen. `handleData` and `updateTab` set it to true only when
     * video entries are shown.
     */
    var isShowVideo = false
    var isStudy = false

    /**
     * The last studied item. Its `prodContentType` is matched against the tab labels to pick the
     * tab that opens first. `updateStudyItem` requires it to be non-null whenever tabs exist.
     */
    var lastItem: StudyItemBean? = null
    /**
     * Tab labels in display order (videos, papers, documents), each followed by its entry count.
     * The list is reused and cleared on every `handleData` call.
     */
    var tabs: ArrayList<String>? = null
    var fromStudy = false
    /**
     * Product groups shown by `updateProdAdapter`. `clickCatalog` and the sub-catalog observer use
     * them to fold all sibling products, and `gotoStudy` uses them to find the sub product that
     * owns a tapped item.
     */
    var groupProducts: ArrayList<CatalogGroupBean>? = null

    override fun getLayoutResId(): Int {
        return R.layout.fragment_recycler_simple
    }

    override fun initData() {
        super.initData()
        loadPageHolder = LoadPageHolder(requireView().findViewById(R.id.fl_container))
        loadPageHolder.setBackgroundClickEnable(true)
        // With no preset catalog, a product whose status contains the presale marker "预售" shows an
        // empty page with a notice and sends no request. Any other product shows the loading state
        // and asks the view model for its catalog.
        if (catalogPkgBean == null) {
            if (productDetailBean.prodStatus?.contains("预售") == true) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                loadPageHolder.emptyViewText = "此课程预售中..."
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
                var data_prodType = productDetailBean.data_prodType
                // A blank `data_prodType` counts as "package". For example, a null type sends
                // `getPackProdCatalog(prodID, "package", false)`, while "video" goes to
                // `getSingleProdCatalog`.
                if (StringUtil.isEmpty(data_prodType)) data_prodType = "package"
                if ("package" == data_prodType) {
                    productViewModel.getPackProdCatalog(productDetailBean.prodID, data_prodType, false)
                } else {
                    productViewModel.getSingleProdCatalog(productDetailBean.prodID, data_prodType, false)
                }
            }
        } else {
            // A preset catalog is rendered straight away. The catalog observer is never triggered,
            // so no "get_prod_catalog" event is posted in this case.
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            handleData(catalogPkgBean!!)
        }
    }

    override fun bindEvent() {
        super.bindEvent()
        // Error keys are request names. A failed main catalog request leaves an empty page. A
        // failed sub-catalog request falls back to opening the tapped sub product's own detail
        // page, then clears the pending item.
        productViewModel.errorLiveData.observe(this, {
            if ("getPackProdCatalog" == it || "getSingleProdCatalog" == it) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            } else if ("getSubProdCatalog" == it) {
                dismissProgressDialog()
                if (getSubProdItem != null) {
                    ProductDetailActivity.start(activity, getSubProdItem!!.prodID, false)
                    getSubProdItem = null
                }
            }
        })
        // Each catalog reply replaces the stored catalog and rebuilds the list. It then posts
        // "get_prod_catalog" with the product ID so other listeners know the catalog arrived.
        productViewModel.getCatalogPkgBeanLiveData().observe(this, {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            catalogPkgBean = it
            handleData(it)
            EventBus.getDefault().post(EventEntity("get_prod_catalog", productDetailBean.prodID))
        })
        // Handles the paper that `showPaper` requests for users who have not bought it. A reply
        // with code 1 becomes trial parameters holding the exercise IDs: for a whole paper, the
        // question IDs of every section are collected in order. Any other reply, or one with no
        // exercise IDs, only shows an error toast.
        paperViewModel.paperLiveData.observe(this, {
            var paperMainBean: PaperMainBean? = null
            if (it is PaperPaperBean) {
                if (it.code != null && it.code == 1) {
                    paperMainBean = createPaperExpParams()
                    paperMainBean.paperID = it.id
                    val exerciseIDList: ArrayList<String> = arrayListOf()
                    for (question in it.question) {
                        if (question.question?.isNotEmpty() == true) {
                            exerciseIDList.addAll(question.question)
                        }
                    }
                    if (exerciseIDList.isNotEmpty()) {
                        paperMainBean.exerciseIDs = exerciseIDList
                    }
                }
            } else if (it is PaperExerciseBean) {
                if (it.code != null && it.code == 1) {
                    paperMainBean = createPaperExpParams()
                    paperMainBean.paperID = it.id
                    if (it.question?.isNotEmpty() == true) {
                        paperMainBean.exerciseIDs = it.question
                    }
                }
            }
            if (paperMainBean != null && paperMainBean.exerciseIDs?.isNotEmpty() == true) {
                // The product is handed to the paper screen through a static field before `start`
                // is called, so it must be assigned first.
                PaperMainActivity.sProdDetail = productDetailBean
                PaperMainActivity.start(activity, paperMainBean, null)
            } else {
                ToastUtil.showToastShort("数据异常")
            }
        })
        // The sub-catalog reply arrives with every group folded. It is attached to the pending
        // product entry, then every product in `groupProducts` is folded and only the pending one
        // is expanded. Finally the list is refreshed and the pending item is cleared.
        productViewModel.subProdCatalogLiveData.observe(this) {
            dismissProgressDialog()
            for (item in it) {
                item.isFold = true
            }
            getSubProdItem?.subCatalogList = it
            groupProducts?.let { groups ->
                for (group: CatalogGroupBean in groups) {
                    val list1 = group.list ?: continue
                    for (bean: CatalogBean in list1) {
                        bean.isFold = true
                    }
                }
            }
            getSubProdItem?.isFold = false
            notifyAdapterChanged()
            getSubProdItem = null
        }
    }

    /**
     * Builds the parameters for a trial practice run. `experience` is 1 and the study type is the
     * practice label; the caller fills in the paper and exercise IDs.
     */
    private fun createPaperExpParams(): PaperMainBean {
        val paperMainBean = PaperMainBean()
        paperMainBean.prodID = productDetailBean.prodID
        paperMainBean.course = productDetailBean.course
        paperMainBean.studyType = "练习"
        paperMainBean.experience = 1
        return paperMainBean
    }

    /**
     * A catalog with `groupCount` below 2 is shown as one list. The first non-empty source is
     * used, in this order: `datas`, `documents`, `papers`, `videos`, then `products`. With two or
     * more groups, a tab strip is built with one tab per non-empty kind. For example, if `datas`
     * and `documents` are empty but `papers` has one group, the papers are shown and `isShowVideo`
     * stays false.
     */
    private fun handleData(it: CatalogPkgBean) {
        if (it.groupCount < 2) {
            var groupList: ArrayList<CatalogGroupBean>? = it.datas
            if (ListUtil.isEmpty(groupList)) {
                groupList = it.documents
                isShowVideo = false
            }
            if (ListUtil.isEmpty(groupList)) {
                groupList = it.papers
                isShowVideo = false
            }
            if (ListUtil.isEmpty(groupList)) {
                groupList = it.videos
                if (groupList?.isNotEmpty() == true) isShowVideo = true
            }
            if (ListUtil.isEmpty(groupList)) {
                groupList = it.products
                isShowVideo = false
                // Products go to the sub-product adapter without a header. If every source is
                // empty, no adapter is set and the list stays blank.
                if (groupList?.isNotEmpty() == true) updateProdAdapter(groupList, false)
            } else {
                // A single-kind catalog of a video product is always treated as video, even when
                // its entries came from `datas`.
                if (productDetailBean.data_prodType == "video") isShowVideo = true
                updateAdapter(groupList, false)
            }
        } else {
            // The parent is passed only to supply layout params; passing `false` keeps the header
            // detached so an adapter can add it later.
            val headerView = layoutInflater.inflate(
                R.layout.catalog_tabs,
                view?.findViewById<ViewGroup>(R.id.recycler_view),
                false
            )
            header = headerView
            psts = headerView.findViewById(com.dallalor.core.R.id.psts)
            // A tab index is mapped to its label, and `updateTab` picks the content kind by
            // searching that label for a keyword.
            psts!!.setOnTabChangedListener {
                updateTab(tabs!![it])
                true
            }
            if (tabs == null) {
                tabs = arrayListOf()
            } else {
                tabs!!.clear()
            }
            if (it.videos?.isNotEmpty() == true) {
                var sum = 0
                // Adds up the entry counts of all video groups. Two groups with 3 and 4 entries
                // give the label "视频(7)". The papers and documents labels below are built the same
                // way.
                it.videos?.map { sum += it.list.size }
                tabs!!.add("视频($sum)")
            }
            if (it.papers?.isNotEmpty() == true) {
                var sum = 0
                it.papers?.map { sum += it.list.size }
                tabs!!.add("试卷($sum)")
            }
            if (it.documents?.isNotEmpty() == true) {
                var sum = 0
                it.documents?.map { sum += it.list.size }
                tabs!!.add("资料($sum)")
            }
            psts!!.setTabs(tabs)
            // With no last study item, the first tab opens. Otherwise the first label containing
            // the item's content type is selected. For example, "试卷" matches "试卷(5)" at index 1,
            // so the strip moves there. If nothing matches, the first tab is used.
            if (lastItem == null) {
                updateTab(tabs!![0])
            } else {
                var index = -1
                val target: String = lastItem!!.prodContentType!!
                for (i in 0..tabs!!.size - 1) {
                    if (tabs!![i].contains(target)) {
                        index = i
                        break
                    }
                }
                if (index >= 0) {
                    psts!!.currentPosition = index
                    psts!!.updateState()
                    // The bare content type is passed instead of the label; this still works
                    // because `updateTab` only checks whether its argument contains a keyword.
                    updateTab(target)
                } else {
                    updateTab(tabs!![0])
                }
            }
        }
    }

    /**
     * Swaps the list to the chosen content kind, then posts "prod_catalog_tab_select" with the
     * product ID. If the argument matches no keyword, the group list stays null and the adapter is
     * left as it was.
     */
    private fun updateTab(tab: String) {
        var groupList: ArrayList<CatalogGroupBean>? = null
        val adapter = requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter
        (adapter as? BaseQuickAdapter<*, *>)?.removeAllHeaderView()
        if (tab.contains("视频")) {
            groupList = catalogPkgBean?.videos
            isShowVideo = true
        } else if (tab.contains("试卷")) {
            groupList = catalogPkgBean?.papers
            isShowVideo = false
        } else if (tab.contains("资料")) {
            groupList = catalogPkgBean?.documents
            isShowVideo = false
        }
        updateAdapter(groupList, true)
        EventBus.getDefault().post(EventEntity("prod_catalog_tab_select", productDetailBean.prodID))
    }

    /**
     * Two or more groups, or a single group with a real name, use the collapsible group adapter.
     * Otherwise only the first group's entries are shown flat. For example, one group named "未分类"
     * gives `groupCount` 1 and a flat list, while one group named "Chapter 1" gives 2.
     */
    private fun updateAdapter(groupList: ArrayList<CatalogGroupBean>?, addHeader: Boolean) {
        if (groupList != null) {
            val groupCount = if (groupList.size == 1) {
                val groupName: String? = groupList[0].groupName
                if (TextUtils.isEmpty(groupName) || groupName == "未分类") 1 else 2
            } else if (groupList.size <= 1) {
                1
            } else {
                2
            }
            if (groupCount > 1) {
                // `false` marks these groups as ordinary content rather than products. Entry taps
                // inside the groups go back to `clickCatalog`, and tapping a group header toggles
                // its fold.
                val adapter = CatalogGroupAdapter(productDetailBean, false, ::clickCatalog, isStudy)
                adapter.data = groupList
                adapter.setOnItemClickListener { _, _, position ->
                    clickGroup(adapter.getItem(position))
                }
                // `header` must be non-null when `addHeader` is true; only the tabbed path passes
                // true, and it builds the header beforehand.
                if (addHeader) adapter.addHeaderView(header!!)
                requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
            } else {
                val adapter = CatalogAdapter(productDetailBean, isStudy)
                adapter.data = groupList[0].list
                adapter.setOnItemClickListener { _, _, position ->
                    clickCatalog(adapter.getItem(position))
                }
                if (addHeader) adapter.addHeaderView(header!!)
                requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
            }
        }
    }

    /**
     * Works like `updateAdapter` but for product entries. It also records the groups in
     * `groupProducts` for folding and lookup. The flat case uses `SubProdAdapter` and never adds
     * the header.
     */
    private fun updateProdAdapter(groupList: ArrayList<CatalogGroupBean>?, addHeader: Boolean) {
        if (groupList != null) {
            val groupCount = if (groupList.size == 1) {
                val groupName: String? = groupList[0].groupName
                if (TextUtils.isEmpty(groupName) || groupName == "未分类") 1 else 2
            } else if (groupList.size <= 1) {
                1
            } else {
                2
            }
            groupProducts = groupList
            if (groupCount > 1) {
                val adapter = CatalogGroupAdapter(productDetailBean, true, ::clickCatalog, isStudy)
                adapter.data = groupList
                adapter.setOnItemClickListener { _, _, position ->
                    clickGroup(adapter.getItem(position))
                }
                if (addHeader) adapter.addHeaderView(header!!)
                requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
            } else {
                val adapter = SubProdAdapter(productDetailBean, ::clickCatalog)
                adapter.data = groupList[0].list
                adapter.setOnItemClickListener { _, _, position ->
                    clickCatalog(adapter.getItem(position))
                }
                requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
            }
        }
    }

    /**
     * Called from outside after the last study item changes. With tabs, it reselects the tab that
     * matches `lastItem`'s content type, falling back to the first tab. It refreshes the list
     * either way. `lastItem` must be non-null whenever tabs exist.
     */
    fun updateStudyItem() {
        if (tabs?.isNotEmpty() == true) {
            var index = -1
            val target: String = lastItem!!.prodContentType!!
            for (i in 0..tabs!!.size - 1) {
                if (tabs!![i].contains(target)) {
                    index = i
                    break
                }
            }
            if (index >= 0) {
                if (psts != null) psts!!.currentPosition = index
                if (psts != null) psts!!.updateState()
                updateTab(target)
            } else {
                updateTab(tabs!![0])
            }
        }
        notifyAdapterChanged()
    }

    /**
     * Redraws every row, because fold state and the static active-item markers are read during
     * binding.
     */
    fun notifyAdapterChanged() {
        val adapter = requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter
        adapter?.notifyDataSetChanged()
    }

    private fun clickGroup(bean: CatalogGroupBean) {
        bean.isFold = !bean.isFold;
        notifyAdapterChanged()
    }

    /**
     * Any pending auto-play of the next video in the study activity is cancelled first. Product
     * entries are handled here; every other entry goes to `openCatalogItem`.
     */
    private fun clickCatalog(bean: CatalogBean) {
        if (activity is ProdStudyCatalogActivity) {
            val activity: ProdStudyCatalogActivity = activity as ProdStudyCatalogActivity
            activity.mHandler?.removeMessages(ProdStudyCatalogActivity.WHAT_AUTO_PLAY_NEXT)
        }
        if (bean.type == "产品") {
            // One-on-one products always open their own detail page. Other products load their
            // sub-catalog on first tap: a presale product opens its detail page instead, and
            // offline users only get a toast.
            if (bean.prodType == "1对1课程") {
                ProductDetailActivity.start(activity, bean.prodID)
            } else if (ListUtil.isEmpty(bean.subCatalogList)) {
                if (bean.prodStatus?.contains("预售") == true) {
                    ProductDetailActivity.start(activity, bean.prodID, false)
                } else if (NetworkUtil.isNetworkAvailable()) {
                    showProgressDialog(false)
                    getSubProdItem = bean
                    productViewModel.getSubProdCatalog(bean.prodID, bean.prodType)
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            } else {
                // The fold state is read before everything is folded. Tapping an expanded product
                // (`isFold` false) ends with all products folded, while tapping a folded one
                // expands only that one.
                val isFold = bean.isFold
                groupProducts?.let { groups ->
                    for (group: CatalogGroupBean in groups) {
                        val list1 = group.list ?: continue
                        for (subBean: CatalogBean in list1) {
                            subBean.isFold = true
                        }
                    }
                }
                bean.isFold = !isFold
                notifyAdapterChanged()
            }
        } else {
            openCatalogItem(bean)
        }
    }

    /**
     * Access rules, checked in this order. A free product lets visitors who are not logged in
     * preview an entry; a logged-in user must have joined it first. For a paid product, entries
     * with `allowExp == 1` can be tried, except live videos, which need login and purchase. Any
     * other entry needs login and then a purchase of the product or the entry, unless a group sale
     * is still forming (status 3).
     */
    private fun openCatalogItem(bean: CatalogBean) {
        if (productDetailBean.prodFlag == "免费") {
            if (loginState) {
                if (productDetailBean.myIsBuy == 1) {
                    gotoStudy(bean)
                } else {
                    ToastUtil.showToastShort("请先加入学习哦!")
                }
            } else {
                // Visitors who are not logged in open the entry directly. Live videos do nothing
                // here.
                when (bean.type) {
                    "视频" ->
                        if (bean.isLive != 1) playVideo(bean)
                    "试卷" ->
                        showPaper(bean)
                    "资料" ->
                        showDow(bean)
                }
                notifyAdapterChanged()
            }
            return
        }
        if (bean.allowExp == 1) {
            when (bean.type) {
                "视频" -> {
                    if (bean.isLive == 1) {
                        if (!loginState) {
                            LoginByWechatActivity.start(activity)
                            return
                        }
                        if (bean.isBuy == "1") {
                            gotoStudy(bean)
                        } else {
                            BuySelectDialog(activity, productDetailBean, bean).show()
                            return
                        }
                    } else {
                        if (isStudy) gotoStudy(bean) else playVideo(bean)
                    }
                    // In study mode the tapped entry becomes the highlighted active video, and the
                    // other markers are cleared if there are no tabs.
                    if (isStudy) {
                        resetActiveItem()
                        CatalogAdapter.activeVideo = bean
                    }
                }
                "试卷" -> {
                    if (isStudy) {
                        resetActiveItem()
                        CatalogAdapter.activePaper = bean
                    }
                    showPaper(bean)
                }
                "资料" -> {
                    if (isStudy) {
                        resetActiveItem()
                        CatalogAdapter.activeDoc = bean
                    }
                    showDow(bean)
                }
            }
        } else {
            if (!loginState) {
                LoginByWechatActivity.start(activity)
                return
            }
            if (productDetailBean.myIsBuy == 1) {
                gotoStudy(bean)
            } else {
                if (productDetailBean.groupSaleSetting?.status == 3) {
                    ToastUtil.showToastShort("还未成团，分享给好友，可增加成团的速度和概率哦~")
                } else {
                    if ("1" == bean.isBuy) {
                        gotoStudy(bean)
                    } else {
                        BuySelectDialog(activity, productDetailBean, bean).show()
                    }
                    // This return skips the final refresh after a purchase dialog or study launch.
                    // It does not apply in the group-sale case, which still refreshes after its
                    // toast.
                    return
                }
            }
        }
        notifyAdapterChanged()
    }

    private fun gotoLiving(it: CatalogBean) {
        VideoLiveActivity.start(activity, it, productDetailBean)
    }

    /**
     * An entry with no `videoIDV2` only shows a toast. Outside study mode, any picture-in-picture
     * window is closed and the video plays in the detail activity. In study mode nothing happens
     * here.
     */
    private fun playVideo(it: CatalogBean) {
        if (StringUtil.isEmpty(it.videoIDV2)) {
            ToastUtil.showToastShort("文件丢失")
            return
        }
        if (!isStudy) {
            AppUtil.finishPicInPic()
            if (activity is ProductDetailActivity) (activity as ProductDetailActivity).play(it)
        }
    }

    /**
     * Marks the entry as the active video. It then hands the study activity a `StudyItemBean`
     * built from it and asks that activity to prepare playback, which only happens when the host
     * is `ProdStudyCatalogActivity`.
     */
    fun startPlay(bean: CatalogBean) {
        resetActiveItem()
        val item: StudyItemBean = StudyItemBean.fromCatalog(bean)
        CatalogAdapter.activeVideo = bean
        if (activity is ProdStudyCatalogActivity) (activity as ProdStudyCatalogActivity).lastItem = item
        if (activity is ProdStudyCatalogActivity) (activity as ProdStudyCatalogActivity).prePlayVideo()
        notifyAdapterChanged()
    }

    private fun gotoStudy(it: CatalogBean) {
        // A product with an external link always opens it in a web page, whatever entry was
        // tapped, and returns without refreshing the list.
        if (productDetailBean.outLink?.isNotEmpty() == true) {
            WebStudyActivity.showActivity(
                activity,
                productDetailBean.outLink,
                productDetailBean.prodID,
                true
            )
            return
        } else {
            when (it.type) {
                "视频" -> {
                    // Live entries play in place in study mode. Elsewhere they open the live room
                    // while live, or when the start is less than five minutes (300000 ms) away.
                    // The difference is negative once the start time has passed, so late entries
                    // also open the room.
                    if (it.isLive == 1) {
                        if (isStudy) {
                            AppUtil.finishPicInPic()
                            startPlay(it)
                        } else if (it.livingStatus == "直播中") {
                            gotoLiving(it)
                        } else if (it.livingStatus == "未开始") {
                            val current = System.currentTimeMillis()
                            val start = TimeUtil.date2TimeStamp(
                                it.beginTime,
                                "yyyy-MM-dd HH:mm:ss"
                            )
                            val startTime = start - current
                            if (startTime < 5 * 60 * 1000) {
                                gotoLiving(it)
                            }
                        }
                    } else {
                        if (isStudy) {
                            AppUtil.finishPicInPic()
                            startPlay(it)
                        } else {
                            val item: StudyItemBean = StudyItemBean.fromCatalog(it)
                            // Opened from the study page: the update is posted, every screen above
                            // the study activity is closed, and so is this one, which returns the
                            // user there.
                            if (fromStudy) {
                                EventBus.getDefault().post(EventEntity("study_item_update", item))
                                ActivityTask.getInstance()
                                    .finishUntil(ProdStudyCatalogActivity::class.java)
                                finish()
                            } else if (groupProducts?.isNotEmpty() == true) {
                                // find the sub product whose catalog contains the clicked item
                                var subBean: CatalogBean? = null
                                // Finds the sub product whose loaded sub-catalog holds this exact
                                // entry object (compared by reference, `===`), stopping at the
                                // first match.
                                for (group: CatalogGroupBean in groupProducts!!) {
                                    if (group.list?.isNotEmpty() == true) {
                                        for (subBean1: CatalogBean in group.list) {
                                            if (subBean1.subCatalogList?.isNotEmpty() == true) {
                                                for (subBean2: CatalogGroupBean in subBean1.subCatalogList) {
                                                    if (subBean2.list?.isNotEmpty() == true) {
                                                        for (subBean3: CatalogBean in subBean2.list) {
                                                            if (subBean3 === it) {
                                                                subBean = subBean1
                                                                break
                                                            }
                                                        }
                                                    }
                                                    if (subBean != null) break
                                                }
                                            }
                                            if (subBean != null) break
                                        }
                                    }
                                    if (subBean != null) break
                                }
                                // A second full pass with no early exit. It sets `subBean` to the
                                // last sub product holding the entry, so if the entry appears more
                                // than once the later owner wins.
                                groupProducts?.let { groups ->
                                    for (group: CatalogGroupBean in groups) {
                                        val list1 = group.list ?: continue
                                        for (subBean1: CatalogBean in list1) {
                                            val list2 = subBean1.subCatalogList ?: continue
                                            for (subBean2: CatalogGroupBean in list2) {
                                                val list3 = subBean2.list ?: continue
                                                for (subBean3: CatalogBean in list3) {
                                                    if (subBean3 === it) subBean = subBean1
                                                }
                                            }
                                        }
                                    }
                                }

                                // The sub product is opened in the study page as already bought,
                                // with only its ID, type and name filled in. The static
                                // `getProdDetail` flag is set right after the launch call. If no
                                // owner is found, nothing opens.
                                if (subBean != null) {
                                    val prodDetailBean = ProductDetailBean()
                                    prodDetailBean.prodID = subBean.prodID
                                    prodDetailBean.prodType = subBean.prodType
                                    prodDetailBean.prodName = subBean.prodName
                                    prodDetailBean.isBuy = 1
                                    prodDetailBean.myIsBuy = prodDetailBean.isBuy
                                    ProdStudyCatalogActivity.start(
                                        activity,
                                        true,
                                        prodDetailBean,
                                        null,
                                        item
                                    )
                                    ProdStudyCatalogActivity.getProdDetail = true
                                }
                            } else {
                                // A single product opens the study page with its own details and
                                // the catalog already loaded, starting at the tapped item.
                                ProdStudyCatalogActivity.start(
                                    activity,
                                    true,
                                    productDetailBean,
                                    catalogPkgBean,
                                    item
                                )
                            }
                        }
                    }
                }
                "试卷" -> {
                    if (isStudy) {
                        resetActiveItem()
                        CatalogAdapter.activePaper = it
                    }
                    showPaper(it)
                }
                "资料" -> {
                    if (isStudy) {
                        resetActiveItem()
                        CatalogAdapter.activeDoc = it
                    }
                    showDow(it)
                }
            }
        }
        // Outside study mode nothing here reads the active markers, so the list is refreshed only
        // in study mode.
        if (isStudy) notifyAdapterChanged()
    }

    /**
     * The active markers are static on `CatalogAdapter` and are shared by every instance. They are
     * cleared only when there is no tab strip, so in tabbed layouts each kind keeps its own
     * marker.
     */
    private fun resetActiveItem() {
        if (psts == null) {
            CatalogAdapter.activeVideo = null
            CatalogAdapter.activePaper = null
            CatalogAdapter.activeDoc = null
        }
    }

    /**
     * Pauses video in the study activity so it does not keep playing behind the document screen.
     */
    private fun showDow(item: CatalogBean) {
        if (activity is ProdStudyCatalogActivity) {
            (activity as ProdStudyCatalogActivity).pauseVideo()
        }
        DocShowActivity.start(activity, productDetailBean.prodID, item)
    }

    private fun showPaper(item: CatalogBean) {
        if (activity is ProdStudyCatalogActivity) {
            (activity as ProdStudyCatalogActivity).pauseVideo()
        }
        // A buyer of the product, or of the entry itself, opens the full paper index, and the
        // entry is marked as bought. Everyone else triggers a paper request, whose reply the
        // `paperLiveData` observer turns into a trial run.
        if (productDetailBean.myIsBuy == 1 || item.isBuy == "1") {
            item.isBuy = "1"
            PaperIndexActivity.start(
                activity,
                productDetailBean,
                item
            )
        } else {
            paperViewModel.getPaper(productDetailBean.prodID, item.paperID)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        // Events are ignored unless they name this fragment's product ID. Only the first matching
        // entry is updated, and the list is not refreshed here.
        when (event.key) {
            "appraise_success" -> {
                val appraise: ReqAppraiseBean = event.value as ReqAppraiseBean
                if (productDetailBean.prodID == appraise.prodID) {
                    // Package catalogs, or ones with a blank type, keep entries in separate
                    // per-kind lists, so only the list for the target kind is searched. The paper
                    // and document cases dereference their lists without a null check.
                    if ("package" == productDetailBean.data_prodType || StringUtil.isEmpty(productDetailBean.data_prodType)) {
                        when (appraise.targetType) {
                            "视频" -> {
                                val videos = catalogPkgBean?.videos
                                if (videos?.isNotEmpty() == true) {
                                    var find = false
                                    for (videoBean in catalogPkgBean!!.videos!!) {
                                        for (catalogBean in videoBean.list) {
                                            if (catalogBean.videoID == appraise.targetID) {
                                                find = true
                                                catalogBean.isAppraise = 1
                                                break
                                            }
                                        }
                                        if (find) break
                                    }
                                }
                            }
                            "试卷" -> {
                                var find = false
                                for (paperBean in catalogPkgBean!!.papers!!) {
                                    for (catalogBean in paperBean.list) {
                                        if (catalogBean.paperID == appraise.targetID) {
                                            find = true
                                            catalogBean.isAppraise = 1
                                            break
                                        }
                                    }
                                    if (find) break
                                }
                            }
                            "资料" -> {
                                var find = false
                                for (docBean in catalogPkgBean!!.documents!!) {
                                    for (catalogBean in docBean.list) {
                                        if (catalogBean.docID == appraise.targetID) {
                                            find = true
                                            catalogBean.isAppraise = 1
                                            break
                                        }
                                    }
                                    if (find) break
                                }
                            }
                        }
                    } else {
                        val datas = catalogPkgBean?.datas
                        if (datas?.isNotEmpty() == true) {
                            var find = false
                            for (upBean in catalogPkgBean!!.datas!!) {
                                for (catalogBean in upBean.list) {
                                    // Mixed `datas` lists hold every kind. An entry is compared by
                                    // the ID field for its kind only when its type equals the
                                    // target type; otherwise its ID counts as "". For example, a
                                    // video entry with `videoID` "v1" matches a video appraisal
                                    // whose target is "v1", but never a paper appraisal.
                                    val id = if (catalogBean.type == appraise.targetType) {
                                        when (appraise.targetType) {
                                            "视频" -> catalogBean.videoID
                                            "试卷" -> catalogBean.paperID
                                            "资料" -> catalogBean.docID
                                            else -> ""
                                        }
                                    } else ""
                                    if (id == appraise.targetID) {
                                        find = true
                                        catalogBean.isAppraise = 1
                                        break
                                    }
                                }
                                if (find) break
                            }
                        }
                    }
                }
            }
            "collect_pro_content", "del_collect_pro_content" -> {
                // The event value must be a string map with `prodID`, `collectItemID` and
                // `collectItemType` keys. An add event sets `isCollection` to 1 and a delete event
                // sets it to 0, on the first entry whose ID matches.
                val collect: HashMap<String, String> = event.value as HashMap<String, String>
                if (productDetailBean.prodID == collect["prodID"]) {
                    val itemID = collect["collectItemID"]
                    val itemType = collect["collectItemType"]
                    if ("package" == productDetailBean.data_prodType || StringUtil.isEmpty(productDetailBean.data_prodType)) {
                        when (itemType) {
                            "视频" -> {
                                val videos = catalogPkgBean?.videos
                                if (videos?.isNotEmpty() == true) {
                                    var find = false
                                    for (videoBean in catalogPkgBean!!.videos!!) {
                                        for (catalogBean in videoBean.list) {
                                            if (catalogBean.videoID != itemID) continue
                                            if ("del_collect_pro_content" == event.key) {
                                                catalogBean.isCollection = 0
                                            } else {
                                                catalogBean.isCollection = 1
                                            }
                                            find = true
                                            break
                                        }
                                        if (find) break
                                    }
                                }
                            }
                            "试卷" -> {
                                val papers = catalogPkgBean?.papers
                                if (papers?.isNotEmpty() == true) {
                                    var find = false
                                    for (paperBean in catalogPkgBean!!.papers!!) {
                                        for (catalogBean in paperBean.list) {
                                            if (catalogBean.paperID != itemID) continue
                                            if ("del_collect_pro_content" == event.key) {
                                                catalogBean.isCollection = 0
                                            } else {
                                                catalogBean.isCollection = 1
                                            }
                                            find = true
                                            break
                                        }
                                        if (find) break
                                    }
                                }
                            }
                            "资料" -> {
                                val documents = catalogPkgBean?.documents
                                if (documents?.isNotEmpty() == true) {
                                    var find = false
                                    for (upBean in catalogPkgBean!!.documents!!) {
                                        for (catalogBean in upBean.list) {
                                            if (catalogBean.docID != itemID) continue
                                            if ("del_collect_pro_content" == event.key) {
                                                catalogBean.isCollection = 0
                                            } else {
                                                catalogBean.isCollection = 1
                                            }
                                            find = true
                                            break
                                        }
                                        if (find) break
                                    }
                                }
                            }
                        }
                    } else {
                        val datas = catalogPkgBean?.datas
                        if (datas?.isNotEmpty() == true) {
                            var find = false
                            for (upBean in catalogPkgBean!!.datas!!) {
                                for (catalogBean in upBean.list) {
                                    // A null item type gives every entry an ID of "", so the match
                                    // depends only on whether `itemID` is also "".
                                    val id = if (catalogBean.type == itemType && itemType != null) {
                                        when (itemType) {
                                            "视频" -> catalogBean.videoID
                                            "试卷" -> catalogBean.paperID
                                            "资料" -> catalogBean.docID
                                            else -> ""
                                        }
                                    } else ""
                                    if (id != itemID) continue
                                    if ("del_collect_pro_content" == event.key) {
                                        catalogBean.isCollection = 0
                                    } else {
                                        catalogBean.isCollection = 1
                                    }
                                    find = true
                                    break
                                }
                                if (find) break
                            }
                        }
                    }
                }
            }
        }
    }
}
