/*
 * Binds DataBean entries to rows that show the name and the selected state; one class serves both
 * the exam list and the region grid.
 */
package com.dallalor.zenratia.ui.product

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.DataBean

/**
 * bLocation picks the region layout instead of the exam layout.
 */
class ExamSelectAdapter(bLocation: Boolean) :
    BaseQuickAdapter<DataBean, BaseViewHolder>(if (bLocation) R.layout.adapter_exam_location_select else R.layout.adapter_exam_select) {
    override fun convert(helper: BaseViewHolder, item: DataBean) {
        val tvExam = helper.getView<TextView>(R.id.tv_exam)
        tvExam.text = item.name
        // Mirrors isSelected, so the row follows the activity's single selection.
        tvExam.isSelected = item.isSelected
    }

}
