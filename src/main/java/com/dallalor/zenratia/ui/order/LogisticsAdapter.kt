/*
 * Binds each logistics tracking entry to one row of a vertical timeline; the row's dot, connector
 * lines and text color depend on whether it is the first or last row, and its texts come from the
 * entry's station and time fields.
 */
package com.dallalor.zenratia.ui.order

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.LogisticsBean

class LogisticsAdapter : BaseQuickAdapter<LogisticsBean, BaseViewHolder>(R.layout.adapter_logistics) {

    override fun convert(holder: BaseViewHolder, item: LogisticsBean) {
        val position = holder.layoutPosition
        val isLastPosition = itemCount - 1 == position
        holder.itemView.apply {
            // Both branches set the dot, top line and text color because a recycled holder keeps
            // the previous row's state; only the first row gets the highlighted dot, main color
            // and no line above it.
            if (position == 0) {
                findViewById<ImageView>(R.id.iv_flag_ship).setImageResource(R.drawable.icon_logistic_dot_last)
                findViewById<View>(R.id.top_line).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv_ship_info).setTextColor(resources.getColor(R.color.main_color))
            } else {
                findViewById<View>(R.id.top_line).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_flag_ship).setImageResource(R.drawable.icon_logistic_dot)
                findViewById<TextView>(R.id.tv_ship_info).setTextColor(resources.getColor(R.color.gray3))
            }
            // With three entries, row 2 hides its bottom line; with a single entry, row 0 hides
            // both lines.
            if (isLastPosition)
                findViewById<View>(R.id.bottom_line).visibility = View.GONE
            else
                findViewById<View>(R.id.bottom_line).visibility = View.VISIBLE

            findViewById<TextView>(R.id.tv_ship_info).text = item.AcceptStation
            findViewById<TextView>(R.id.tv_ship_time).text = item.AcceptTime
        }
    }
}
