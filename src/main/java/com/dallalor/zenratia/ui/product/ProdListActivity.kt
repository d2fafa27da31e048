/*
 * Shows a paged list of the products whose IDs arrive in the launching intent, loading them
 * through ProductViewModel and rendering them with ProductListAdapter in its coupon layout.
 * initData builds the request and the list, bindEvent wires the LiveData observers and the refresh
 * and load-more listeners and creates loadPageHolder, and refreshData asks for page 1. The
 * isRefresh flag, set by the listeners and read by the observers, decides whether a response
 * replaces or extends the adapter data. currentPage counts the pages already loaded so load-more
 * can request the next one, and tapping a row opens that product's detail screen.
 */
package com.dallalor.zenratia.ui.product

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.RequestProductBean
import com.dallalor.zenratia.ui.product.detail.ProductDetailActivity
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.ProductViewModel
import kotlinx.android.synthetic.main.activity_recycler_view.*

class ProdListActivity : BaseActivity() {
    companion object {
        /**
         * The IDs travel under the "prodID" extra that initData reads back; a context that is not
         * an Activity has no task of its own, so FLAG_ACTIVITY_NEW_TASK is added for startActivity
         * to succeed.
         */
        fun start(context: Context, prodIDs: String) {
            val intent = Intent(context, ProdListActivity::class.java)
            intent.putExtra("prodID", prodIDs)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    lateinit var adapter: ProductListAdapter
    // Pages loaded so far; 0 means nothing is loaded yet, and load-more then falls back to a full
    // refresh.
    private var currentPage: Int = 0
    private lateinit var loadPageHolder: LoadPageHolder
    // Becomes true once the loaded rows reach the server's paging total, and refreshData resets
    // it.
    private var noMore: Boolean = false
    lateinit var prodIDs: String

    private val productViewModel by lazy {
        ViewModelProvider(this).get(ProductViewModel::class.java)
    }
    // True while the pending request is for page 1, so the products observer replaces the data
    // rather than appending and the error observer ends the refresh animation instead of
    // load-more.
    private var isRefresh: Boolean = true

    var reqBean: RequestProductBean = RequestProductBean()
    override fun getLayoutResId(): Int {
        return R.layout.activity_recycler_view
    }

    override fun initData() {
        titlebar.setTitle("可用产品")
        // The non-null assertion throws if the screen is opened without the extra, so launch it
        // through start.
        prodIDs = intent.getStringExtra("prodID")!!

        reqBean.search = RequestProductBean.SearchBean()
        // Pages hold 100 items; page is overwritten by refreshData and by load-more before each
        // request.
        reqBean.num = 100
        reqBean.page = 1
        reqBean.search.userID = SharePreferencesUtil.getString("userID")
        reqBean.search.prodIDs = prodIDs


        // Passing true selects the coupon row layout.
        adapter = ProductListAdapter(true)
        recycler_view.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            ProductDetailActivity.start(mThis, adapter.getItem(position).prodID)
        }

        // A transparent divider is only a gap that shows the gray background set below.
        val lineBg = Color.TRANSPARENT
        val lineSize = resources.getDimensionPixelSize(R.dimen.d_5dp)
        val recyclerViewItemDecoration = RecyclerViewItemDecoration.Builder(mThis)
                .color(lineBg)
                .thickness(lineSize)
                .firstLineVisible(true)
                .lastLineVisible(true)
                .create()
        recycler_view.addItemDecoration(recyclerViewItemDecoration)
        recycler_view.setBackgroundResource(R.color.background_gray)
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        productViewModel.productsLiveData.observe(this, Observer { bean ->
            if (bean.isPagingSuccess() && bean.data != null) {
                if (isRefresh) {
                    adapter.data = bean.data
                } else {
                    adapter.addData(bean.data)
                }
                refresh_layout.finishRefresh()
                refresh_layout.finishLoadMore()
                if (isRefresh) {
                    // A refresh with items sets currentPage to 1 and each non-empty load-more adds
                    // 1, so after two load-mores the next request asks for page 4; an empty page
                    // leaves the count as it was.
                    currentPage = if (bean != null && bean.data.isNotEmpty()) 1 else 0
                } else {
                    if (bean != null && bean.data.isNotEmpty()) {
                        currentPage++
                    }
                }
                val empty = adapter.data.isEmpty()
                if (empty) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                } else {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                    refresh_layout.setEnableLoadMore(true)
                }
                // With a total of 250, loading 100, then 200, then 250 rows sets noMore on the
                // third response and the footer shows no more data.
                noMore = adapter.data.size >= bean.paging.total
                if (noMore) {
                    refresh_layout.finishLoadMoreWithNoMoreData()
                }
                adapter.notifyDataSetChanged()
            } else {
                // A failed or data-less response shows the server message and keeps the current
                // rows, falling back to the empty state only if none are loaded.
                ToastUtil.showToastShort(bean.msg)
                refresh_layout.finishRefresh()
                refresh_layout.finishLoadMore()
                adapter.notifyDataSetChanged()
                if (adapter.data.isEmpty()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                }
            }

        })


        // With nothing on screen, an available network gives the empty state and no network gives
        // the error state; rows already shown stay visible.
        productViewModel.errorLiveData.observe(this, Observer {reason: Any ->
            if (adapter.data.isEmpty()) {
                if (NetworkUtil.isNetworkAvailable()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                } else {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.ERROR)
                }
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            }
            if (isRefresh) {
                refresh_layout.finishRefresh()
            } else {
                refresh_layout.finishLoadMore()
            }
        })
        refresh_layout.setOnRefreshListener {
            refreshData()
        }
        refresh_layout.setOnLoadMoreListener {
            // A page count of 0 means no page has loaded, so load-more restarts from page 1
            // instead.
            if (currentPage > 0) {
                isRefresh = false
                reqBean.page = currentPage + 1
                productViewModel.getProducts(reqBean)
            } else {
                refreshData()
            }
        }
        // Load-more stays off until a response with rows turns it on in the products observer.
        refresh_layout.setEnableLoadMore(false)

        // The observers set states on this holder, so it has to exist before the first response
        // arrives.
        loadPageHolder = LoadPageHolder(fl_container)

        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        loadPageHolder.setBackgroundClickEnable(true)
    }

    // Resets paging and requests page 1; used for the first load, pull-to-refresh and load-more
    // when nothing is loaded.
    override fun refreshData() {
        isRefresh = true
        noMore = false
        reqBean.page = 1
        productViewModel.getProducts(reqBean)
    }
}
