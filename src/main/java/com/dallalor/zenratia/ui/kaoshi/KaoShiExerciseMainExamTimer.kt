/*
 * Counts the exam down, giving handleExamTime the remaining milliseconds each second, and ends the
 * exam when time runs out.
 */
package com.dallalor.zenratia.ui.kaoshi

import android.os.CountDownTimer
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dallalor.zenratia.R

class KaoShiExerciseMainExamTimer(time: Long,
                                  private val activity: KaoShiExerciseMainActivity
) : CountDownTimer(time, 1000) {


    /**
     * Swaps the running timer for the ended message, then sets doPaperTimerEnd before submitExam,
     * so the flag is already true during submission.
     */
    override fun onFinish() {
        activity.findViewById<TextView>(R.id.tv_exam_timer).text = "考试已结束"
        activity.findViewById<LinearLayout>(R.id.ll_exam_timer_container).visibility = View.VISIBLE
        activity.findViewById<LinearLayout>(R.id.ll_exam_timer).visibility = View.GONE
        activity.doPaperTimerEnd = true
        activity.submitExam()
    }

    override fun onTick(millisUntilFinished: Long) {
        activity.handleExamTime(millisUntilFinished)
    }

}
