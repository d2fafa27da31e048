/*
 * Draws one numbered grid cell per question of an answer sheet. Each cell shows the item's own
 * index, or its 1-based position when there is none. For doType 0 and 1 the cell's background
 * shows the answer state; for any other doType only the cell at curIndex is highlighted.
 */
package com.dallalor.zenratia.ui.paper.sheet

import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.ExerciseItemBean

class AnswerSheetAdapter(var doType: Int) :
    BaseQuickAdapter<ExerciseItemBean, BaseViewHolder>(R.layout.adapter_answer_sheet, null) {

    // 当前选中的位置
    var curIndex = -1

    /**
     * These are the text colors of the first cell bound, cached once. Holders are recycled, so a
     * later view may already carry the white highlight color and cannot be read instead.
     */
    private var defaultTextColors: ColorStateList? = null

    override fun convert(holder: BaseViewHolder, item: ExerciseItemBean) {
        val tvCell = holder.getView<TextView>(R.id.tv_cell)
        val textColors = defaultTextColors ?: tvCell.textColors.also { defaultTextColors = it }
        if (item.index != null) {
            tvCell.text = item.index.toString()
        } else {
            // With no index, the cell at position 3 shows "4".
            tvCell.text = (holder.layoutPosition + 1).toString()
        }
        // In doType 0, an answered objective question is only marked done. In doType 1 it is
        // colored by answerStatus: 0 is wrong, 1 is correct, and any other value gets the unknown
        // style.
        if (doType == 0 || doType == 1) {
            if (item.answer != null) {
                if (item.isObjective()) {
                    // 客观题
                    if (doType == 0) {
                        // 做题
                        tvCell.setBackgroundResource(R.drawable.circle_answer_done)
                    } else {
                        // 统计
                        when (item.answer.answerStatus) {
                            0 -> {
                                // 错误
                                tvCell.setBackgroundResource(R.drawable.circle_answer_error)
                            }
                            1 -> {
                                // 正确
                                tvCell.setBackgroundResource(R.drawable.circle_answer_correct)
                            }
                            else -> {
                                tvCell.setBackgroundResource(R.drawable.circle_answer_unknown)
                            }
                        }
                    }
                } else {
                    // 主观操作题
                    if (item.answer.answer2.isNullOrEmpty() && item.answer.imgs.isNullOrEmpty()) {
                        // 无作答内容
                        tvCell.setBackgroundResource(R.drawable.circle_answer_not_done)
                    } else {
                        // A subjective answer reaches this branch when it has text (answer2) or
                        // images. It shows the unknown style because it is not graded here.
                        tvCell.setBackgroundResource(R.drawable.circle_answer_unknown)
                    }
                }
            } else {
                // 没做
                tvCell.setBackgroundResource(R.drawable.circle_answer_not_done)
            }
        } else {
            // The text color is set in both branches because a recycled cell may still be white
            // from an earlier highlight.
            if (holder.layoutPosition == curIndex) {
                tvCell.setBackgroundResource(R.drawable.circle_answer_done)
                tvCell.setTextColor(Color.WHITE)
            } else {
                tvCell.setBackgroundResource(R.drawable.circle_answer_not_done)
                tvCell.setTextColor(textColors)
            }
        }
    }
}
