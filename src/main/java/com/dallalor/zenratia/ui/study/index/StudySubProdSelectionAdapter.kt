/*
 * Binds each group name in the jump menu and mirrors its isSelect flag onto the text view's
 * selected state; the dialog sets those flags and refreshes this adapter when the menu opens.
 */
package com.dallalor.zenratia.ui.study.index

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.StudySubGroupProd

class StudySubProdSelectionAdapter : BaseQuickAdapter<StudySubGroupProd, BaseViewHolder>(R.layout.adapter_study_sub_prod_catalog) {

    override fun convert(holder: BaseViewHolder, item: StudySubGroupProd) {
        with(holder.itemView) {
            findViewById<TextView>(R.id.tv_sub_prod_group_name).text = item.groupName
            findViewById<TextView>(R.id.tv_sub_prod_group_name).isSelected = item.isSelect
        }
    }
}
