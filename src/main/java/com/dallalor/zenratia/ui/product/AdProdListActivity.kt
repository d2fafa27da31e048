/*
 * Shows a paged list of recommended products for a query string passed in by intent, with pull to
 * refresh, load more and a tap that opens the product's detail. initData builds the list and its
 * spacing, then calls refreshData, which requests page 1 through ProductViewModel. bindEvent
 * observes the product and error results and wires the refresh and load-more gestures. The fields
 * isRefresh, currentPage and noMore are shared state: the listeners set the mode before each
 * request, and the observers read it to replace or append items and to move the page counter.
 */
package com.dallalor.zenratia.ui.product

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.TitleBar
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.ProductIntroBean
import com.dallalor.zenratia.ui.product.detail.ProductDetailActivity
import com.dallalor.zenratia.viewmodel.ProductViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class AdProdListActivity : BaseActivity() {

    companion object {
        /**
         * The query is stored under "arg", which initData reads back. A context that is not an
         * Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
         */
        fun start(context: Context, queryParams: String) {
            val intent = Intent(context, AdProdListActivity::class.java)
            intent.putExtra("arg", queryParams)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private val productViewModel: ProductViewModel by lazy {
        ViewModelProvider(this).get(ProductViewModel::class.java)
    }

    private lateinit var loadPageHolder: LoadPageHolder

    /**
     * True means the next products response replaces the list; false means it is appended.
     */
    private var isRefresh = true

    /**
     * Number of the last page that returned items; 0 means none yet, which makes load-more fall
     * back to a full refresh.
     */
    private var currentPage = 0

    /**
     * Becomes true once the adapter holds at least paging.total items.
     */
    private var noMore = false

    lateinit var queryParams: String

    override fun getLayoutResId(): Int {
        return R.layout.activity_recycler_view
    }

    lateinit var adapter: ProductListAdapter

    override fun initData() {
        findViewById<TitleBar>(R.id.titlebar).setTitle("推荐产品")
        // Throws if the activity was started without the "arg" extra; start always supplies it.
        queryParams = intent.getStringExtra("arg")!!

        loadPageHolder = LoadPageHolder(findViewById<FrameLayout>(R.id.fl_container))
        loadPageHolder.setBackgroundClickEnable(true)

        adapter = ProductListAdapter(false)
        findViewById<RecyclerView>(R.id.recycler_view).setAdapter(adapter)

        adapter.setOnItemClickListener { adapter, view, position ->
            val prodID = (adapter.getItem(position) as ProductIntroBean).prodID
            ProductDetailActivity.start(
                mThis,
                prodID
            )
        }

        val thickness = resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)
        // Transparent dividers the width of activity_horizontal_margin, also drawn before the
        // first and after the last item, serve only as spacing.
        val recyclerViewItemDecoration = RecyclerViewItemDecoration.Builder(mThis)
            .color(Color.TRANSPARENT)
            .thickness(thickness)
            .firstLineVisible(true)
            .lastLineVisible(true)
            .create()
        findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(recyclerViewItemDecoration)
        findViewById<RecyclerView>(R.id.recycler_view).setBackgroundResource(R.color.background)
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        productViewModel.productsLiveData.observe(this, { response ->
            if (!response.isPagingSuccess || (response == null || response.data == null)) {
                ToastUtil.showToastShort(response.msg)
                adapter.notifyDataSetChanged()
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
                if (adapter.data.isNullOrEmpty()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                } else {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                }
                return@observe
            }

            if (isRefresh) {
                adapter.data = response.data!!
            } else {
                adapter.addData(response.data!!)
            }
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()

            // Only advance the page counter when the response actually carried items
            if (isRefresh) {
                // Example: a refresh returning 10 items sets currentPage to 1, so the next
                // load-more requests page 2. If page 2 returns items, currentPage becomes 2.
                currentPage = if (response.data!!.isNotEmpty()) 1 else 0
            } else {
                if (response.data!!.isNotEmpty()) {
                    currentPage++
                }
            }

            if (adapter.data.isNullOrEmpty()) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                // Load-more starts disabled in bindEvent and is first turned on here, once a
                // non-empty list arrives.
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(true)
            }

            // Example: with a total of 25 and 20 items shown, load-more stays on. After 5 more are
            // appended, 25 >= 25 marks the list as complete.
            noMore = adapter.data.size >= response.paging.total
            if (noMore) {
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMoreWithNoMoreData()
            }
            adapter.notifyDataSetChanged()
        })

        // When the list is empty, the page shows ERROR if offline and EMPTY if online. Only the
        // spinner matching the current mode is stopped.
        productViewModel.errorLiveData.observe(this, {

            if (adapter.data.isNullOrEmpty()) {
                if (NetworkUtil.isNetworkAvailable()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                } else {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.ERROR)
                }
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            }
            if (isRefresh) {
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            } else {
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
            }
        })

        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener() { refreshData() }
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener() {
            // Append mode is set before the request so the observer adds the results rather than
            // replacing the list.
            isRefresh = false
            if (currentPage > 0) {
                productViewModel.getProductsBySearchUrl(queryParams, currentPage + 1)
            } else {
                refreshData()
            }
        }
        // Stays off until the observer receives a non-empty list.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(false)

    }

    override fun refreshData() {
        // Refresh mode makes the next response replace the whole list and reset currentPage to 1
        // (0 when it is empty).
        isRefresh = true
        noMore = false
        // Page numbering starts at 1, so a refresh always asks for the first page.
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        productViewModel.getProductsBySearchUrl(queryParams, 1)
    }

}
