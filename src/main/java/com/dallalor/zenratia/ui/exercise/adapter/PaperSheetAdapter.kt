/*
 * Binds each structure block of a paper's answer sheet: the block name, an optional description
 * and a nested grid of question cells served by an ExerciseAnswerSheetAdapter. The grid's column
 * count depends on AppUtil.isFitPadUI. A tap on any cell passes that cell item's index to the
 * optional lis callback.
 */
package com.dallalor.zenratia.ui.exercise.adapter

import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.util.UIUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.PaperQuestionInfo
import com.dallalor.zenratia.ui.exercise.main.ExerciseMainParamBean
import com.dallalor.zenratia.util.AppUtil

/**
 * 试卷-答题卡 题块
 */

class PaperSheetAdapter(var param: ExerciseMainParamBean,private val isReport:Boolean, var lis: ((Int) -> Unit)?) :
    BaseQuickAdapter<PaperQuestionInfo.StructureInfo, BaseViewHolder>(R.layout.adapter_answer_sheet_exam) {

    /**
     * The nested layout manager and adapter are rebuilt on every bind, so a recycled holder does
     * not keep the previous block's grid.
     */
    override fun convert(holder: BaseViewHolder, item: PaperQuestionInfo.StructureInfo) {
        holder.getView<TextView>(R.id.tv_group_title).text = item.structureName

        holder.getView<TextView>(R.id.tv_group_desc).apply {
            if (!item.structureDescription.isNullOrEmpty()) {
                isVisible = true
                text = item.structureDescription
            } else {
                // Setting isVisible to false makes the view GONE, so it takes no space.
                isVisible = false
            }
        }

        // 适配平板
        val column = if (AppUtil.isFitPadUI()) {
            (UIUtil.getDisplayMetrics(context).widthPixels * 1.0 /
                    context.resources.getDimensionPixelSize(R.dimen.d_70dp) + 0.2).toInt()
        } else {
            // On pads the width is divided by the dimension and 0.2 is added before truncating.
            // For example, 1600 px over 140 px gives 11.43 + 0.2, which becomes 11 columns.
            5
        }

        holder.getView<RecyclerView>(R.id.rv_sheet).apply {
            layoutManager = GridLayoutManager(this@PaperSheetAdapter.context, column)
            if (!item.questions.isNullOrEmpty()) {
                val adapter = ExerciseAnswerSheetAdapter(param,isReport).apply {
                    isInPaperStructure = true
                }
                setAdapter(adapter.apply {
                    data = item.exerciseIntros
                })
                // The callback receives the item's own index field, not its position within this
                // block's grid.
                adapter.setOnItemClickListener { _, _, position ->
                    lis?.invoke(adapter.getItem(position).index)

                }

            } else {
                // Clearing the adapter stops a recycled view from showing the cells of an earlier
                // block.
                setAdapter(null)
            }
        }
    }


}
