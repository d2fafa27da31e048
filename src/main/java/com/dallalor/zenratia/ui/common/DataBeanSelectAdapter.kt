/*
 * Binds each DataBean's name to the tv_item text and copies its isSelected flag to the view's
 * selected state. The adapter reads the flag but never changes it.
 */
package com.dallalor.zenratia.ui.common

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.DataBean

class DataBeanSelectAdapter :
    BaseQuickAdapter<DataBean, BaseViewHolder>(R.layout.adapter_data_item_select_hr_bg) {
    override fun convert(holder: BaseViewHolder, item: DataBean) {
        holder.getView<TextView>(R.id.tv_item).apply {
            text = item.name
            isSelected = item.isSelected
        }
    }
}
