/*
 * Binds one structure group of a paper. The title and optional description are shown only when
 * mold is "paper", followed by a nested AnswerSheetAdapter grid of the group's questions. A tap on
 * a nested cell hands its question to lis.
 */
package com.dallalor.zenratia.ui.paper.sheet

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.util.UIUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.ExerciseItemBean
import com.dallalor.zenratia.entity.PaperQuestionInfo
import com.dallalor.zenratia.util.AppUtil

class AnswerSheetExamAdapter(
    var doType: Int,
    var mold: String?,
    var lis: ((ExerciseItemBean) -> Unit)?
) : BaseQuickAdapter<PaperQuestionInfo.StructureInfo, BaseViewHolder>(R.layout.adapter_answer_sheet_exam, null) {

    override fun convert(holder: BaseViewHolder, item: PaperQuestionInfo.StructureInfo) {
        val tvGroupTitle = holder.getView<TextView>(R.id.tv_group_title)
        if (mold == "paper") {
            tvGroupTitle.visibility = View.VISIBLE
            tvGroupTitle.text = item.structureName
            val tvGroupDesc = holder.getView<TextView>(R.id.tv_group_desc)
            if (item.structureDescription.isNullOrEmpty()) {
                tvGroupDesc.visibility = View.GONE
            } else {
                tvGroupDesc.visibility = View.VISIBLE
                tvGroupDesc.text = item.structureDescription
            }
        } else {
            tvGroupTitle.visibility = View.GONE
        }

        val recyclerView = holder.getView<RecyclerView>(R.id.rv_sheet)
        // On pad layouts the column count is the screen width divided by 60dp, plus 0.2,
        // truncated. For example, 1000px wide with 60dp at 150px gives 6.67 + 0.2 = 6.87, so 6
        // columns.
        val spanCount = if (AppUtil.isFitPadUI()) {
            val dm = UIUtil.getDisplayMetrics(context)
            (dm.widthPixels * 1.0 / context.resources.getDimensionPixelSize(R.dimen.d_60dp) + 0.2).toInt()
        } else {
            6
        }
        recyclerView.layoutManager = GridLayoutManager(context, spanCount)
        // Clearing the adapter keeps a recycled holder from showing the previous group's cells.
        if (item.questions.isNullOrEmpty()) {
            recyclerView.adapter = null
            return
        }
        // A new inner adapter is made on every bind, and its curIndex stays -1. So for a doType
        // other than 0 or 1, no cell is highlighted.
        val adapter = AnswerSheetAdapter(doType)

        adapter.data = item.questions
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            lis?.invoke(adapter.getItem(position))
        }
    }
}
