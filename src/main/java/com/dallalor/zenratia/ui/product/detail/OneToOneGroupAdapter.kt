/*
 * Lists the slot groups, one row per group with its name and a three-column grid of slots rendered
 * by the nested OneToOneSubAdapter. Each slot shows its time range, price and status label, and it
 * is highlighted when it equals selectOneToOneBean. A tap on any slot is passed to lis. The outer
 * convert sets the inner adapter and its data again on every bind, so notifying the outer adapter
 * redraws the inner grids with the current selection.
 */
package com.dallalor.zenratia.ui.product.detail

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.OneToOneBean
import com.dallalor.zenratia.bean.OneToOneGroupBean
import kotlinx.android.synthetic.main.adapter_one_to_one.view.*
import kotlinx.android.synthetic.main.adapter_one_to_one_group.view.*

class OneToOneGroupAdapter(var lis: (OneToOneBean) -> Unit) :
    BaseQuickAdapter<OneToOneGroupBean, BaseViewHolder>(R.layout.adapter_one_to_one_group) {

    // Inner so that convert can read the outer selectOneToOneBean.
    inner class OneToOneSubAdapter : BaseQuickAdapter<OneToOneBean, BaseViewHolder>(R.layout.adapter_one_to_one) {
        val sb = StringBuilder()
        override fun convert(holder: BaseViewHolder, item: OneToOneBean) {
            val view = holder.itemView
            sb.clear()
            // For example, beginHour 9:00 and endHour 10:00 give "9:00-10:00", and price 200 gives
            // "¥ 200".
            sb.append(item.beginHour).append("-").append(item.endHour)
            view.tv_one2one_time.text = sb.toString()
            sb.clear()
            sb.append("¥").append(" ").append(item.price)
            view.tv_one2one_price.text = sb.toString()
            // Status 1 or any unlisted value gives an empty label, which is hidden below.
            val statusStr = when (item.status) {
//                    1-未预约，2-待支付，3-已购课，4-已预约
                2 -> "待支付"
                3 -> "我的课程"
                4 -> "已预约"
                else -> {
                    ""
                }
            }
            // Status 2 uses a fixed colour; the others use a selector, so their colour follows
            // isSelected.
            if (item.status == 2) {
                view.tv_one2one_status.setTextColor(view.context.resources.getColor(R.color.color_price))
            } else {
                view.tv_one2one_status.setTextColor(view.context.resources.getColorStateList(R.color.ono_to_one_adapter_text_selector))
            }
            view.tv_one2one_status.text = statusStr
            if (statusStr.isNullOrEmpty()) {
                view.tv_one2one_status.visibility = View.GONE
            } else {
                view.tv_one2one_status.visibility = View.VISIBLE
            }
            // Compared with ==, so the equals of OneToOneBean decides which slot is highlighted.
            if (item == selectOneToOneBean) {
                view.ll_one2one_content.isSelected = true
                view.tv_one2one_time.isSelected = true
                view.tv_one2one_price.isSelected = true
                view.tv_one2one_status.isSelected = true
            } else {
                view.ll_one2one_content.isSelected = false
                view.tv_one2one_time.isSelected = false
                view.tv_one2one_price.isSelected = false
                view.tv_one2one_status.isSelected = false
            }
        }
    }

    // Set and cleared by the fragment; null means no slot is selected.
    var selectOneToOneBean: OneToOneBean? = null

    override fun convert(holder: BaseViewHolder, item: OneToOneGroupBean) {
        val view = holder.itemView
        view.tv_one2one_group.text = item.groupName
        val rv = view.rv_one2one
        // A recycled row keeps its inner adapter; the click listener is attached only when the
        // adapter is first created.
        val adapter = (rv.adapter as? OneToOneSubAdapter) ?: OneToOneSubAdapter().apply {
            setOnItemClickListener { adapter, view, position ->
                lis.invoke(getItem(position))
            }
        }
        adapter.data = item.list
        // Each bind sets a new three-column layout manager.
        rv.layoutManager = GridLayoutManager(view.context, 3)
        rv.adapter = adapter
    }
}
