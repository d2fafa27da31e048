/*
 * Shows a paged, pull-to-refresh list of group-buy products for an area string passed in the
 * launch intent, and opens a product's detail screen when a row is tapped. initData sets up the
 * adapter and observes the view model's result and error LiveData. It then registers the refresh
 * and load-more listeners and makes the first refreshData call. Each request path sets the shared
 * isRefresh flag, which tells the observers whether to replace or append rows and which indicator
 * to finish. currentPage holds the last page loaded, so load-more can ask for the next one.
 */
package com.dallalor.zenratia.ui.groupbuy

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.data.PAGE_START
import com.dallalor.zenratia.ui.product.detail.ProductDetailActivity
import com.dallalor.zenratia.viewmodel.ProductViewModel
import kotlinx.android.synthetic.main.activity_recycler_view.*

class ProdGroupBuyListActivity : BaseActivity() {

    companion object {
        /**
         * Launching from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK. The area
         * may be null and is read back under the "arg" key.
         */
        fun start(context: Context, area: String?) {
            Intent(context, ProdGroupBuyListActivity::class.java).apply {
                putExtra("arg", area)
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }.run(context::startActivity)
        }


    }

    private val productViewModel by lazy {
        ViewModelProvider(this).get(ProductViewModel::class.java)
    }
    // A value of 0 means no page has loaded with rows yet, so load-more falls back to a full
    // refresh.
    private var currentPage = 0
    var adapter: ProdGroupBuyAdapter? = null
    private var noMore = false
    private var isRefresh = true
    private lateinit var loadPageHolder: LoadPageHolder
    var area: String? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_recycler_view
    }

    override fun initData() {
        titlebar.setTitle("易起团")
        area = intent.getStringExtra("arg")
        adapter = ProdGroupBuyAdapter()
        recycler_view.adapter = adapter
        adapter!!.setOnItemClickListener { adaptert, view, position ->
            ProductDetailActivity.start(mThis, adapter!!.data[position].prodID)
        }
        productViewModel.groupBuysLiveData.observe(this, Observer {
            if (it.isSuccess && it.data != null) {

                if (it.data != null) {
                    if (isRefresh) {
                        adapter?.data = it.data
                    } else {
                        adapter?.addData(it.data)
                    }
                }
                //根据list和page判断页码改变
                if (isRefresh) {
                    // A refresh that returns rows resets the counter to page 1. An empty refresh
                    // leaves currentPage unchanged.
                    if (it?.data!!.isNotEmpty())
                        currentPage = 1
                } else {
                    if (it?.data!!.isNotEmpty())
                        currentPage++
                }

                refresh_layout.finishRefresh()
                refresh_layout.finishLoadMore()
                if (adapter!!.data.isEmpty()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                } else {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                    refresh_layout.setEnableLoadMore(true)
                }
                // For example, with a total of 25 and 20 rows loaded, load-more stays available.
                // Once the next page brings the count to 25, the list is marked as having no more
                // data.
                noMore = adapter!!.data.size >= it.paging.total
                if (noMore) {
                    refresh_layout.finishLoadMoreWithNoMoreData()
                }
                adapter!!.notifyDataSetChanged()
            } else {
                ToastUtil.showToastShort(it.msg)
                refresh_layout.finishRefresh()
                refresh_layout.finishLoadMore()
                if (adapter?.data?.isEmpty() == true) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                }
            }
        })

        // When a request fails, this ends whichever indicator isRefresh says is running. It shows
        // the empty state only if the adapter holds no rows.
        productViewModel.errorLiveData.observe(this, Observer {
            if (adapter!!.data.isEmpty()) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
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
            isRefresh = false
            // After pages 1 and 2 have loaded, this requests page 3.
            if (currentPage > 0) {
                productViewModel.getGroupbuys(currentPage + 1, area, null)
            } else
                refreshData()
        }
        // Load-more stays off until a successful response shows at least one row.
        refresh_layout.setEnableLoadMore(false)



        // The loading state stays visible until the first response's observer switches it to EMPTY
        // or SUCCESS.
        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        loadPageHolder.setBackgroundClickEnable(true)
        refreshData()

    }

    // Switches back to refresh mode and clears noMore, so the observer replaces the adapter's data
    // with the PAGE_START results.
    override fun refreshData() {
        isRefresh = true
        noMore = false
        productViewModel.getGroupbuys(PAGE_START, area, null)
    }

    private fun itemChildClick(view: View, position: Int?) {
    }
}
