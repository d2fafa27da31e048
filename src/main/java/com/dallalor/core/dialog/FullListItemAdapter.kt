/*
 * Binds each string to a row and shows the check icon only where the text equals checkItem; a null
 * checkItem checks no row.
 */
package com.dallalor.core.dialog

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.R

class FullListItemAdapter(var checkItem: String? = null) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.adapter_full_list_item) {

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.getView<TextView>(R.id.tv_item).text = item

        // The match is by text, so every duplicate of the checked string is marked.
        if (item == checkItem) {
            helper.getView<View>(R.id.iv_check).visibility = View.VISIBLE
        } else {
            helper.getView<View>(R.id.iv_check).visibility = View.GONE
        }

    }

}
