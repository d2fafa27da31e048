/*
 * Shows one paged, pull-to-refresh list of orders, filtered by the order status and integral flag
 * passed in the fragment arguments. Pages are loaded through OrderViewModel and shown in
 * OrderListAdapter. refreshData asks for page 1 and load-more asks for currentPage + 1, and
 * isRefresh tells the observers whether to replace the rows or append to them. After each load,
 * close times become timestamps, and a one-second timer redraws the list while any unpaid
 * installment or source 9/10 order is still open. EventBus events for payment success and order
 * closing either reload the list after a delay or mark the matching order closed in place.
 */
package com.dallalor.zenratia.ui.order

import android.graphics.Color
import android.os.CountDownTimer
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.base.ActivityTask
import com.dallalor.core.data.EventEntity
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.ListUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseFragment
import com.dallalor.zenratia.bean.OrderBean
import com.dallalor.zenratia.ui.appraise.AppraiseActivity
import com.dallalor.zenratia.ui.appraise.AppraiseContentBean
import com.dallalor.zenratia.ui.order.confirm.OrderDetailActivity
import com.dallalor.zenratia.ui.order.confirm.OrderGroupDetailActivity
import com.dallalor.zenratia.ui.order.confirm.ScoreOrderDetailActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.OrderViewModel
import kotlinx.android.synthetic.main.fragment_recycler_view.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Relies on initData creating the adapter, since bindEvent attaches listeners and observers to it.
 */
class OrderListFragment : AppBaseFragment() {
    private val orderViewModel by lazy { ViewModelProvider(this).get(OrderViewModel::class.java) }
    lateinit var adapter: OrderListAdapter
    private lateinit var loadPageHolder: LoadPageHolder
    /**
     * Becomes true once the number of loaded rows reaches the total the server reports, and is
     * passed to setNoMoreData to stop further load-more.
     */
    private var noMore = false
    /**
     * True while the pending request is for page 1. The data and error observers use it to choose
     * between replacing and appending rows, and between finishRefresh and finishLoadMore.
     */
    private var isRefresh = true
    /**
     * The last page that returned rows. It is 0 until the first non-empty page arrives, and at 0
     * load-more falls back to a full refresh.
     */
    private var currentPage = 0
    private var secondsTimer: CountDownTimer? = null
    lateinit var clientOrderStatus: String //客户端订单类型
    /**
     * Read from argument "arg1". It selects integral orders in every request and decides which
     * close event this list handles.
     */
    var isIntegral = false

    override fun getLayoutResId(): Int {
        return R.layout.fragment_recycler_view
    }

    override fun initData() {
        super.initData()

        requireArguments().run {
            //根据类型查询数据值
            clientOrderStatus = this.getString("arg")!!
            isIntegral = this.getBoolean("arg1")
        }

        adapter = OrderListAdapter(activity!!, orderViewModel)
        recycler_view.adapter = adapter
        recycler_view.setBackgroundResource(R.color.background_gray)

        val color = Color.TRANSPARENT
        val thickness = resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)
        val itemDecoration = RecyclerViewItemDecoration.Builder(activity)
            .color(color)
            .thickness(thickness)
            .firstLineVisible(true)
            .lastLineVisible(true)
            .create()
        recycler_view.addItemDecoration(itemDecoration)

        // Load-more stays off until a non-empty page arrives, where it is switched on.
        refresh_layout.setEnableLoadMore(false)

        loadPageHolder = LoadPageHolder(fl_container as FrameLayout, arrayOf())
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        loadPageHolder.setBackgroundClickEnable(true)

        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()

        refresh_layout.setOnRefreshListener {
            if (NetworkUtil.isNetworkAvailable()) {
                refreshData()
            } else {
                // With no network no request is sent, and the refresh indicator is only ended.
                delayFinishRefresh(refresh_layout)
            }
        }

        refresh_layout.setOnLoadMoreListener {
            isRefresh = false
            // Example: after pages 1 and 2 have loaded, currentPage is 2, so page 3 is requested.
            // When currentPage is 0, a page-1 reload is issued instead.
            if (currentPage > 0) {
                orderViewModel.getOrderList(clientOrderStatus, currentPage + 1, isIntegral)
            } else {
                refreshData()
            }
        }

        adapter.setOnItemChildClickListener { _, view, position ->
            itemChildClick(view, adapter.getItem(position))
        }

        adapter.addChildClickViewIds(
            com.zenratia.A6072114656807.R.id.tv_close,
            R.id.tv_pay,
            com.zenratia.A6072114656807.R.id.tv_appraise,
            com.zenratia.A6072114656807.R.id.tv_logistics,
            com.zenratia.A6072114656807.R.id.tv_share
        )

        adapter.setOnItemClickListener { _, _, position ->
            itemClick(adapter.getItem(position))
        }

        //服务器请求错误
        orderViewModel.errorLiveData.observe(this, {
            // When rows are already shown they stay visible, and the error page appears only for
            // an empty list.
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
        })

