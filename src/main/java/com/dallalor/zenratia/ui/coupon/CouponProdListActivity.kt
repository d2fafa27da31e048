/*
 * Shows a paged list of products for the coupon ID passed in the launching intent. initData reads
 * the ID, chooses the layout manager, attaches the adapter and sends the first request through
 * refreshData. bindEvent observes the view model's product-list and error LiveData and wires the
 * pull-to-refresh and load-more gestures. isRefresh records whether the pending response replaces
 * or appends to the list, and currentPage counts the pages loaded so far. Both are set before each
 * request and read when the response arrives.
 */
package com.dallalor.zenratia.ui.coupon

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.data.PAGE_SIZE
import com.dallalor.zenratia.data.PAGE_START
import com.dallalor.zenratia.ui.product.HorizontalProductAdapter
import com.dallalor.zenratia.ui.product.detail.ProductDetailActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.CouponViewModel
import kotlinx.android.synthetic.main.activity_recycler_view.*

class CouponProdListActivity : AppBaseActivity() {
    companion object {
        /**
         * Puts the coupon ID under the "arg" extra, which initData reads back. A context that is
         * not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
         */
        fun start(context: Context, couponID: String?) {
            val intent = Intent(context, CouponProdListActivity::class.java)
            intent.putExtra("arg", couponID)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    // Created on first access and scoped to this activity through ViewModelProvider, so the view
    // model survives configuration changes.
    private val couponViewModel: CouponViewModel by lazy {
        ViewModelProvider(this).get(
            CouponViewModel::class.java
        )
    }
    private lateinit var loadPageHolder: LoadPageHolder
    var adapter: HorizontalProductAdapter? = null
    // Set when the adapter holds at least the reported total, and cleared by refreshData.
    private var noMore: Boolean = false
    private var isRefresh = true

    var couponID:String? = null

    // Counts the pages shown. Zero means no non-empty page has arrived yet, which makes load-more
    // fall back to a full refresh.
    private var currentPage = 0
    override fun getLayoutResId(): Int = R.layout.activity_recycler_view

    override fun initData() {
        couponID = intent.getStringExtra("arg")
        titlebar.setTitle("可用产品")

        setLayoutManager()
        adapter = HorizontalProductAdapter()
        recycler_view.adapter = adapter

        // Opens the product detail for the tapped row, using that item's ID and prodDetailID.
        adapter!!.setOnItemClickListener { _, _, position ->
            ProductDetailActivity.start(mThis, adapter!!.data[position].ID, adapter!!.data[position].prodDetailID)
        }

        // Wraps fl_container so it can show the loading, empty, error and success states.
        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setBackgroundClickEnable(true)
        recycler_view.setBackgroundResource(R.color.background_gray)
        // Pads the list on every side with a half margin. Turning clipToPadding off lets rows
        // scroll through the padding instead of being cut at its edge.
        val half = resources.getDimensionPixelSize(R.dimen.activity_horizontal_half_margin)
        recycler_view.setPadding(half,half,half,half)
        recycler_view.clipToPadding = false
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        // Both refresh indicators are stopped first. The page then replaces or extends the adapter
        // data, depending on whether the request was a refresh or a load-more.
        couponViewModel.couponProductListLiveData.observe(this, Observer { pageDataEntity ->
            refresh_layout.finishRefresh()
            refresh_layout.finishLoadMore()
            if (isRefresh) {
                adapter?.data = pageDataEntity.data
            } else {
                adapter?.addData(pageDataEntity.data)
            }

            // A refresh that returns items resets the count to 1. A load-more that returns items
            // increments it, so with currentPage at 2 the next load-more asks for page 3. Empty
            // results leave the count unchanged.
            if (isRefresh) {
                if (pageDataEntity?.data?.isNotEmpty() == true) {
                    currentPage = 1
                }
            } else {
                if (pageDataEntity?.data?.isNotEmpty() == true) {
                    currentPage++
                }
            }

            if (adapter!!.data.isEmpty()) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                refresh_layout.setEnableLoadMore(true)
            }

            // For example, with a total of 45, no more pages are requested once the adapter holds
            // 45 or more items.
            noMore = adapter!!.data.size >= pageDataEntity.total
            if (noMore) {
                refresh_layout.finishLoadMoreWithNoMoreData()
            }
            adapter!!.notifyDataSetChanged()
        })

        // Keeps already loaded rows visible on failure, and shows the empty or error page only
        // when nothing has been loaded. It then stops only the indicator that matches the failed
        // request.
        couponViewModel.errorLiveData.observe(this, Observer { liveDataErrorBean ->
            if (adapter!!.data.isEmpty()) {
                showEmptyOrError(loadPageHolder, liveDataErrorBean)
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
            // Requests the page after currentPage.
            if (currentPage > 0) {
                couponViewModel.getCouponProductList(couponID!!, currentPage + 1,PAGE_SIZE)
            } else {
                refreshData()
            }
        }

// 首次数据返回前不可上拉加载
        refresh_layout.setEnableLoadMore(false)
    }


    // Restarts from PAGE_START and shows the loading state. couponID!! throws if the intent
    // carried no "arg" extra.
    override fun refreshData() {
        isRefresh = true
        noMore = false
        couponViewModel.getCouponProductList(couponID!!, PAGE_START,PAGE_SIZE)
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
    }



    // On pad layouts, width in dp is pixels divided by density. For example, 1600 px at density 2
    // gives 800 dp, which is above 700, so the list uses two grid columns. Narrower screens and
    // non-pad layouts use a single-column list.
    fun setLayoutManager() {
        if (AppUtil.isFitPadUI()) {
            val displayMetrics = UIUtil.getDisplayMetrics(mThis)
            val width = displayMetrics.widthPixels
            val dw = width / displayMetrics.density
            if (dw > 700) {
                recycler_view.layoutManager = GridLayoutManager(mThis, 2)
            } else {
                recycler_view.layoutManager = LinearLayoutManager(mThis)
            }
        } else {
            recycler_view.layoutManager = LinearLayoutManager(mThis)
        }
    }

    // Re-runs the width check after rotation or resize, then rebinds the rows for the new layout
    // manager.
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setLayoutManager()
        recycler_view.adapter?.notifyDataSetChanged()
    }

}
