/*
 * Shows one order's shipping details from the data property: carrier name and tracking number with
 * a copy button, the receiver's name, phone and address, and a tracking timeline drawn by
 * LogisticsAdapter. Data must be set before initData or bindEvent runs, and both methods reach
 * views through view!!, so the fragment's view must already exist.
 */
package com.dallalor.zenratia.ui.order

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseFragment
import com.dallalor.zenratia.entity.OrderLogisticsBean
import com.dallalor.zenratia.util.AppUtil

/**
 * HlsApp
 * 物流信息
 */

class LogisticsFragment : AppBaseFragment() {
    override fun getLayoutResId(): Int {
        return R.layout.fragment_logistics
    }

    override fun initData() {
        super.initData()
        val code = data.logisticCode
        // A null or empty tracking code hides the copy button and carrier texts with INVISIBLE, so
        // they keep their layout space.
        if (code != null && code.isNotEmpty()) {
            view!!.findViewById<TextView>(R.id.tv_shipper_name).text = data.logisticCompanyName
            view!!.findViewById<TextView>(R.id.tv_shipper_info).text = "快递编号: ${data.logisticCode}"
            view!!.findViewById<TextView>(R.id.tv_copy).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_shipper_name).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_shipper_info).visibility = View.VISIBLE
        } else {
            view!!.findViewById<TextView>(R.id.tv_copy).visibility = View.INVISIBLE
            view!!.findViewById<TextView>(R.id.tv_shipper_name).visibility = View.INVISIBLE
            view!!.findViewById<TextView>(R.id.tv_shipper_info).visibility = View.INVISIBLE
        }
        view!!.findViewById<TextView>(R.id.tv_rcv_name).text = data.receiveName
        view!!.findViewById<TextView>(R.id.tv_rcv_tel).text = data.receiveTelephone
        view!!.findViewById<TextView>(R.id.tv_rcv_address).text = data.receiveFullAddress
        var traces=data.logisticTracking
        // The list gets an adapter only when there are tracking entries; otherwise it is left
        // without one.
        if (traces!=null&&!traces.isEmpty()){
            val adapter = LogisticsAdapter()
            adapter.data = data.logisticTracking
            view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter=adapter
        }


    }

    lateinit var data: OrderLogisticsBean

    override fun bindEvent() {
        super.bindEvent()
        // The click copies the tracking number, with its label, through AppUtil.
        view!!.findViewById<TextView>(R.id.tv_copy).setOnClickListener {
            AppUtil.copyText(activity,data.logisticCode, "快递单号")
        }
    }
}