        //订单列表数据
        orderViewModel.orderListLiveData.observe(this, {
            // With no data, a refresh clears the list, while a failed load-more leaves the
            // existing rows in place.
            if (it?.data == null) {
                if (isRefresh) {
                    adapter.data = arrayListOf()
                    adapter.notifyDataSetChanged()
                    refresh_layout.finishRefresh()
                } else {
                    refresh_layout.finishLoadMore()
                }
                if (adapter.data.isEmpty()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                }
                return@observe
            }

            if (isRefresh) {
                adapter.data = it.data
            } else {
                adapter.addData(it.data)
            }
            // Example: a refresh with 10 rows sets currentPage to 1, and a later load-more with 10
            // rows makes it 2. An empty load-more leaves it unchanged, so the same page is asked
            // for again.
            if (isRefresh) {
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
            // Example: with 20 rows shown and a total of 20, noMore is true and load-more is
            // disabled.
            noMore = adapter.data.size >= it.total
            refresh_layout.finishRefresh()
            refresh_layout.finishLoadMore()
            refresh_layout.setNoMoreData(noMore)

            //转换时间
            it.data.forEach { bean ->
                bean.orderCloseTime?.run {
                    // Null and empty close times are skipped, so those orders keep their previous
                    // endTime.
                    if (isNotEmpty())
                        bean.endTime = TimeUtil.date2TimeStamp(bean.orderCloseTime, "yyyy-MM-dd HH:mm:ss")
                }
                //分期支付
                bean.byStagesData?.forEach {
                    // Installment sub-orders are converted without the empty check that the parent
                    // order gets.
                    it.endTime = TimeUtil.date2TimeStamp(it.orderCloseTime, "yyyy-MM-dd HH:mm:ss")
                }
            }

            adapter.notifyDataSetChanged()

            //开启关闭倒计时
            tryOpenTimer()
        })

        orderViewModel.closeOrderLiveData.observe(this, {/* do nothing*/ })
    }

    private fun tryOpenTimer() {
        var needsTimer = false
        // return@forEach only ends the current item's lambda, so the loop keeps going, but
        // needsTimer stays true once any order qualifies.
        adapter.data.forEach {
            //待支付的分期订单或来源为9、10的订单，距关闭超过10秒时开启倒计时
            if (it.orderStatus == "1") {
                if (it.isInstallment == 1 || it.orderSource == 9 || it.orderSource == 10) {
                    // An order qualifies only if it is still unpaid (status "1") and more than
                    // 10000 ms from closing. Example: 60000 ms left starts the timer, while 8000
                    // ms left does not.
                    if (it.endTime - AppUtil.getServerTime() > 10000L) {
                        needsTimer = true
                        return@forEach
                    }
                }
            }
        }
        if (needsTimer) {
            // One hour at one tick per second, so up to 3600 full redraws. It is
            // restarted from zero each time the list reloads or an order closes.
            startSecondsTimer(TimeUtil.HOUR)
        } else {
            // When no order qualifies, the timer is stopped, so closed or expiring orders no
            // longer trigger redraws every second.
            cancelSecondsTimer()
        }
    }

    private fun itemClick(orderBean: OrderBean) {
        // Integral orders (prodSysType 1) open the score detail page before the installment flag
        // is even checked.
        if (orderBean.prodSysType == 1) {
            //跳转积分订单
            ScoreOrderDetailActivity.start(activity!!, orderBean.orderID)
        } else {

            //临时处理
            if (orderBean.payment == "7") {
                // For payment "7" with at least one product, the first product is changed in place
                // to template 1 before the detail page opens.
                if ((orderBean.product?.isNotEmpty() == true)) {
                    orderBean.product?.get(0)?.run {
                        templateID = 1
                        templatePay = 1
                    }
                }
            }
            //跳转商品订单
            if (orderBean.isInstallment == 1) {
                //分期列表
                OrderGroupDetailActivity.start(activity!!, orderBean.orderID, null)
            } else {
                OrderDetailActivity.start(activity!!, orderBean.orderID)
            }
        }
    }

