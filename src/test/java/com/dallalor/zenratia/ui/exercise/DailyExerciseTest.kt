package com.dallalor.zenratia.ui.exercise

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.loginInArea
import com.dallalor.zenratia.ui.TabTestSupport.waitUntil
import com.dallalor.zenratia.ui.exercise.daily.DailyExerciseActivity
import com.dallalor.zenratia.ui.exercise.daily.DailyExerciseFragment
import com.dallalor.zenratia.viewmodel.ExerciseViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The day's question is answered once; the answer and the right option show, and the day counts. */
@RunWith(RobolectricTestRunner::class)
class DailyExerciseTest {
    @get:Rule
    val standIn = StandInRule()

    @Before
    fun setUp() {
        loginInArea("4399")
    }

    @Test
    fun todaysQuestionIsAnsweredOnceAndCountsTheDay() {
        val a = Robolectric.buildActivity(DailyExerciseActivity::class.java).setup().get()
        waitUntil("the day's question and card") {
            val f = a.fragmentList.firstOrNull() as? DailyExerciseFragment
            a.mExerciseCard != null && f?.view?.findViewById<LinearLayout>(R.id.ll_content)?.visibility == View.VISIBLE
        }
        val f = a.fragmentList[0] as DailyExerciseFragment
        val question = f.mDailyExercise.question
        val submit = a.findViewById<TextView>(R.id.tv_submit)
        assertFalse("nothing chosen yet", submit.isEnabled)

        // Choose the right option (reference index) and submit.
        val rv = f.requireView().findViewById<RecyclerView>(R.id.rv_answer_option)
        rv.measure(0, 0); rv.layout(0, 0, 1000, 3000)
        val right = question.reference[0].toInt()
        rv.findViewHolderForAdapterPosition(right)!!.itemView.performClick()
        assertTrue(submit.isEnabled)
        submit.performClick()
        waitUntil("the submit") { ShadowToast.getTextOfLatestToast() == "提交成功" }

        // The answer is kept: the bar is gone, the options are locked and the right answer is shown.
        assertEquals(View.GONE, a.findViewById<View>(R.id.ll_bottom).visibility)
        assertEquals(1, f.mDailyExercise.answer.answerStatus)
        val letter = "ABCD"[right]
        assertEquals("正确答案: $letter", f.requireView().findViewById<TextView>(R.id.tv_standard_answer).text.toString())

        // The day now counts in the run of days with an answer.
        val vm = ExerciseViewModel()
        vm.getExerciseDailyDays("4399")
        waitUntil("the day count") { vm.exerciseDailyDaysLiveData.value != null }
        assertEquals("1", vm.exerciseDailyDaysLiveData.value)
    }
}
