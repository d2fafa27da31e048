/*
 * Shows the logistics trace for one order. The order arrives through a static field set by
 * start(), and its header fields are written into the layout. refreshData then asks OrderViewModel
 * for the trace, and two LiveData observers registered in initData switch LoadPageHolder between
 * loading, empty and success and fill LogisticsAdapter. start() must run before the activity is
 * created, because every method here dereferences the stored order with !!.
 */
package com.dallalor.zenratia.ui.order

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.OrderBean
import com.dallalor.zenratia.viewmodel.OrderViewModel

/**
 * 物流查询
 */
class LogisticsActivity : BaseActivity() {
    private val orderViewModel by lazy { ViewModelProvider(this)[OrderViewModel::class.java] }
    private lateinit var loadPageHolder: LoadPageHolder
    lateinit var adapter: LogisticsAdapter

    override fun getLayoutResId(): Int {
        return R.layout.activity_logistics
    }

    // the adapter's data setter is internal to the adapter library
    @Suppress("INVISIBLE_SETTER")
    override fun initData() {
        super.initData()
        loadPageHolder = LoadPageHolder(findViewById(R.id.fl_container))
        orderViewModel.errorLiveData.observe(this) {
            // A failed request shows the empty page rather than a separate error state.
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
        }
        // LiveData only delivers once the activity is started, so adapter, assigned further down
        // in initData, is already set when this runs.
        orderViewModel.logisticsLiveData.observe(this) { bean ->
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            adapter.data = bean
            // Reverses the assigned list in place, so rows appear in the opposite order to the one
            // the view model delivered.
            adapter.data.reverse()
            adapter.notifyDataSetChanged()
        }
        findViewById<TextView>(R.id.tv_order_id).text = "订单编号: ${sOrder!!.orderID}"
        // A null or empty shipper name hides the whole shipper row.
        if (sOrder?.shipperName?.isNotEmpty() == true) {
            findViewById<TextView>(R.id.tv_shipper_info).text =
                "${sOrder!!.shipperName}: ${sOrder!!.logisticCode}"
            findViewById<LinearLayout>(R.id.ll_shipper_info).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_shipper_info).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tv_rcv_name_tel).text =
            "收货人: ${sOrder!!.receiveName}        ${sOrder!!.receiveTelephone}"
        findViewById<TextView>(R.id.tv_rcv_address).text =
            "收货地址：${sOrder!!.area} ${sOrder!!.address}"
        adapter = LogisticsAdapter()
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        findViewById<TextView>(R.id.tv_copy).setOnClickListener {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = ClipData.newPlainText("快递单号", sOrder!!.logisticCode)
            clipboard.setPrimaryClip(clipData)
            ToastUtil.showToastShort("复制成功")
        }
    }

    override fun refreshData() {
        super.refreshData()
        // LOADING is set first and replaced at once with EMPTY when either code is null or empty,
        // so no request is sent without both, and the !! calls below cannot fail after this check.
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        if (sOrder!!.shipperCode.isNullOrEmpty() || sOrder!!.logisticCode.isNullOrEmpty()) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
        } else {
            orderViewModel.getLogistics(sOrder!!.shipperCode!!, sOrder!!.logisticCode!!)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The order is cleared only when the activity is really finishing, so a recreation after a
        // configuration change still finds it.
        if (isFinishing) {
            sOrder = null
        }
    }

    companion object {
        private var sOrder: OrderBean? = null
        fun start(context: Context, order: OrderBean) {
            sOrder = order
            val intent = Intent(context, LogisticsActivity::class.java)
            context.startActivity(intent)
        }
    }
}
