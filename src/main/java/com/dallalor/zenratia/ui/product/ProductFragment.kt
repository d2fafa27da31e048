/*
 * Shows a paged two-column product grid whose filters, sort order and type tab all feed one reused
 * request object, reqBean. Pull-to-refresh, load-more, tab changes, sort picks, filter selections
 * and app events all end in reqData, which rebuilds reqBean and asks the activity-scoped
 * ProductViewModel for products. Results come back through the productsLiveData and errorLiveData
 * observers. Based on isRefresh, they either replace or append the adapter data, then advance
 * currentPage and update the refresh layout's load-more and no-more state. initData must run
 * before any request, because it creates reqBean.search, tabDatas, the adapter and loadPageHolder.
 * An open sort panel or filter window takes the first click or tab change and closes instead.
 */
package com.dallalor.zenratia.ui.product

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.base.BaseFragment
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.KeyBoardUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.DataBean
import com.dallalor.zenratia.bean.ProductFilterBean
import com.dallalor.zenratia.bean.RequestProductBean
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.ui.login.LoginByWechatActivity
import com.dallalor.zenratia.ui.product.detail.ProductDetailActivity
import com.dallalor.zenratia.ui.product.search.SearchProdActivity
import com.dallalor.zenratia.ui.shopcart.ShopCartActivity
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.ProductViewModel
import kotlinx.android.synthetic.main.fragment_product.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Product list screen; callers set hideTitle, index or a keyword before the view is set up to
 * change how it starts.
 */
class ProductFragment : BaseFragment(), View.OnClickListener {

    /**
     * 当前页码，小于1：未加载 大于0：已加载
     */
    private var currentPage = 0

    /**
     * When true, the title bar is hidden, catName is not read from preferences, no request is made
     * on setup, and scrolling hides the keyboard.
     */
    var hideTitle = false
    /**
     * Entries of the prodType filter; tab i (i > 0) maps to tabDatas[i - 1], because tab 0 is the
     * extra "all" label.
     */
    var tabDatas: ArrayList<DataBean>? = null

    /**
     * 0 selects every product type (prodType null); other values pick an entry in tabDatas.
     */
    var tabIndex = 0
    private lateinit var loadPageHolder: LoadPageHolder

    var mAdapter: ProductGridAdapter? = null
    /**
     * True once the adapter holds at least paging.total items.
     */
    private var noMore = false

    /**
     * Taken from the latest successful result and sent with detail clicks so the search can be
     * logged.
     */
    var searchID: String? = null

    /**
     * Scoped to the host activity, so filter state such as attrIndexSet and courses is shared with
     * anything else that gets the same view model from that activity.
     */
    private val productViewModel by lazy {
        ViewModelProvider(activity as BaseActivity).get(ProductViewModel::class.java)
    }

    /**
     * Tab labels; index 0 is the "all" label, so each index is one ahead of its tabDatas entry.
     */
    private val prodTypes = arrayListOf<String>()

    override fun getLayoutResId(): Int {
        return R.layout.fragment_product
    }

    /**
     * Mode of the most recent request; the observers use it to choose between replacing and
     * appending, so only the last request's mode counts.
     */
    private var isRefresh = true
    /**
     * Mutated in place by every request path rather than rebuilt.
     */
    var reqBean = RequestProductBean()

    /**
     * 综合排序，价格升序，价格降序，最新优先，最热优先
     */
    var orderType: String = "综合排序"

