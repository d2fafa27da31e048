package com.dallalor.zenratia.ui.homework

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.login
import com.dallalor.zenratia.ui.TabTestSupport.waitFor
import com.dallalor.zenratia.ui.homework.detail.HomeWorkDetailActivity
import com.dallalor.zenratia.ui.homework.detail.HomeWorkDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** J46: a homework group opens at the chosen homework; a written answer is submitted and shows as the user's own. */
@RunWith(RobolectricTestRunner::class)
class HomeWorkTest {
    @get:Rule
    val standIn = StandInRule()

    @Test
    fun homeworkOpensAndAnAnswerIsSubmitted() {
        login()
        val intent = Intent().putExtra("arg", "9900").putExtra("arg1", "2026-12-16").putExtra("arg2", "9901")
        val activity = Robolectric.buildActivity(HomeWorkDetailActivity::class.java, intent).setup().get()
        waitFor("the homework pages") { activity.fragmentList.firstOrNull() is HomeWorkDetailFragment && activity.fragmentList[0].view != null }
        val page = activity.fragmentList[0] as HomeWorkDetailFragment
        assertEquals("9901", page.homeworkDetailInfo.ID)
        val root = page.requireView()
        assertEquals("完成教材习题1-5。", root.findViewById<TextView>(R.id.tv_work_content).text.toString())

        root.findViewById<EditText>(R.id.et_input).setText("第1题：极限为1。")
        root.findViewById<TextView>(R.id.tv_submit).performClick()
        waitFor("the submission") { page.homeworkDetailInfo.ownSubmit != null }
        assertEquals("第1题：极限为1。", page.homeworkDetailInfo.ownSubmit.content)
        assertFalse(page.homeworkDetailInfo.ownSubmit.ID.isNullOrEmpty())
    }
}
