/*
 * Shows a paged list of coupons for the status passed in the "arg" argument, loaded through
 * CouponViewModel into CouponListAdapter inside a refresh layout, with LoadPageHolder covering the
 * loading, empty and error states. refreshData requests PAGE_START and load-more requests
 * currentPage + 1. Each request sets isRefresh first, so the myCouponListLiveData observer knows
 * whether to replace or append items. For status "1", tapping an unclaimed type 3 coupon stores it
 * in curItem, fetches its products and shows CouponProdsDialog, whose callback exchanges curItem
 * through OrderViewModel. Coupon events trigger a delayed refresh.
 */
package com.dallalor.zenratia.ui.coupon

import android.content.res.Configuration
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseFragment
import com.dallalor.zenratia.bean.CouponBean
import com.dallalor.zenratia.data.PAGE_START
import com.dallalor.zenratia.ui.main.MainGroupActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.CouponViewModel
import com.dallalor.zenratia.viewmodel.OrderViewModel
import kotlinx.android.synthetic.main.fragment_recycler_view.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CouponListFragment : AppBaseFragment() {

    /**
     * Read from arguments in initData; the value "1" is the only one that enables item clicks and
     * the event-driven refresh.
     */
    lateinit var status: String
    /**
     * Counts pages that came back non-empty; 0 means none yet, so load-more falls back to a full
     * refresh.
     */
    private var currentPage = 0
    /**
     * Tells the observers whether the pending response replaces or appends data, and whether to
     * finish the refresh or the load-more indicator.
     */
    private var isRefresh = true
    private var noMore = false
    override fun getLayoutResId(): Int {
        return R.layout.fragment_recycler_view
    }

    private val couponViewModel by lazy {
        ViewModelProvider(this).get(CouponViewModel::class.java)
    }

    private val orderViewModel by lazy {
        ViewModelProvider(this).get(OrderViewModel::class.java)
    }

    lateinit var adapter: CouponListAdapter

    private lateinit var loadPageHolder: LoadPageHolder

    override fun initData() {
        super.initData()
        // This must run before the adapter is built and before bindEvent reads status; a missing
        // "arg" throws here.
        status = arguments?.getString("arg")!!
        adapter = CouponListAdapter(layoutInflater, status)
        recycler_view.adapter = adapter
        setLayoutManager()
        val margin = resources.getDimensionPixelSize(R.dimen.activity_horizontal_half_margin)

        recycler_view.setPadding(margin, margin, margin, margin)
        recycler_view.clipToPadding = false
        recycler_view.setBackgroundResource(R.color.background_gray)

        // Load-more stays off until the list observer receives a non-empty result.
        refresh_layout.setEnableLoadMore(false)
        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setBackgroundClickEnable(true)
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()

        refresh_layout.setOnRefreshListener {
            refreshData()
        }

        refresh_layout.setOnLoadMoreListener {
            // For example, with currentPage 2 this requests page 3.
            if (currentPage > 0) {
                isRefresh = false
                couponViewModel.getCouponList(status, currentPage + 1)
            } else {
                refreshData()
            }
        }

        if (status == "1") {
            adapter.setOnItemClickListener { _, _, position ->
                clickItem(position)
            }
        }

        couponViewModel.errorLiveData.observe(this, Observer {
            // Only list-load errors update the load state and stop the indicators; any other error
            // just closes the progress dialog opened by clickItem or exProds.
            if ("getCouponList" == it.type) {
                if (adapter.data.isEmpty()) {
                    showEmptyOrError(loadPageHolder, it)
                } else {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                }
                if (isRefresh) {
                    refresh_layout.finishRefresh()
                } else {
                    refresh_layout.finishLoadMore()
                }
            } else {
                dismissProgressDialog()
            }
        })

        couponViewModel.couponProdsLiveData.observe(this, Observer {
            dismissProgressDialog()
            CouponProdsDialog(activity, it) {
                exProds()
            }.show()
        })

        couponViewModel.myCouponListLiveData.observe(this, Observer {
            // With no data, a refresh empties the list, but a failed load-more keeps the items
            // already shown.
            if (it?.data == null) {
                if (isRefresh) {
                    adapter.data = ArrayList()
                    adapter.notifyDataSetChanged()
                    refresh_layout.finishRefresh()
                } else {
                    refresh_layout.finishLoadMore()
                }
                if (adapter.data.isEmpty()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                }
                return@Observer
            }

            if (isRefresh) {
                adapter.data = it.data
            } else {
                adapter.addData(it.data)
            }

            refresh_layout.finishRefresh()
            if (isRefresh) {
                // A refresh returning items sets the counter to 1, so the next load-more asks for
                // page 2; an empty page leaves the counter unchanged, so the same page is
                // requested again.
                if (it.data.isNotEmpty()) {
                    currentPage = 1
                }
            } else {
                if (it.data.isNotEmpty()) {
                    currentPage++
                }
            }
            if (adapter.data.isEmpty()) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                refresh_layout.setEnableLoadMore(true)
            }

            // For example, 20 loaded items with a total of 20 marks the end and stops further
            // load-more.
            noMore = adapter.data.size >= it.total
            if (noMore) {
                refresh_layout.finishLoadMoreWithNoMoreData()
            } else {
                refresh_layout.finishLoadMore()
            }
            adapter.notifyDataSetChanged()

        })

        orderViewModel.errorLiveData.observe(this, Observer {
            dismissProgressDialog()
        })

        orderViewModel.couponExchangeProdsLiveData.observe(this, Observer {
            dismissProgressDialog()
            // Marking the coupon as got makes clickItem skip it from then on.
            curItem?.isGet = 1
            adapter.notifyDataSetChanged()
        })
    }

    fun exProds() {
        if (NetworkUtil.isNetworkAvailable()) {
            showProgressDialog()
            // Depends on curItem having been set by clickItem before the products dialog was
            // shown.
            orderViewModel.couponExchangeProds(curItem!!.couponsID, curItem!!.usingID)
        } else {
            ToastUtil.showNetUnAvailableToast()
        }
    }


    var curItem: CouponBean? = null
    fun clickItem(position: Int) {
        val bean = adapter.getItem(position)
        // Unclaimed type 3 coupons fetch their exchangeable products; other types open the
        // coupon's product list when productsType is 2, otherwise the main product tab.
        if (bean.type == 3) {
            if (bean.isGet != 1) {
                if (NetworkUtil.isNetworkAvailable()) {
                    showProgressDialog()
                    curItem = bean
                    couponViewModel.getCouponProds(bean.couponsID)
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            }
        } else {
            if (bean.productsType == 2) {
                CouponProdListActivity.start(activity, bean.couponsID)
            } else {
                MainGroupActivity.start(activity, MainGroupActivity.INDEX_PROD)
            }
        }
    }

    override fun refreshData() {
        isRefresh = true
        noMore = false
        // The loading page appears only when nothing is shown, so existing items stay visible
        // while a refresh runs.
        if (adapter.data.isEmpty()) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        }
        couponViewModel.getCouponList(status, PAGE_START)
    }

    private fun setLayoutManager() {
        val act = activity
        if (AppUtil.isFitPadUI()) {
            val dm = UIUtil.getDisplayMetrics(act)
            // Compares the width in density-independent pixels, e.g. 1600 px at density 2.0 gives
            // 800, which is above 700 and selects two columns.
            if (dm.widthPixels / dm.density > 700) {
                //作为平板使用时宽度大于此值时用双列布局
                recycler_view.layoutManager = GridLayoutManager(act, 2)
            } else {
                recycler_view.layoutManager = LinearLayoutManager(act)
            }
        } else {
            recycler_view.layoutManager = LinearLayoutManager(act)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setLayoutManager()
        // Rebinding makes the items lay out again under the layout manager chosen for the new
        // configuration.
        recycler_view.adapter?.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        when (event.key) {
            "receive_coupon", "exchange_coupon_success" -> {
                if (status == "1") {
                    // The refresh runs after 1000 ms on the app handler; if mHandler is null,
                    // nothing is posted.
                    HlsApp.instance.mHandler?.postDelayed({
                        refreshData()
                    }, 1000)
                }
            }
        }
    }
}
