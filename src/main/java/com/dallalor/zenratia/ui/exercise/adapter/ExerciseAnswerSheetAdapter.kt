/*
 * Draws the answer sheet: one numbered cell per exercise, colored by how that exercise was
 * answered. convert first picks the number and the optional "this time" marker. It then picks
 * which answer to judge, using a different priority in report mode. Last, it colors the cell: not
 * done, done, correct or wrong. Objective answers show correctness unless param.doType is 0;
 * subjective ones count as done once they have text or images.
 */
package com.dallalor.zenratia.ui.exercise.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.PaperAnswerBean
import com.dallalor.zenratia.ui.exercise.data.ExerciseIntro
import com.dallalor.zenratia.ui.exercise.main.ExerciseMainParamBean
import com.dallalor.zenratia.ui.exercise.util.ExerciseUtil

/**
 * isReport changes the answer priority: the temporary answer first, then the saved one, then the
 * earlier one.
 */
class ExerciseAnswerSheetAdapter(var param: ExerciseMainParamBean, private var isReport:Boolean = false) :
    BaseQuickAdapter<ExerciseIntro, BaseViewHolder>(R.layout.adapter_exercise_answer_sheet) {
    /**
     * When set, a cell shows item.index if it is above 0, otherwise its position plus one. For
     * example, index 7 shows "7", while index 0 at position 2 shows "3".
     */
    var isInPaperStructure = false
    /**
     * When false the marker view is left as it is, so this only takes effect if the layout already
     * hides it by default.
     */
    var showThisTime = false
    override fun convert(holder: BaseViewHolder, item: ExerciseIntro) {
        val tvCell = holder.getView<TextView>(R.id.tv_cell)
        val exItem = item.exItem
        if(isInPaperStructure && item.index != null) {
            if(item.index!! >0 ) {
                tvCell.text = item.index.toString()
            } else {
                tvCell.text = (holder.layoutPosition+1).toString()
            }
        } else {
            tvCell.text = (holder.layoutPosition+1).toString()
        }
        if(showThisTime) {
            val vThisTime = holder.getView<View>(R.id.tv_this_time)
            if(item.thisTime) {
                vThisTime.visibility = View.VISIBLE
            } else {
                vThisTime.visibility = View.INVISIBLE
            }
        }

        // A cell counts as not done only when there is neither an exercise item nor an earlier
        // answer.
        if (exItem == null && item.beforeAnswer== null) {
            tvCell.setBackgroundResource(R.drawable.shape_exercise_answer_sheet_nodo)
            tvCell.setTextColor(textNotDone)
        } else {
            var answerB: PaperAnswerBean?
            //判断是否为作业批改回看页面
            if(isReport) {
                //回看默认显示保存答案
                answerB = if(item.tmpAnswer == null) {
                    exItem?.answer
                } else {
                    item.tmpAnswer
                }
                //保存答案为空则显示历史答案
                if(answerB == null) {
                    answerB = item.beforeAnswer
                }
            } else {
                //默认显示保存的答案，无则显示历史答案
                answerB = exItem?.answer
                if(answerB == null) {
                    answerB = item.beforeAnswer
                }
            }
            if (answerB != null) {
                //1客观答案
                if(ExerciseUtil.isObjective(item.exItem, answerB)) {
                    // doType 0 only marks the cell as done, without showing correctness. Otherwise
                    // answerStatus 1 is correct and 0 is wrong. Any other status marks the cell as
                    // done, without showing correctness.
                    if (param.doType == 0) {
                        tvCell.setBackgroundResource(R.drawable.shape_exercise_answer_sheet_done)
                        tvCell.setTextColor(textDone)
                    } else {
                        when (answerB.answerStatus) {
                            1 -> {
                                tvCell.setBackgroundResource(R.drawable.shape_exercise_answer_sheet_yes)
                                tvCell.setTextColor(textYes)
                            }
                            0 -> {
                                tvCell.setBackgroundResource(R.drawable.shape_exercise_answer_sheet_error)
                                tvCell.setTextColor(textError)
                            }
                            else -> {
                                tvCell.setBackgroundResource(R.drawable.shape_exercise_answer_sheet_done)
                                tvCell.setTextColor(textDone)
                            }
                        }
                    }
                } else { //2非客观答案,
                    // A subjective answer counts as done when it has either text in answer2 or at
                    // least one image; with neither, the cell stays not done.
                    if (answerB.answer2.isNullOrEmpty() && answerB.imgs.isNullOrEmpty()) {
                        tvCell.setBackgroundResource(R.drawable.shape_exercise_answer_sheet_nodo)
                        tvCell.setTextColor(textNotDone)
                    } else {
                        tvCell.setBackgroundResource(R.drawable.shape_exercise_answer_sheet_done)
                        tvCell.setTextColor(textDone)
                    }
                }
            } else {
                tvCell.setBackgroundResource(R.drawable.shape_exercise_answer_sheet_nodo)
                tvCell.setTextColor(textNotDone)
            }
        }
    }

    /**
     * Colors are read once per adapter from the application resources, so convert does no resource
     * lookups.
     */
    val textYes = HlsApp.getAppContext().resources.getColor(R.color.exercise_sheet_text_yes)
    val textError = HlsApp.getAppContext().resources.getColor(R.color.exercise_sheet_text_no)
    val textNotDone = HlsApp.getAppContext().resources.getColor(R.color.exercise_sheet_text_normal)
    val textDone = HlsApp.getAppContext().resources.getColor(R.color.exercise_sheet_text_done)

}
