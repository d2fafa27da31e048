/*
 * Renders an answer sheet as a list of question groups, each with a title, an optional description
 * and a nested grid of question cells. For every group, convert builds a new grid and a new
 * ExerciseAnswerSheetAdapter that carries this adapter's doType, then passes a tapped cell's
 * question to the lis callback.
 */
package com.dallalor.zenratia.ui.kaoshi.sheet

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

class AnswerSheetGroupAdapter(var doType: Int, var lis: ((item: ExerciseItemBean) -> Unit)?)
    : BaseQuickAdapter<PaperQuestionInfo.StructureInfo, BaseViewHolder>(R.layout.adapter_answer_sheet_exam) {

    var examing = false

    // data 的 setter 在 BRVAH 中是 internal 的
    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    override fun convert(holder: BaseViewHolder, item: PaperQuestionInfo.StructureInfo) {
        holder.getView<TextView>(R.id.tv_group_title).text = item.structureName
        val tvGroupDesc = holder.getView<TextView>(R.id.tv_group_desc)
        // The description view is hidden when the text is null or empty, so no blank gap is left
        // under the title.
        if (null == item.structureDescription || item.structureDescription!!.isEmpty())
            tvGroupDesc.visibility = View.GONE
        else {
            tvGroupDesc.visibility = View.VISIBLE
            tvGroupDesc.text = item.structureDescription
        }

        val rvSheet = holder.getView<RecyclerView>(R.id.rv_sheet)
        // On the pad layout the column count is the screen width divided by the 60dp cell size,
        // plus 0.2, then truncated; for example, 1170px / 150px = 7.8, plus 0.2 gives 8.0, so 8
        // columns. Other layouts use a fixed 6.
        val columns = if (AppUtil.isFitPadUI())
            ((UIUtil.getDisplayMetrics(context).widthPixels * 1.0 / context.resources.getDimensionPixelSize(R.dimen.d_60dp)) + 0.2).toInt()
            else 6
        rvSheet.layoutManager = GridLayoutManager(context, columns)
        // A recycled row may still hold the previous group's grid adapter, so it is cleared first;
        // otherwise a group with no questions would show stale cells.
        rvSheet.adapter = null

        val curQuestions = item.questions
        if (null != curQuestions && curQuestions.isNotEmpty()) {
            val adapter = ExerciseAnswerSheetAdapter(doType)
            adapter.data = item.questions
            rvSheet.adapter = adapter

            // The position belongs to the nested adapter, so the callback receives that group's
            // question item.
            adapter.setOnItemClickListener { _, _, position ->
                lis?.invoke(adapter.getItem(position))
            }
        }
    }
}