    private fun itemChildClick(view: View, orderBean: OrderBean) {
        when (view.id) {
            com.zenratia.A6072114656807.R.id.tv_logistics -> OrderLogisticsActivity.start(
                activity!!,
                orderBean.orderID,
                orderBean.prodSysType
            )
            // The pay button checks the installment flag first, the reverse of the order used in
            // itemClick.
            R.id.tv_pay -> {
                if (orderBean.isInstallment == 1) {
                    //分期列表
                    OrderGroupDetailActivity.start(activity!!, orderBean.orderID, null)
                } else {

                    if (orderBean.prodSysType == 1) {
                        //跳转积分订单
                        ScoreOrderDetailActivity.start(activity!!, orderBean.orderID)
                    } else {

                        //临时处理
                        var isTemplate = false
                        if (orderBean.payment == "7") {
                            if ((orderBean.product?.isNotEmpty() == true)) {
                                isTemplate = true
                                orderBean.product?.get(0)?.run {
                                    templateID = 1
                                    templatePay = 1
                                }
                            }
                        }

                        //=1的时候走  支付二维码接口
                        if (!ListUtil.isEmpty(orderBean.product) && isTemplate) {
                            // PayQrCodeActivity receives its order through static fields, so they
                            // must be set before start is called. The sub-order is cleared so that
                            // no value left from an earlier order is reused.
                            PayQrCodeActivity.orderBean = orderBean
                            PayQrCodeActivity.subOrderBean = null
                            PayQrCodeActivity.start(activity!!)
                        } else {
                            OrderDetailActivity.start(activity!!, orderBean.orderID)
                        }
                    }
                }
            }
            com.zenratia.A6072114656807.R.id.tv_appraise -> {
                // An order with exactly one product is reviewed directly, using its prodSpecsID as
                // both target and spec. Orders with several products, or with a null product list,
                // open the product picker.
                if (orderBean.product != null && orderBean.product.size == 1) {
                    val productBean = orderBean.product[0]
                    val data = AppraiseContentBean()
                    data.targetID = productBean.prodSpecsID
                    data.targetType = 1
                    data.prodSpecsID = productBean.prodSpecsID
                    data.targetName = productBean.prodName
                    data.orderID = orderBean.orderID
                    AppraiseActivity.start(activity!!, data)
                }else{
                    AppraiseProdListActivity.start(activity!!, orderBean)
                }
            }
            // The order is closed only after the user confirms, which is when the dialog passes
            // IDialog.YES.
            com.zenratia.A6072114656807.R.id.tv_close -> IDialog.getInstance().showChooseDialog(activity, null, "确认取消支付，关闭订单？", true) {
                //-1 为确认按钮
                if (IDialog.YES == it) {
                    orderViewModel.closeOrder(orderBean.orderID, true, orderBean.prodSysType)
                }
            }
            com.zenratia.A6072114656807.R.id.tv_share -> {
                GroupOrderShareActivity.start(activity!!, null, orderBean)
            }
        }
    }

    /**
     * currentPage is not reset here. It becomes 1 only when the first page returns rows.
     */
    override fun refreshData() {
        isRefresh = true
        noMore = false
        orderViewModel.getOrderList(clientOrderStatus, 1, isIntegral)
    }

    private fun startSecondsTimer(millisInFuture: Long) {
        // Cancelling first ensures that only one timer ever ticks, since a restart replaces the
        // old one.
        cancelSecondsTimer()
        // Ticks every 1000 ms. Each tick redraws all rows so their countdowns are computed again
        // from endTime.
        secondsTimer = object : CountDownTimer(millisInFuture, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                adapter.notifyDataSetChanged()
            }

            override fun onFinish() {}
        }
        secondsTimer?.start()
    }

    private fun cancelSecondsTimer() {
        secondsTimer?.cancel()
        secondsTimer = null
    }

    override fun onDestroy() {
        // Cancelling the timer stops ticks from reaching the adapter after the fragment is
        // destroyed.
        cancelSecondsTimer()
        super.onDestroy()
    }

    private fun updateCloseStatus(orderID: String?) {
        // Only the first order with a matching ID is changed. Its installment sub-orders are
        // closed too, and then the timer is checked again, because a closed order no longer counts
        // as unpaid.
        for (order in adapter.data) {
            if (orderID == order.orderID) {
                order.orderStatus = "3"
                order.orderStatusText = "已关闭"
                //分期支付
                order.byStagesData?.forEach { data ->
                    data.orderStatus = "3"
                    data.orderStatusText = "已关闭"
                    data.isPayment = 2
                }
                adapter.notifyDataSetChanged()
                tryOpenTimer()
                break
            }
        }

        //订单列表关闭订单，要在关闭之后刷新接口
        val top = ActivityTask.getInstance().topActivity
        if (top is OrderListActivity) {
            refreshData()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        //处理支付成功与关闭订单事件
        when (event.key) {
            "order_pay_success" -> {
                // Lists with status "4" ignore payment success. All other lists reload after 1500
                // ms, and only if the app handler exists.
                if ("4" != clientOrderStatus) {
                    HlsApp.instance.mHandler?.postDelayed({
                        refreshData()
                    }, 1500)
                }
            }

            "close_order" -> {
                // Non-integral lists handle close_order, except the status "2" list. A value that
                // is not a String is passed on as null.
                if (!isIntegral) {
                    if ("2" != clientOrderStatus) {
                        updateCloseStatus(event.value as? String)
                    }
                }
            }

            "close_integral_order" -> {
                if (isIntegral) {
                    // Integral lists handle only close_integral_order, so each close event updates
                    // just one kind of list.
                    updateCloseStatus(event.value as? String)
                }
            }

        }
    }
}
