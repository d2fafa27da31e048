/*
 * Binds one row per paper structure group: its title, its description when one exists, and a
 * nested grid of that group's questions drawn by KaoShiAnswerSheetAdapter. A tap on a grid cell
 * hands the question bean to lis rather than a position, because the cell position only counts
 * within its own group.
 */
package com.dallalor.zenratia.ui.kaoshi.card

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.util.UIUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.ExerciseItemBean
import com.dallalor.zenratia.entity.PaperQuestionInfo.StructureInfo
import com.dallalor.zenratia.util.AppUtil

class KaoShiSheetGroupAdapter(var doType: Int, var lis: ((ExerciseItemBean) -> Unit)?) :
    BaseQuickAdapter<StructureInfo, BaseViewHolder>(R.layout.adapter_answer_sheet_exam) {

    var examing = false

    override fun convert(holder: BaseViewHolder, item: StructureInfo) {
        holder.getView<TextView>(R.id.tv_group_title).text = item.structureName
        val groupDesc = holder.getView<TextView>(R.id.tv_group_desc)
        if (item.structureDescription.isNullOrEmpty()) {
            groupDesc.visibility = View.GONE
        } else {
            groupDesc.visibility = View.VISIBLE
            groupDesc.text = item.structureDescription
        }

        val recyclerView = holder.getView<RecyclerView>(R.id.rv_sheet)
        // Uses the same column rule as the dialog's height estimate, so the estimated row count
        // matches the grid that is drawn.
        val spanCount = if (AppUtil.isFitPadUI()) {
            val ratio =
                UIUtil.getDisplayMetrics(context).widthPixels * 1.0 / context.resources.getDimensionPixelSize(
                    R.dimen.d_70dp
                )
            (ratio + 0.2).toInt()
        } else {
            5
        }
        recyclerView.layoutManager = GridLayoutManager(context, spanCount)
        // Cleared first because holders are recycled, so a group with null or empty questions
        // would otherwise keep showing the previous group's cells.
        recyclerView.adapter = null
        item.questions?.let {
            if (it.isNotEmpty()) {
                val adapter = KaoShiAnswerSheetAdapter(doType)
                adapter.data = item.questions!!
                recyclerView.adapter = adapter
                // The position here is relative to this group's adapter, so the bean is looked up
                // before it is passed on.
                adapter.setOnItemClickListener { _, _, position ->
                    lis?.invoke(adapter.getItem(position))
                }
            }
        }
    }
}
