/*
 * Binds each string to a row of the bottom select dialog and highlights only the row whose data
 * position equals selectPosition; the default -1 highlights none.
 */
package com.dallalor.core.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.R

/**
 * Rows of the bottom select dialog; the selected row is drawn in the main colour with a check.
 */
class BottomDialogItemAdapter(private var selectPosition: Int = -1) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.layout_bottom_dialog_select_item) {

    /**
     * Only stores the index; rows already on screen keep their look until the adapter rebinds
     * them, for example after notifyDataSetChanged.
     */
    fun setSelectPosition(position: Int) {
        selectPosition = position
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        val tvItem = holder.getView<TextView>(R.id.tv_item)
        tvItem.text = item
        // layoutPosition counts header rows, so subtracting headerLayoutCount gives the data
        // index: with one header, layout position 2 is item 1.
        val selected = holder.layoutPosition - headerLayoutCount == selectPosition
        tvItem.setTextColor(context.resources.getColor(if (selected) R.color.main_color else R.color.gray3))
        holder.getView<View>(R.id.iv_check).visibility = if (selected) View.VISIBLE else View.INVISIBLE
    }
}
