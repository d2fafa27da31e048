/*
 * Binds area names to rows and marks the row whose name equals area as selected.
 */
package com.dallalor.zenratia.ui.paper.daily

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R

class DailyAreaAdapter :BaseQuickAdapter<String, BaseViewHolder>(R.layout.adapter_daily_area){
    var area:String?=null
    override fun convert(holder: BaseViewHolder, item: String) {
        val tv = holder.getView<TextView>(R.id.tv_daily_area)
        tv.text = item
        // A null area selects no row, and a new value shows only after the rows rebind.
        tv.isSelected = item == area
    }
}
