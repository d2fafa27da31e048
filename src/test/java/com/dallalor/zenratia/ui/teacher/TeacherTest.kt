/*
 * Two Robolectric tests check the teacher screens. The first opens product 1001's detail screen
 * and taps its first teacher. It then builds TeacherDetailGroupActivity from the very intent that
 * tap started, so the page receives the extras the detail screen sent. The second builds the
 * teacher tab list and checks the teachers listed under the maths tab, course "11".
 */
package com.dallalor.zenratia.ui.teacher

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.waitUntil
import com.dallalor.zenratia.ui.product.detail.ProductDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A product's teacher opens the teacher's page with the intro and the teacher's products. */
@RunWith(RobolectricTestRunner::class)
class TeacherTest {
    @get:Rule
    val standIn = StandInRule()

    @Test
    fun theProductsTeacherOpensWithIntroAndProducts() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity::class.java).putExtra("prodID", "1001")
        val detail = Robolectric.buildActivity(ProductDetailActivity::class.java, intent).setup().get()
        val teachers = detail.findViewById<RecyclerView>(R.id.rv_teacher)
        waitUntil("the teachers") { (teachers.adapter?.itemCount ?: 0) > 0 }
        // Without a measure and layout pass the RecyclerView binds no rows, so
        // findViewHolderForAdapterPosition would return null and the !! would throw. Calling
        // measure(0, 0) passes UNSPECIFIED specs.
        teachers.measure(0, 0)
        teachers.layout(0, 0, 1000, 300)
        teachers.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val next = shadowOf(detail).nextStartedActivity
        assertEquals(TeacherDetailGroupActivity::class.java.name, next.component!!.className)

        val page = Robolectric.buildActivity(TeacherDetailGroupActivity::class.java, next).setup().get()
        waitUntil("the teacher's products") { page.datas.isNotEmpty() }
        assertEquals("张老师", page.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("主授科目:数学", page.findViewById<TextView>(R.id.tv_course).text.toString())
        assertEquals("十年考研数学教学经验。", page.tvIntro!!.text.toString())
        // Teacher 301 teaches 1001, 1004 and 1005.
        assertEquals(listOf("2027考研数学全程班", "专业课一对一辅导", "数学基础公开课"), page.datas.map { it.prodName })
    }

    @Test
    fun theTeacherTabsListTheTeachersOfTheirCourse() {
        val activity = Robolectric.buildActivity(TeacherGroupListActivity::class.java).setup().get()
        waitUntil("the tabs") { activity.fragments.size == 5 }
        // Index 1 is the second of the five tabs and carries course "11".
        val maths = activity.fragments[1] as TeacherListFragment
        assertEquals("11", maths.course)
        // Marks the fragment visible, as a pager does when its tab is selected, before the test
        // waits for that fragment's teachers.
        maths.userVisibleHint = true
        waitUntil("the maths teachers") { maths.adapter?.data?.isNotEmpty() == true }
        assertEquals(listOf("张老师"), maths.adapter!!.data.map { it.teacherName })
    }
}