    override fun initData() {
        reqBean.search =
            RequestProductBean.SearchBean()
        reqBean.num = 20
        reqBean.page = 1
        reqBean.search.userID = SharePreferencesUtil.getString("userID")
        // An empty stored ID is sent as null.
        if (TextUtils.isEmpty(reqBean.search.userID)) {
            reqBean.search.userID = null
        }

        reqBean.type = "ProdCenterREC"
        if (hideTitle) {
            ll_product_title.visibility = View.GONE
        } else {
            ll_product_title.visibility = View.VISIBLE
        }

        updateExamTypeView()
        initTabStrip()
        // Reacts only to failures tagged "getProducts"; the error or empty page appears only when
        // nothing is shown yet, and the indicator matching the request mode is closed.
        productViewModel.errorLiveData.observe(this, Observer {
            if ("getProducts" == it) {
                if (mAdapter?.data?.isEmpty() == true) {
                    if (!NetworkUtil.isNetworkAvailable()) {
                        loadPageHolder.setLoadState(LoadPageHolder.LoadState.ERROR)
                    } else {
                        loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                    }
                }

                if (isRefresh) {
                    refresh_layout.finishRefresh()
                } else {
                    refresh_layout.finishLoadMore()
                }
            }
        })

        // Success needs both isPagingSuccess and non-null data; any other result falls through to
        // the failure handling below.
        productViewModel.productsLiveData.observe(this, Observer {
            if (it.isPagingSuccess && null != it.data) {
                searchID = it.searchID
                if (isRefresh) {
                    mAdapter?.data = it.data
                } else {
                    mAdapter?.addData(it.data)
                }

                if (isRefresh) {
                    if (it.data.isNotEmpty()) {
                        // An empty page leaves currentPage unchanged, so the next load-more
                        // requests the same next page again.
                        currentPage = 1
                    }
                } else {
                    if (it.data.isNotEmpty()) {
                        currentPage = this.currentPage + 1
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

                // Example: 40 items shown with a total of 40 gives noMore = true, which stops
                // further load-more.
                noMore = mAdapter!!.data.size >= it.paging.total
                refresh_layout.finishLoadMore(10, true, noMore)
                //        设置是否启用没有更多数据
                refresh_layout.setNoMoreData(noMore)
                mAdapter!!.notifyDataSetChanged()
                return@Observer
            }
            // Failure path: show the empty page if nothing is loaded, mark a failed load-more as
            // having no more data, and show the server message.
            if (mAdapter?.data?.isEmpty() == true) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            }

            refresh_layout.finishRefresh()
            if (!isRefresh) {
                refresh_layout.finishLoadMore(10, true, true)
            }
            ToastUtil.showToastShort(it.msg)
        })

        // A new filter selection clears the grid and reloads from page 1.
        productViewModel.prodFilterSelect.observe(this) {
            filterRefresh()
        }

        //        设置是否启用下拉刷新
        refresh_layout.setEnableRefresh(true)
        //        设置是否启用上拉加载
        refresh_layout.setEnableLoadMore(false)
        val layoutManager =
            GridLayoutManager(activity, 2)
        mAdapter = ProductGridAdapter()
        recycler_view.layoutManager = layoutManager
        recycler_view.adapter = mAdapter
        loadPageHolder = LoadPageHolder(fl_empty_container)
        loadPageHolder.setBackgroundClickEnable(true)
        // With hideTitle set, nothing is requested here; search or refreshData must start loading.
        // A pending index switches tabs, and that switch makes its own request.
        if (!hideTitle) {
            if (index >= 0) {
                changeTab()
            } else {
                reqData(true)
            }
        }

        tiv_shopcar.showNumberTip(NetDataManager.mainCountBean.prodCount)
    }

    override fun bindEvent() {
        super.bindEvent()
        fragment_root.setOnClickListener(this)
        tv_exam_type.setOnClickListener(this)
        iv_sort.setOnClickListener(this)
        iv_select_sort.setOnClickListener(this)
        iv_search.setOnClickListener(this)
        layout_order_type.setOnClickListener(this)
        tiv_shopcar.setOnClickListener(this)
        // Each TextView in the order panel is a sort option; its text is the label that reqData
        // matches.
        val childCount = ll_order_type_container.childCount
        if (childCount > 0) {
            for (index in 0 until childCount) {
                var view = ll_order_type_container.getChildAt(index)
                if (view is TextView) {
                    view.setOnClickListener { clickOrderType(it) }
                }
            }
        }

        refresh_layout.setOnRefreshListener {
            pullRefresh()
        }

        refresh_layout.setOnLoadMoreListener {
            // If nothing has loaded yet (currentPage 0), load-more falls back to a fresh
            // first-page request.
            if (currentPage > 0) {
                reqData(false)
            } else {
                reqData(true)
            }
        }
        if (hideTitle) {
            recycler_view.addOnScrollListener(object :
                RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    KeyBoardUtil.hideKeyBoard(activity)
                }
            })
        }

