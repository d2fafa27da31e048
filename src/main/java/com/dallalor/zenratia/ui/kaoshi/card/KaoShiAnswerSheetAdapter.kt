/*
 * Binds one answer-sheet cell per exercise, setting its number and a background and text colour
 * that show whether and how it was answered. The four colours are read once from the application
 * context when the adapter is created. doType decides whether objective answers are only marked as
 * answered (0) or graded by isCorrect. Subjective answers count as answered only when they have
 * text or attachments.
 */
package com.dallalor.zenratia.ui.kaoshi.card

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.ExerciseItemBean

class KaoShiAnswerSheetAdapter(var doType: Int) : BaseQuickAdapter<ExerciseItemBean, BaseViewHolder>(R.layout.adapter_exercise_answer_sheet) {

    val textYes = HlsApp.appContext.resources.getColor(R.color.exercise_sheet_text_yes)
    val textError = HlsApp.appContext.resources.getColor(R.color.exercise_sheet_text_no)
    val textNotDone = HlsApp.appContext.resources.getColor(R.color.exercise_sheet_text_normal)
    val textDone =  HlsApp.appContext.resources.getColor(R.color.exercise_sheet_text_done)

    var curIndex = -1;

    override fun convert(holder: BaseViewHolder, item: ExerciseItemBean) {
        val cell = holder.getView<TextView>(R.id.tv_cell)
        // The cell shows item.index when it is set, otherwise the 1-based position, so position 4
        // shows "5".
        if (item.index != null) {
            cell.text = item.index.toString()
        }else {
            cell.text = (holder.layoutPosition+1).toString()
        }
        // A missing answer object always gives the not-answered style, whatever the question type.
        if (item.answer == null) {
            cell.setBackgroundResource(R.drawable.shape_exercise_answer_sheet_nodo)
            cell.setTextColor(textNotDone)
        }else {
            if (item.isObjective()) {   // 客观题
                if (doType == 0) {
                    // 不判对错，只标记已作答
                    cell.setBackgroundResource(R.drawable.shape_exercise_answer_sheet_done)
                    cell.setTextColor(textDone)
                }else {
                    // 判断
                    if (item.answer?.isCorrect == 2) {  // 错误
                        cell.setBackgroundResource(R.drawable.shape_exercise_answer_sheet_error)
                        cell.setTextColor(textError)
                    }else  if (item.answer?.isCorrect == 1) {
                        cell.setBackgroundResource(R.drawable.shape_exercise_answer_sheet_yes)
                        cell.setTextColor(textYes)
                    }else {
                        cell.setBackgroundResource(R.drawable.shape_exercise_answer_sheet_done)
                        cell.setTextColor(textDone)
                    }
                }
            }else {
                // An answer object with neither text nor attachments is styled the same as a
                // missing answer.
                if (item.answer?.answer.isNullOrEmpty() && item.answer?.attachs.isNullOrEmpty()) {
                    cell.setBackgroundResource(R.drawable.shape_exercise_answer_sheet_nodo)
                    cell.setTextColor(textNotDone)
                }else {
                    cell.setBackgroundResource(R.drawable.shape_exercise_answer_sheet_done)
                    cell.setTextColor(textDone)
                }
            }
        }
    }
}
