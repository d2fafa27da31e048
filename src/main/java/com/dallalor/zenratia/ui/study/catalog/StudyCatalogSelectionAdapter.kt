/*
 * Shows each CatalogGroupBean by its groupName. The selected state of the TextView follows
 * isSelect, so the caller must change isSelect and rebind the row to move the highlight.
 */
package com.dallalor.zenratia.ui.study.catalog

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.CatalogGroupBean

class StudyCatalogSelectionAdapter:BaseQuickAdapter<CatalogGroupBean, BaseViewHolder>(R.layout.adapter_study_catalog_selection) {
    override fun convert(holder: BaseViewHolder, item: CatalogGroupBean) {
        val itemview =holder.itemView
        itemview.findViewById<TextView>(R.id.tv_study_catalog_selection_name).text =item.groupName
        itemview.findViewById<TextView>(R.id.tv_study_catalog_selection_name).isSelected = item.isSelect
    }
}