        mAdapter?.setOnItemClickListener { _, _, position ->
            gotoProdDetail(position)
        }
    }

    /**
     * 跳转详情页面
     *
     * @param position 点击的位置
     */
    private fun gotoProdDetail(position: Int) {
        // position indexes the adapter's current data, so it must match what is shown.
        val prodID = mAdapter!!.data[position].prodID
        ProductDetailActivity.start(activity, prodID)
        if (!TextUtils.isEmpty(searchID)) {
            productViewModel.updateSearchDiary(prodID, searchID!!)
        }
    }

    /**
     * Finds the catName filter entry whose name equals reqBean.search.catName, falls back to the
     * first entry, then sets area and the label from that entry.
     */
    fun updateExamTypeView() {
        if (!hideTitle) {
            reqBean.search.catName = SharePreferencesUtil.getString("exam", "")
        }

        var selectCatBean: DataBean? = null
        NetDataManager.indexPageBean!!.productFilter.forEach {
            if ("catName" == it.value) {
                for (bean in it.data) {
                    if (reqBean.search.catName == bean.name) {
                        selectCatBean = bean
                        break
                    }
                }
            }
        }

        // No match, for example a stale saved name, so the first category is used and saved into
        // the request when the title is shown.
        if (selectCatBean == null) {
            val catFilter = NetDataManager.indexPageBean!!.productFilter.firstOrNull {
                "catName" == it.value
            }
            if (null != catFilter) {
                selectCatBean = catFilter.data[0]
                if (!hideTitle) {
                    reqBean.search.catName = selectCatBean!!.name
                }
            }
        }
        // Area-dependent categories send the saved location, using a default when none is stored,
        // and show "name - area"; other categories send no area.
        if (selectCatBean!!.isAreaDifferent) {
            reqBean.search.area = SharePreferencesUtil.getString("location", "全国")
            tv_exam_type.text = "${selectCatBean!!.name} - ${reqBean.search.area}"
        } else {
            reqBean.search.area = null
            tv_exam_type.text = selectCatBean!!.name
        }
    }

    /**
     * Tapping the current option does nothing and leaves the panel open; a different option closes
     * it and reloads.
     */
    fun clickOrderType(v: View?) {
        val textView = v as TextView
        if (orderType != textView.text.toString()) {
            orderType = textView.text.toString()
            layout_order_type.visibility = View.GONE
            filterRefresh()
        }
    }

    override fun onClick(v: View?) {
        // Any click while a popup is open, including on the root view, only closes that popup.
        if (processPopWnd()) {
            return
        }
        if (v === tv_exam_type) {
            val intent = Intent(context, ExamSelectActivity::class.java)
            intent.putExtra("arg", reqBean.search?.catName)
            startActivity(intent)
        } else if (v === iv_search) {
            startActivity(Intent(context, SearchProdActivity::class.java))
        } else if (v === iv_sort) {
            // The animation is loaded once and cached in topInAnim; the current option is drawn in
            // the main color with a check icon and the others are reset.
            layout_order_type.visibility = View.VISIBLE
            if (null == topInAnim) {
                topInAnim = AnimationUtils.loadAnimation(activity, R.anim.top_in)
            }
            ll_order_type_container.startAnimation(topInAnim)

            val childCount = ll_order_type_container.childCount
            val mainColor = resources.getColor(R.color.main_color)
            val nmColor = resources.getColor(R.color.gray3)
            if (childCount > 0) {
                for (index in 0 until childCount) {
                    var view = ll_order_type_container.getChildAt(index)
                    if (view is TextView) {
                        if (view.text.toString() == orderType) {
                            view.setTextColor(mainColor)
                            view.setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                0,
                                R.drawable.icon_duigou,
                                0
                            )
                        } else {
                            view.setTextColor(nmColor)
                            view.setCompoundDrawables(null, null, null, null)
                        }
                    }
                }
            }
        } else if (v === iv_select_sort) {
            // The filter window is added as a child fragment on the back stack so processPopWnd
            // can close it with popBackStack.
            if (NetworkUtil.isNetworkAvailable()) {
                val transaction = childFragmentManager.beginTransaction()

                val prodFilterWndFragment = ProdFilterWndFragment()
                prodFilterWndFragment.setProdType(reqBean.search.prodType)
                transaction.add(
                    com.dallalor.core.R.id.fl_container,
                    prodFilterWndFragment
                )
                transaction.addToBackStack(null)
                transaction.commit()
            } else {
                ToastUtil.showNetUnAvailableToast()
            }
        } else if (v === layout_order_type) {
            hideOrderTypeWnd()
        } else if (v === tiv_shopcar) {
            // The cart needs a logged-in user; otherwise the login screen opens instead.
            if(!loginState) {
                LoginByWechatActivity.start(activity)
                return
            }
            startActivity(Intent(context, ShopCartActivity::class.java))
        }
    }

    private var topInAnim: Animation? = null

    /**
     * Builds the tab labels from the prodType filter's aliases and keeps its entries for request
     * mapping.
     */
    private fun initTabStrip() {
        val productFilters: List<ProductFilterBean>? = NetDataManager.indexPageBean?.productFilter
        prodTypes.clear()
        prodTypes.add("全部")
        for (filterBean in productFilters!!) {
            if ("prodType" == filterBean.value) {
                val data = filterBean.data
                data.forEach { bean: DataBean ->
                    prodTypes.add(bean.alias)
                }
                tabDatas = data
                break
            }
        }
        val widthPixels = resources.displayMetrics.widthPixels
        // limit is min(size, 5); on a 1080 px screen, 5 or more tabs give an offset of 432 px and
        // 3 tabs give 720 px.
        var limit = if (prodTypes.size < 5) {
            prodTypes.size
        } else {
            5
        }
        psts.forbidFastClick = true
        psts.setScrollOffset(widthPixels * 2 / limit)
        psts.setTabs(prodTypes)
        // Returning false rejects the tab change while a popup is being closed; otherwise filters
        // are cleared and the grid reloads.
        psts.setOnTabChangedListener { index ->
            if (processPopWnd()) {
                false
            } else {
                tabIndex = index
                productViewModel.clearProdFilterData()
                filterRefresh()
                true
            }
        }
    }

    /**
     * Uses the pending companion index once, then resets it to -1 so the switch is not repeated.
     */
    fun changeTab() {
        if (index >= 0 && index < prodTypes.size) {
            tabIndex = index
            psts.currentPosition = tabIndex
            psts.updateState()
            productViewModel.clearProdFilterData()
            filterRefresh()
            index = -1
        }
    }

    private fun hideOrderTypeWnd() {
        layout_order_type.visibility = View.GONE
    }

    /**
     * 如果弹窗打开，隐藏弹窗
     */
    fun processPopWnd(): Boolean {
        if (layout_order_type.visibility == View.VISIBLE) {
            hideOrderTypeWnd()
            return true
        }
        if (childFragmentManager.fragments.isNotEmpty()) {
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
     * Clearing first lets reqData show the loading state and lets the observers show the empty or
     * error page.
     */
    private fun filterRefresh() {
        mAdapter?.data?.clear()
        mAdapter?.notifyDataSetChanged()
        reqData(true)
    }

    fun search(keyword: String?) {
        mAdapter?.data?.clear()
        mAdapter?.notifyDataSetChanged()
        reqBean.search.condition = keyword
        reqData(true)
    }

    /**
     * Only stores the keyword; it takes effect on the next reqData.
     */
    fun setKeyword(keyword: String?) {
        reqBean.search.condition = keyword
    }

    companion object {
        /**
         * 初始化时要选中的类型下标，小于0表示不切换
         */
        var index = -1
    }


    /**
     * A refresh asks for page 1; a load-more asks for currentPage + 1 (currentPage 2 asks for page
     * 3). The loading page shows only when the grid is empty.
     */
    private fun reqData(refresh: Boolean) {
        if (refresh) {
            if (mAdapter?.data?.isEmpty() == true) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
            }
            reqBean.page = 1
        } else {
            reqBean.page = currentPage + 1
        }
        isRefresh = refresh
        if (tabIndex == 0) {
            reqBean.search.prodType = null
        } else {
            // Example: tabIndex 3 sends tabDatas[2].name.
            reqBean.search.prodType = tabDatas!![tabIndex - 1].name
        }
        // The default label sends no order; other known labels set one field, and an unknown label
        // sends an empty order object.
        if ("综合排序" == orderType) {
            reqBean.order = null
        } else {
            reqBean.order = RequestProductBean.ReqOrderBean()
            when(orderType){
                "最热优先"-> {reqBean.order.saleMoneySum = "desc"}
                "最新优先"->{reqBean.order.saleOnTime = "desc"}
                "价格升序"->{reqBean.order.price = "asc"}
                "价格降序"->{reqBean.order.price = "desc"}
            }
        }
        // Filter choices held by the shared view model are copied into each request.
        reqBean.search.prodAttr = productViewModel.attrIndexSet
        reqBean.search.course = productViewModel.courses
        productViewModel.getProducts(reqBean)
    }

    /**
     * Login changes only update userID for the next request; a category or location change resets
     * to the first tab, clears filters and reloads; count changes refresh the cart badge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        when (event.key) {
            "logout" -> {
                reqBean.search.userID = null
            }
            "login_success" -> {
                reqBean.search.userID = SharePreferencesUtil.getString("userID")
            }
            "exam_select", "location" -> {
                updateExamTypeView()
                tabIndex = 0
                psts.currentPosition = tabIndex
                psts.updateState()
                productViewModel.clearProdFilterData()
                filterRefresh()
            }
            "main_count" -> {
                tiv_shopcar.showNumberTip(NetDataManager.mainCountBean.prodCount)
            }
        }
    }
}
