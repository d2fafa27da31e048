/*
 * Shows a paged list of claimable coupons with pull-to-refresh and load-more, and lets the user
 * claim one. refreshData asks CouponViewModel for the first page, and the couponListLiveData
 * observer replaces or appends items depending on isRefresh, advances currentPage and sets the
 * no-more-data state from the server total. A claim tap stores the coupon in curItem before any
 * request. Type 3 coupons first fetch products and open a dialog whose callback exProds sends an
 * exchange through OrderViewModel, and either success path marks curItem as claimed.
 */
package com.dallalor.zenratia.ui.coupon.getcenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.CouponBean
import com.dallalor.zenratia.data.PAGE_START
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.ui.coupon.CouponProdsDialog
import com.dallalor.zenratia.ui.login.LoginByWechatActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.CouponViewModel
import com.dallalor.zenratia.viewmodel.OrderViewModel
import kotlinx.android.synthetic.main.activity_recycler_view.*

//领券中心

class CouponGetCenterActivity : AppBaseActivity() {
    // True while the pending list request is a first-page refresh; the list observer reads it to
    // choose between replacing and appending.
    private var isRefresh: Boolean = true
    lateinit var mAdapter: CouponGetListAdapter
    private lateinit var loadPageHolder: LoadPageHolder

    private val couponViewModel by lazy {
        ViewModelProvider(this).get(CouponViewModel::class.java)
    }

    private val orderViewModel by lazy {
        ViewModelProvider(this).get(OrderViewModel::class.java)
    }
    private var noMore: Boolean = false
    override fun initView() {
        super.initView()
        // Load-more stays off until a page with items arrives; the list observer turns it on.
        refresh_layout.setEnableLoadMore(false)  //首次不加载
        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setBackgroundClickEnable(true)
        mAdapter = CouponGetListAdapter(layoutInflater)
        recycler_view.adapter = mAdapter
        setLayoutManager()
        val padding = resources.getDimensionPixelSize(R.dimen.activity_horizontal_half_margin)
        recycler_view.setPadding(padding, padding, padding, padding)
        recycler_view.clipToPadding = false
        recycler_view.setBackgroundResource(R.color.background_gray)
    }

    override fun initData() {
        titlebar.setTitle("领券中心")
        refreshData()
    }

    // the adapter's data setter is internal to BRVAH
    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    override fun bindEvent() {
        super.bindEvent()

        refresh_layout.setOnRefreshListener {
            refreshData()
        }
        refresh_layout.setOnLoadMoreListener {
            isRefresh = false

            // currentPage stays 0 until a non-empty page arrives, so load-more before that falls
            // back to a full refresh; after page 1 it asks for page 2.
            if (currentPage > 0) {
                couponViewModel.getCouponCenter(currentPage + 1)
            } else {
                refreshData()
            }
        }
        mAdapter.setOnItemChildClickListener { _, view, position ->
            clickChildView(position, view)
        }

        mAdapter.addChildClickViewIds(com.zenratia.A6072114656807.R.id.tv_get)

        // This error stream serves several requests, told apart by type; only list errors show the
        // empty or error page, and only when nothing is on screen.
        couponViewModel.errorLiveData.observe(this) {
            when (it.type) {
                "getCouponCenter" -> {
                    refresh_layout.finishRefresh()
                    refresh_layout.finishLoadMore()
                    if (mAdapter.data.isNullOrEmpty()) {
                        showEmptyOrError(loadPageHolder, it)
                    }
                }
                "recvCoupon" -> dismissProgressDialog()
                "getCouponProds" -> dismissProgressDialog()
            }
        }
        couponViewModel.couponListLiveData.observe(this) { result ->
            if (result==null || result.data==null) {
                if (isRefresh) {
                    mAdapter.data = arrayListOf()
                    mAdapter.notifyDataSetChanged()
                    refresh_layout.finishRefresh()
                } else {
                    refresh_layout.finishLoadMore()
                }
                if (mAdapter.data.isEmpty()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                }
                return@observe
            }

            if (isRefresh) {
                mAdapter.data = result.data!!
            } else {
                mAdapter.addData(result.data!!)
            }
            refresh_layout.finishRefresh()
            // Refresh with items resets currentPage to 1, and an append counts up only when its
            // page is non-empty. For example, after a refresh currentPage is 1, load-more asks for
            // 2, and a non-empty reply makes it 2.
            if (isRefresh) {
                if (result.data!!.isNotEmpty()) {
                    currentPage = 1
                }
            } else {
                if (result.data!!.isNotEmpty()) {
                    currentPage++
                }
            }

            if (mAdapter.data.isEmpty()) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                refresh_layout.setEnableLoadMore(true)
            }
            refresh_layout.finishLoadMore()

            // Example: total 25 with 20 loaded gives false; after 5 more, 25 >= 25 gives true and
            // load-more reports no more data.
            noMore = mAdapter.data.size >= result.total

            refresh_layout.setNoMoreData(noMore)
            mAdapter.notifyDataSetChanged()
        }

