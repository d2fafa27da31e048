/*
 * Shows a paged product grid with category tabs, sort buttons and a subject filter popup, all
 * driving one shared request object. Each list load goes through reqData, which fills reqBean from
 * the selected tab, sort and subjects. It may first fill the grid from a cached first page, then
 * asks ProductsViewModel for the page. Results come back through prodsLiveData, whose observer
 * replaces or appends items depending on the isRefresh field set by the latest request.
 * courseAdapter is lateinit and set in initData, so bindEvent must run after initData.
 */
package com.dallalor.zenratia.ui.product

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dallalor.core.base.BaseActivity
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.KeyBoardUtil
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseFragment
import com.dallalor.zenratia.bean.DataBean
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.entity.DataEntity
import com.dallalor.zenratia.entity.ProdIntroEntity
import com.dallalor.zenratia.entity.req.ReqProdsBean
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.ui.common.DataItemSelectAdapter
import com.dallalor.zenratia.ui.main.HomeAreaSelectActivity
import com.dallalor.zenratia.ui.product.detail.ProductDetailActivity
import com.dallalor.zenratia.ui.product.search.SearchProdActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.JsonParse
import com.dallalor.zenratia.util.SPNetDataUtil
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.ProductsViewModel
import kotlinx.android.synthetic.main.fragment_prod_center.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProdCenterFragment : AppBaseFragment() {

    /**
     * Keyed to the host activity, so fragments in that activity share one ViewModel and its
     * LiveData; the activity must be a BaseActivity or the cast throws.
     */
    private val productsViewModel by lazy {
        ViewModelProvider(activity as BaseActivity).get(ProductsViewModel::class.java)
    }

    //课程类别
    var prodCatalogueList: ArrayList<DataBean>? = null
    /**
     * Set true before each getProdCenterTab call; the tab observer only rebuilds tabs while it is
     * true, and nothing here sets it back to false.
     */
    var isGetProdCatalogue = false
    /**
     * Tabs currently shown; while null or empty, reqData and selectSortType return without doing
     * anything.
     */
    var tabDatas: ArrayList<DataBean>? = null
    /**
     * Tab titles handed to the strip, in the same order as tabDatas, so a tab position indexes
     * both.
     */
    private val prodTypes = ArrayList<String>()
    var tabIndex = 0
    /**
     * Mode of the latest request, read by both observers to choose replace or append and which
     * finish call ends the spinner.
     */
    private var isRefresh = true
    /**
     * One mutable request reused for every load: reqData overwrites page, categoryID, listRule and
     * subjectIDs each time, while keyword, project and district persist until changed.
     */
    var reqBean = ReqProdsBean()

    var mAdapter: ProductGridAdapter? = null
    private lateinit var loadPageHolder: LoadPageHolder
    /**
     * Tab asked for from outside before or after setup; -1 means none, and changeTab consumes it
     * and resets it to -1.
     */
    var index = -1


    /**
     * Pages loaded so far; 0 means the last refresh returned nothing, so load more falls back to a
     * refresh.
     */
    private var currentPage = 0
    var sortType = "1" // 默认1;2热门;3上新;4价格升序;5价格降序
    private var noMore = false
    /**
     * Cache key from the latest qualifying refresh in reqData; the list observer writes the first
     * page under it.
     */
    var spKey = ""

    /**
     * Page size 20 matches the "fewer than 20" no-more check applied to cached lists in reqData.
     */
    override fun initData() {
        reqBean.size = 20
        reqBean.page = 1

        // With hideTitle the tabs come from loadLocalProdCenterTab, the header, tab strip and sort
        // bar are hidden, and no initial request is made below.
        if (hideTitle) {
            productsViewModel.loadLocalProdCenterTab()
            ll_product_title.visibility = View.GONE
            status_space_view.visibility = View.GONE
            psts.visibility = View.GONE
            view_psts_divider.visibility = View.GONE
            ll_sort_container.visibility = View.GONE
        } else {
            status_space_view.visibility = View.VISIBLE
            ll_product_title.visibility = View.VISIBLE
            psts.visibility = View.VISIBLE
            view_psts_divider.visibility = View.VISIBLE
            ll_sort_container.visibility = View.VISIBLE
        }

        // If the ViewModel has no tabs yet, fetch them; the flag lets the tab observer apply them
        // and start the first load.
        prodCatalogueList = productsViewModel.prodCenterTabLiveData.value

        if (prodCatalogueList.isNullOrEmpty()) {
            isGetProdCatalogue = true
            productsViewModel.getProdCenterTab()
        }
        // Must run before any request so reqBean carries the current project and district.
        updateExamAreaView()

        initTabStrip()

        // Load more stays off until a non-empty result arrives or a cached list is shown.
        refresh_layout.setEnableRefresh(true)
        refresh_layout.setEnableLoadMore(false)

        mAdapter = ProductGridAdapter()

        setLayoutManager()
        recycler_view.adapter = mAdapter

        loadPageHolder = LoadPageHolder(fl_content_container)
        loadPageHolder.setBackgroundClickEnable(true)

        // isInit = true lets a fresh cache skip the network on first display; a pending index goes
        // through changeTab instead.
        if (!hideTitle) {
            if (index >= 0) {
                changeTab()
            } else {
                reqData(true, true)
            }
        }

        courseAdapter = DataItemSelectAdapter()
        courseAdapter.data = courseDatas
        recycler_view_course.adapter = courseAdapter

        setCourseNumber()

    }

    override fun bindEvent() {
        super.bindEvent()

        fragment_root.setOnClickListener(this)
        tv_area.setOnClickListener(this)
        tv_search.setOnClickListener(this)
        tv_sort_hot.setOnClickListener(this)
        tv_sort_new.setOnClickListener(this)
        ll_sort_price_down.setOnClickListener(this)
        ll_sort_price_up.setOnClickListener(this)
        ll_title_course.setOnClickListener(this)
        ll_course_type.setOnClickListener(this)
        tv_course_sure.setOnClickListener(this)
        tv_course_reset.setOnClickListener(this)


        // Without tabs or network a list request is pointless, so the refresh retries the tab
        // fetch if needed and only ends the spinner.
        refresh_layout.setOnRefreshListener {
            if (tabDatas.isNullOrEmpty() || !NetworkUtil.isNetworkAvailable()) {
                if (prodCatalogueList.isNullOrEmpty()) {
                    isGetProdCatalogue = true
                    productsViewModel.getProdCenterTab()
                }
                delayFinishRefresh(refresh_layout)
            } else {
                pullRefresh()
            }
        }

        // currentPage 0 means nothing was loaded, so page 1 is requested again as a refresh.
        refresh_layout.setOnLoadMoreListener {
            if (currentPage > 0) {
                reqData(false)
            } else {
                reqData(true)
            }
        }
        if (hideTitle) {
            recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    KeyBoardUtil.hideKeyBoard(activity)
                }
            })
        }
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            gotoProdDetail(position)
        }

        // The error page only replaces an empty list, so a failed load more keeps the items
        // already shown.
        productsViewModel.errorLiveData.observe(this) { bean ->
            when (bean.type) {
                "getProdCenterTab" -> {
                }
                "getProductList" -> {
                    if (mAdapter?.data?.isEmpty() == true) {
                        showEmptyOrError(loadPageHolder, bean)
                    }
                    if (isRefresh) {
                        refresh_layout.finishRefresh()
                    } else {
                        refresh_layout.finishLoadMore()
                    }
                }
                "getProdCenterFilterCourse" -> dismissProgressDialog()
            }
        }
        // entity.type is compared with the category of the request in reqBean, which drops late
        // responses for a tab the user has left.
        productsViewModel.prodsLiveData.observe(this, { entity ->
            var categoryID = reqBean.categoryID

            if (entity.type != categoryID) {
                LogUtil.writeDebug("数据不匹配")
                return@observe
            }
            LogUtil.writeDebug("数据是匹配的")
            // A page-1 response replaces the list even in load-more mode, so it never appends to
            // itself.
            if (isRefresh || entity.currentPage == 1) {
                mAdapter?.data = entity.data
                if (!hideTitle) {
                    // Only unfiltered first pages in the default sort are cached, because a
                    // filtered or sorted result stored under the unfiltered key would later show
                    // as the default list. An empty first page removes the key instead of storing
                    // an empty list.
                    if (courseIDs.isEmpty() && sortType == "1") {//只有在不筛选的时候才缓存数据
                        var jsonString = NetPkgUtil.gson.toJson(entity.data)
                        if (spKey.isNotEmpty()) {
                            if (!entity?.data.isNullOrEmpty()) {
                                SPNetDataUtil.saveString(spKey, jsonString)
                                SPNetDataUtil.saveLong(
                                        "prod_center_time_cache_data",
                                        AppUtil.getServerTime()
                                )
                            } else {
                                SPNetDataUtil.removeKey(spKey)
                            }
                        }
                    }
                }
            } else {
                mAdapter?.addData(entity.data)
            }
            // Example: a refresh with items sets 1, a later load more with items makes it 2, and
            // an empty load more leaves it unchanged.
            if (isRefresh) {
                currentPage = if (!entity?.data.isNullOrEmpty()) 1 else 0
            } else {
                if (!entity?.data.isNullOrEmpty()) {
                    currentPage++
                }
            }
            refresh_layout.finishRefresh()
            refresh_layout.finishLoadMore()
            if (mAdapter!!.data.isEmpty()) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                refresh_layout.setEnableLoadMore(true)
            }
            // Example: 40 items shown with a total of 40 gives noMore = true, which stops further
            // load more.
            noMore = mAdapter!!.data.size >= entity.total
            refresh_layout.finishLoadMore(10, true, noMore)
            refresh_layout.setNoMoreData(noMore)
            mAdapter!!.notifyDataSetChanged()

        })

        // The lambda parameter shadows the field, hence the this. assignment; new tabs reset the
        // selection to the first tab and reload it.
        productsViewModel.prodCenterTabLiveData.observe(this, { prodCatalogueList ->
            if (isGetProdCatalogue) {
                if (prodCatalogueList != null && !prodCatalogueList.isEmpty()) {
                    this.prodCatalogueList = prodCatalogueList
                    tabIndex = 0
                    updateTabStrip()
                    psts.currentPosition = tabIndex
                    psts.updateState()
                    filterRefresh()
                }
            }
        })

        // Replaces the subject options and opens the popup with confirm disabled until a choice
        // changes; an empty result only shows a toast.
        productsViewModel.prodCenterFilterCourseLiveData.observe(this, { list ->
            dismissProgressDialog()
            courseDatas.clear()
            if (!list.isNullOrEmpty()) {
                courseDatas.addAll(list)
            }
            courseAdapter.notifyDataSetChanged()
            if (courseDatas.isNotEmpty()) {
                tv_course_sure.isEnabled = false
                ll_course_type.visibility = View.VISIBLE
                setCourseSelectLayout()
            } else {
                ToastUtil.showToastShort("没查到数据")
            }
        })
        courseAdapter.setOnItemClickListener { adapter, view, position ->
            clickCourseItem(position)
        }
    }

    /**
     * Chooses the embedded mode used by initData and bindEvent, so it must be set before they run.
     */
    var hideTitle = false

    /**
     * Column count shared by the product grid and the subject grid, and used by
     * setCourseSelectLayout to count rows.
     */
    var columnLayout = 2

    /**
     * Toggles one subject and rebuilds the pending set from every selected flag; courseIDs changes
     * only when confirm is pressed.
     */
    private fun clickCourseItem(position: Int) {
        if (position in 0 until courseDatas.size) {
            val dataEntity = courseDatas[position]
            dataEntity.isSelected = !dataEntity.isSelected
            courseAdapter.notifyDataSetChanged()
            tv_course_sure.isEnabled = true //可点击
        }
        //去拿到选上的
        tmpCourseIDS.clear()
        for (dataEntity in courseDatas) {
            if (dataEntity.isSelected) {
                tmpCourseIDS.add(dataEntity.ID)
            }
        }
        tv_select_number.text = tmpCourseIDS.size.toString()

    }


    // 科目筛选
    private lateinit var courseAdapter: DataItemSelectAdapter
    /**
     * Subject options kept after the first fetch; cleared on location or exam change so the next
     * popup open fetches them again.
     */
    val courseDatas = ArrayList<DataEntity>()
    /**
     * Applied subject filter sent with requests; it also blocks caching and cache reads while
     * non-empty.
     */
    val courseIDs = HashSet<String>()
    /**
     * Pending choice inside the open popup, copied into courseIDs on confirm.
     */
    val tmpCourseIDS = HashSet<String>()


    private fun setLayoutManager() {
        val activity = this.activity
        // Pads fit as many 167dp columns as the width allows, rounded; for example 1600px at
        // density 2 gives 1600/334 + 0.5 = 5.29, so 5 columns.
        if (AppUtil.isFitPadUI()) {
            val displayMetrics = UIUtil.getDisplayMetrics(activity)
            columnLayout = (displayMetrics.widthPixels.toFloat() / UIUtil.dp2px(activity,
                    167F) + 0.5)
                    .toInt()
        } else {
            columnLayout = 2
        }
        recycler_view.layoutManager = GridLayoutManager(activity, columnLayout)

        recycler_view_course.layoutManager = GridLayoutManager(activity, columnLayout)
        setCourseSelectLayout()
    }

    /**
     * Fewer than 5 rows wraps content; otherwise the height is rows times 50dp plus 130dp, capped
     * at 450dp.
     */
    private fun setCourseSelectLayout() {
        if (courseDatas.isNotEmpty()) {
            // Row count is the ceiling of items over columns; for example 7 subjects in 2 columns
            // give 6/2 + 1 = 4 rows, so the popup wraps.
            val height = (courseDatas.size - 1) / columnLayout + 1
            if (height < 5) {
                var layoutParams = ll_course_type_container.layoutParams
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                ll_course_type_container.layoutParams = layoutParams
            } else {
                // Example at density 2: 10 rows give 10*100 + 260 = 1260px, above the 900px cap,
                // so 900px is used.
                var listHeight = height * UIUtil.dp2px(activity, 50F) + UIUtil.dp2px(
                        activity, 130F)
                var maxHeight = UIUtil.dp2px(activity, 450F)
                listHeight = if (listHeight > maxHeight) {
                    maxHeight
                } else {
                    listHeight
                }
                var layoutParams = ll_course_type_container.layoutParams
                layoutParams.height = listHeight
                ll_course_type_container.layoutParams = layoutParams
            }
        }
    }
    /**
     * Rotation changes the width, so column counts and the popup height are recomputed.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setLayoutManager()
    }

    /**
     * Opens the product detail page, then submits tracking points: one for the centre when titled,
     * plus one card-type point.
     */
    private fun gotoProdDetail(position: Int) {
        val productCardEntity = mAdapter!!.data[position]
        val prodBasicID = productCardEntity.prodBasicID
        ProductDetailActivity.start(
                activity,
                prodBasicID,
                productCardEntity.ID,
                productCardEntity.priceMore.toString()
        )
        if (!hideTitle) {
            GlobalScopeNetManager.submitPointData(
                    "选课中心",
                    "课程卡片")
        }

        // A missing or unparsable price stays 0.0 and is counted as a free product.
        var price = 0.0
        try {
            price = productCardEntity.price!!.toDouble()
        } catch (e: Exception) {
        }
        if (price < 1.0E-8) {//免费课程
            GlobalScopeNetManager.submitPointData("不限",
                    "免费产品卡片")
        } else {
            // Group buy is checked before flash sale, and each branch returns, so only one
            // card-type point is sent.
            if (productCardEntity.activityNews != null && productCardEntity.activityNews?.groupBuyID != null && productCardEntity.activityNews!!.groupBuyID!!.isNotEmpty()) {
                GlobalScopeNetManager.submitPointData("不限",
                        "限时团购产品卡片")
                return
            }
            if (productCardEntity.activityNews != null && productCardEntity.activityNews?.flashSaleID != null && productCardEntity.activityNews!!.flashSaleID!!.isNotEmpty()) {
                GlobalScopeNetManager.submitPointData("不限",
                        "限时优惠产品卡片")
                return
            }
            GlobalScopeNetManager.submitPointData("不限",
                    "普通商品卡片")
        }
    }


    /**
     * Resets sort to default and copies the global project and area into the request; the area
     * label is read from preferences.
     */
    fun updateExamAreaView() {
        sortType = "1"
        reqBean.prodProjectID = HlsApp.projID
        reqBean.districtID = HlsApp.areaID
        tv_area.text = SharePreferencesUtil.getString("location")
    }

    /**
     * Tapping the active sort again reverts to "1"; for example tapping hot twice goes "2" then
     * "1". Highlights are cleared, the list reloads, then the chosen button is highlighted.
     */
    fun selectSortType(type: String) {
        if (tabDatas.isNullOrEmpty()) {
            LogUtil.writeDebug("没有Tab数据")
            return
        }
        if (sortType == type) {
            sortType = "1"
        } else {
            sortType = type
        }
        tv_sort_hot.isSelected = false
        tv_sort_new.isSelected = false
        ll_sort_price_down.isSelected = false
        tv_sort_price_down.isSelected = false
        ll_sort_price_up.isSelected = false
        tv_sort_price_up.isSelected = false
        tv_sort_hot.setTypeface(null, Typeface.NORMAL)
        tv_sort_new.setTypeface(null, Typeface.NORMAL)
        tv_sort_price_down.setTypeface(null, Typeface.NORMAL)
        tv_sort_price_up.setTypeface(null, Typeface.NORMAL)
        filterRefresh()
        when (sortType) {
            "2" -> {
                tv_sort_hot.isSelected = true
                tv_sort_hot.setTypeface(null, Typeface.BOLD)
            }
            "3" -> {
                tv_sort_new.isSelected = true
                tv_sort_new.setTypeface(null, Typeface.BOLD)
            }
            "4" -> {
                ll_sort_price_up.isSelected = true
                tv_sort_price_up.isSelected = true
                tv_sort_price_up.setTypeface(null, Typeface.BOLD)
            }
            "5" -> {
                ll_sort_price_down.isSelected = true
                tv_sort_price_down.isSelected = true
                tv_sort_price_down.setTypeface(null, Typeface.BOLD)
            }
        }

    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            // For these three targets an open popup or child fragment is closed first, and that
            // click does nothing else.
            com.zenratia.A6072114656807.R.id.tv_area, com.zenratia.A6072114656807.R.id.tv_search, com.zenratia.A6072114656807.R.id.ll_title_course -> {
                if (processPopWnd()) {
                    return
                }
            }
        }
        when (v?.id) {
            com.zenratia.A6072114656807.R.id.tv_area -> {
                // 切换选课地区
                startActivity(Intent(context, HomeAreaSelectActivity::class.java))
            }
            com.zenratia.A6072114656807.R.id.tv_search -> {
                SearchProdActivity.start(activity, null)
            }
            com.zenratia.A6072114656807.R.id.ll_title_course -> {
                // With subjects already loaded, the popup restores the applied selection into both
                // the item flags and the pending set.
                if (courseDatas.isNotEmpty()) {
                    tmpCourseIDS.clear()
                    if (courseIDs.isNotEmpty()) {
                        for (dataEntity in courseDatas) {
                            dataEntity.isSelected = courseIDs.contains(dataEntity.ID)
                        }
                        tmpCourseIDS.addAll(courseIDs)
                    } else {
                        for (dataEntity in courseDatas) {
                            dataEntity.isSelected = false
                        }
                    }
                    tv_select_number.text = tmpCourseIDS.size.toString()
                    courseAdapter.notifyDataSetChanged()
                    tv_course_sure.isEnabled = false //因为没改变
                    ll_course_type.visibility = View.VISIBLE
                } else {
                    // First open fetches subjects for the area; the filter observer then opens the
                    // popup and hides the progress dialog.
                    showProgressDialog()
                    tmpCourseIDS.clear()
                    courseIDs.clear()
                    tv_select_number.text = "0"
                    productsViewModel.getProdCenterFilterCourse(HlsApp.areaID)
                }
            }
            com.zenratia.A6072114656807.R.id.ll_course_type -> {
                hideCourseTypeWnd()
            }
            com.zenratia.A6072114656807.R.id.ll_sort_price_down -> {
                selectSortType("5")
            }
            com.zenratia.A6072114656807.R.id.ll_sort_price_up -> {
                selectSortType("4")
            }
            com.zenratia.A6072114656807.R.id.tv_sort_hot -> {
                selectSortType("2")
            }
            com.zenratia.A6072114656807.R.id.tv_sort_new -> {
                selectSortType("3")
            }
            // Confirm applies the pending set, updates the title count, reloads from page 1 and
            // closes the popup.
            com.zenratia.A6072114656807.R.id.tv_course_sure -> {
                courseIDs.clear()
                if (tmpCourseIDS.isNotEmpty()) {
                    courseIDs.addAll(tmpCourseIDS)
                }
                setCourseNumber()
                filterRefresh()
                hideCourseTypeWnd()
            }
            // Reset clears only the pending choice; confirm is enabled when a filter is applied,
            // so confirming clears it.
            com.zenratia.A6072114656807.R.id.tv_course_reset -> {
                tmpCourseIDS.clear()
                tv_select_number.text = "0"
                for (dataEntity in courseDatas) {
                    dataEntity.isSelected = false
                }
                courseAdapter.notifyDataSetChanged()
                if (courseIDs.isNotEmpty()) {
                    tv_course_sure.isEnabled = true //可点击
                }
            }
        }
    }

    /**
     * A tab change is refused (returns false) when it only closed a popup; otherwise switching tab
     * clears the subject filter and reloads.
     */
    private fun initTabStrip() {
        updateTabStrip()

        psts.forbidFastClick = true
        psts.setOnTabChangedListener {
            if (processPopWnd()) {
                return@setOnTabChangedListener false
            }
            tabIndex = it
            courseIDs.clear()
            setCourseNumber()
            filterRefresh()
            true
        }
    }

    /**
     * tabDatas is replaced only by a non-empty list, so an empty catalogue keeps the previous tabs
     * while the strip shows none.
     */
    private fun updateTabStrip() {
        prodTypes.clear()
        if (!prodCatalogueList.isNullOrEmpty()) {
            for (dataBean in prodCatalogueList!!) {
                prodTypes.add(dataBean.name)
            }
            tabDatas = prodCatalogueList
        }
        val width = resources.displayMetrics.widthPixels
        var tabCount = 5
        if (prodTypes.isNotEmpty() && prodTypes.size < 5) {
            tabCount = prodTypes.size
        }
        // The tab count, capped at 5. It stays 5 when there are no tabs, so the division
        // never hits zero. For example, a 1080px width with 3 tabs gives a scroll offset of 720.
        psts.scrollOffset = width * 2 / tabCount
        psts.setTabs(prodTypes)
    }

    /**
     * An out-of-range index falls back to the first tab; for example index 7 with 5 tabs selects
     * 0.
     */
    fun changeTab() {
        if (index >= 0) {
            if (index >= prodTypes.size) {
                index = 0
            }
            tabIndex = index
            psts.currentPosition = tabIndex
            psts.updateState()
            filterRefresh()
            index = -1
        }
    }

    private fun hideCourseTypeWnd() {
        ll_course_type.visibility = View.GONE
    }

    /**
     * Returns true when it closed something, the subject popup first, else the top child fragment,
     * so callers can treat that click as used.
     */
    fun processPopWnd(): Boolean {

        // 选课弹窗
        if (ll_course_type.visibility == View.VISIBLE) {
            hideCourseTypeWnd()
            return true
        }

        val fragments = childFragmentManager.fragments

        if (fragments.isNotEmpty()) {
            childFragmentManager.popBackStack()
            return true
        }
        return false
    }

    override fun refreshData() {
        pullRefresh()
    }

    private fun pullRefresh() {
        reqData(true)
    }

    /**
     * Clearing the list first makes reqData show the loading page, which it only does for an empty
     * list; pullRefresh keeps items visible.
     */
    private fun filterRefresh() {
        mAdapter?.data?.clear()
        mAdapter?.notifyDataSetChanged()
        reqData(true)
    }

    /**
     * The keyword stays in reqBean and applies to every later request until changed; setKeyword
     * sets it without reloading.
     */
    fun search(keyword: String?) {

        mAdapter?.data?.clear()
        mAdapter?.notifyDataSetChanged()
        reqBean.keyword = keyword
        reqData(true)
    }

    fun setKeyword(keyword: String?) {
        reqBean.keyword = keyword
    }

    /**
     * Builds reqBean from the current tab, sort and subjects; a refresh may first show the cached
     * first page, then the network rule decides whether getProductList is called.
     */
    private fun reqData(isRefresh: Boolean, isInit: Boolean = false) {
        if (tabDatas.isNullOrEmpty()) {
            return
        }
        if (isRefresh) {
            if (mAdapter?.data?.isEmpty() == true) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
            }
            reqBean.page = 1
        } else {
            // Load more asks for the page after the last one that returned items.
            reqBean.page = currentPage + 1
        }
        this.isRefresh = isRefresh
        // Assumes tabIndex is still within tabDatas.
        reqBean.categoryID = tabDatas!![tabIndex].ID
        reqBean.listRule = sortType

        if (courseIDs.isNotEmpty()) {
            // A new list each call, so a request already sent is not changed by later filter
            // edits.
            reqBean.subjectIDs = ArrayList()
            reqBean.subjectIDs.addAll(courseIDs)
        } else {
            reqBean.subjectIDs = ArrayList()
        }

        // 是否已用缓存数据填充列表
        var useCache = false

        //没有科目筛选时读缓存
        if (isRefresh && !hideTitle && (reqBean.subjectIDs == null || reqBean.subjectIDs.isNullOrEmpty())) {
            // The key joins district, project and category, so each area, project and tab
            // combination caches its own first page.
            spKey = "prod_center_cache_data" + reqBean.districtID + reqBean.prodProjectID + reqBean.categoryID
            LogUtil.writeDebug("获取spKey:$spKey")
            val cachedJson = SPNetDataUtil.getString(spKey)
            LogUtil.writeDebug("获取到:$cachedJson")
            try {
                val prods = JsonParse.jsonString2List(cachedJson, ProdIntroEntity::class.java)

                if (prods != null && prods.isNotEmpty()) {
                    useCache = true
                    try {

                        refresh_layout.setEnableLoadMore(true)

                        // The cached list is applied 5 ms later through the app handler; fewer
                        // than 20 items, one page size, marks no more data.
                        HlsApp.instance.mHandler?.postDelayed({
                            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                            refresh_layout.finishRefresh()
                            refresh_layout.setNoMoreData(prods.size < 20)
                            currentPage = 1
                            mAdapter?.data = prods
                            mAdapter?.notifyDataSetChanged()
                        }, 5)
                    } catch (e: java.lang.Exception) {
                    }
                }
            } catch (e: Exception) {

            }
        }

        // Online, the request is skipped only when a cache was shown during init and the shared
        // cache time is under an hour old (3,600,000 ms); offline, it is sent only when no cache
        // was shown.
        val needRequest = if (NetworkUtil.isNetworkAvailable()) {
            !useCache || !isInit ||
                    Math.abs(AppUtil.getServerTime() - SPNetDataUtil.getLong("prod_center_time_cache_data")) >= 1000 * 60 * 60
        } else {
            !useCache
        }
        if (needRequest) {
            productsViewModel.getProductList(reqBean)
        }

    }

    /**
     * The span starts at index 3, after the 3-character prefix, so only the count is coloured; for
     * 2 subjects the text is "科目·2" and the span covers "2".
     */
    private fun setCourseNumber() {
        if (courseIDs.isEmpty()) {
            tv_course_title.text = "科目"
            iv_course_filter_flag.visibility = View.VISIBLE
        } else {
            val text = "科目·" + courseIDs.size.toString()
            val textSpan = SpannableString(text)
            textSpan.setSpan(
                    ForegroundColorSpan(HlsApp.mainColor), 3, textSpan.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tv_course_title.text = textSpan
            iv_course_filter_flag.visibility = View.GONE
        }
    }

    override fun getLayoutResId() = R.layout.fragment_prod_center

    /**
     * Location or exam changes drop the subject options and filter, reset to the first tab,
     * reload, and refetch tabs, whose observer reloads again once they arrive.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        when (event.key) {
            "location", "exam_select" -> {
                courseDatas.clear()
                courseIDs.clear()
                setCourseNumber()
                courseAdapter.notifyDataSetChanged()
                updateExamAreaView()
                tabIndex = 0
                updateTabStrip()
                psts.currentPosition = tabIndex
                psts.updateState()
                filterRefresh()
                isGetProdCatalogue = true
                productsViewModel.getProdCenterTab()
            }
            "setting_user_recommend" -> {
                LogUtil.writeDebug("开关了用户推荐")
                isGetProdCatalogue = true
                productsViewModel.getProdCenterTab()
            }
        }
    }
}
