/*
 * Draws each question cell of an answer sheet as a numbered circle whose background shows the
 * question's state. doType picks the scheme: with 0, cells show only answered or unanswered; with
 * 1, objective questions also show their graded result; any other value highlights only the cell
 * at curIndex and restores the default look for the rest. AnswerSheetGroupAdapter creates one of
 * these per group and supplies its questions.
 */
package com.dallalor.zenratia.ui.kaoshi.sheet

import android.content.res.ColorStateList
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.ExerciseItemBean

/**
 * 展示答案单元格
 *  0：做题界面
 *  1：交卷界面
 *  2：考试结果界面
 */
class ExerciseAnswerSheetAdapter(var doType: Int) // 0做题 1交卷 2考试结果分析
    : BaseQuickAdapter<ExerciseItemBean, BaseViewHolder>(R.layout.adapter_answer_sheet) {

    // 选中的题
    var curIndex = -1

    override fun convert(holder: BaseViewHolder, item: ExerciseItemBean) {
        val tvCell = holder.getView<TextView>(R.id.tv_cell)
        if (null != item.index)
            // The question's own index is preferred, and the 1-based position in this grid is the
            // fallback, so numbering can continue across groups.
            tvCell.text = item.index.toString()   // 从题目信息中获取到序号
        else
            tvCell.text = (holder.layoutPosition + 1).toString()

        if (doType == 0 || doType == 1) {
            if (null != item.answer) {
                val answerInfo = item.answer
                var isAnswerObjective = item.isObjective
                if (isAnswerObjective)               // 答案是客观题，根据批改信息具体显示哪张图
                {
                    if (doType == 0)                         // 是做题界面，只显示已作答状态即可
                        tvCell.setBackgroundResource(R.drawable.circle_answer_done);
                    else
                        when (answerInfo!!.isCorrect) {
                            1 -> tvCell.setBackgroundResource(R.drawable.circle_answer_correct)
                            2 -> tvCell.setBackgroundResource(R.drawable.circle_answer_error)
                            else -> tvCell.setBackgroundResource(R.drawable.circle_answer_unknown)
                        }
                } else                               // 答案是主观题，根据有没有选答案显示图片
                {
                    // A subjective answer counts as not done only when both the text answer and
                    // the attachments are null or empty. A text answer or an attachment alone
                    // gives the unknown style.
                    if ((answerInfo!!.answer == null || answerInfo.answer!!.isEmpty()) &&
                            (answerInfo.attachs == null || answerInfo.attachs!!.isEmpty()))
                        tvCell.setBackgroundResource(R.drawable.circle_answer_not_done);// 如果没选答案
                    else
                        tvCell.setBackgroundResource(R.drawable.circle_answer_unknown);// 如果选了答案
                }
            } else                                           // 该题没有作答
                tvCell.setBackgroundResource(R.drawable.circle_answer_not_done);
        } else {
            // The tag holds the layout's original text colours from the first time the view is
            // bound. Recycled cells that were turned white can then get those colours back.
            if (tvCell.tag == null)
                tvCell.tag = tvCell.textColors  // 保存布局中的默认文字颜色
            // The default curIndex of -1 matches no position, so nothing is highlighted. Setting
            // curIndex does not redraw the cells by itself.
            if (holder.layoutPosition == curIndex) {
                tvCell.setBackgroundResource(R.drawable.circle_answer_done)
                tvCell.setTextColor(-0x1)  // Color.WHITE
            } else {
                tvCell.setBackgroundResource(R.drawable.circle_answer_not_done);
                tvCell.setTextColor(tvCell.tag as ColorStateList)
            }
        }
    }
}