        couponViewModel.recvCouponLiveData.observe(this) {
            dismissProgressDialog()

            // curItem is the coupon set in getCoupon before the request; isGet = 1 makes later
            // taps on it return early.
            curItem?.isGet = 1
            mAdapter.notifyDataSetChanged()
        }

        couponViewModel.couponProdsLiveData.observe(this) {
            dismissProgressDialog()
            // The dialog calls exProds back, which relies on curItem still holding the coupon from
            // getCoupon.
            CouponProdsDialog(mThis, it, ::exProds).show()
        }
        orderViewModel.errorLiveData.observe(this) {
            dismissProgressDialog()
        }
        orderViewModel.couponExchangeProdsLiveData.observe(this) {
            dismissProgressDialog()

            // An exchange success marks the coupon claimed the same way a plain claim does.
            curItem?.isGet = 1
            mAdapter.notifyDataSetChanged()
        }
    }

    private fun clickChildView(position: Int, view: View) {
        val item = mAdapter.getItem(position)
        when (view.id) {
            com.zenratia.A6072114656807.R.id.tv_get -> getCoupon(item)
        }
    }

    // Coupon of the last claim request, shared by getCoupon, the dialog callback and both success
    // observers.
    var curItem: CouponBean? = null
    fun exProds() {
        if (NetworkUtil.isNetworkAvailable()) {
            showProgressDialog()
            orderViewModel.couponExchangeProds(curItem!!.ID!!, null)
        } else ToastUtil.showNetUnAvailableToast()
    }

    private fun getCoupon(item: CouponBean) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showNetUnAvailableToast()
            return
        }
        // A coupon already marked as got sends no request and keeps curItem unchanged.
        if (item.isGet == 1) return
        curItem = item
        showProgressDialog()
        // Type 3 coupons go through product selection instead of a direct claim.
        if (item.type == 3)
            couponViewModel.getCouponProds(item.ID!!)
        else
            couponViewModel.recvCoupon(item.ID!!)
    }

    override fun refreshData() {
        // The loading page is shown only on an empty list, so a pull-to-refresh keeps current
        // items visible.
        if (mAdapter.data.isEmpty()) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        }
        // Resetting both flags here lets the list observer treat the reply as a fresh first page.
        isRefresh = true
        noMore = false
        couponViewModel.getCouponCenter(PAGE_START)
    }

    private var currentPage: Int = 0

    private fun setLayoutManager() {
        if (AppUtil.isFitPadUI()) {
            val widthpx = UIUtil.getDisplayMetrics(mThis).widthPixels
            // Width is compared in dp. For example, 1600 px at density 2.0 is 800 dp, above 700,
            // so two columns are used.
            if (widthpx / UIUtil.getDisplayMetrics(mThis).density > 700) {
                recycler_view.layoutManager = GridLayoutManager(mThis, 2)
            } else {
                recycler_view.layoutManager = LinearLayoutManager(mThis)
            }
        } else {

            recycler_view.layoutManager = LinearLayoutManager(mThis)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A rotation changes screen width, so the column choice is made again.
        setLayoutManager()
        recycler_view.adapter?.notifyDataSetChanged()
    }


    override fun getLayoutResId(): Int {
        return R.layout.activity_recycler_view
    }


    companion object {
        fun start(context: Context) {
            // Users who are not logged in go to the login screen instead.
            if (loginState) {
                val intent = Intent(context, CouponGetCenterActivity::class.java)
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            } else {
                LoginByWechatActivity.start(context)
            }
        }
    }
}
