package com.dallalor.zenratia.ui.appraise

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.dallalor.core.view.TitleBar
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.paidOrder
import com.dallalor.zenratia.ui.TabTestSupport.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Reviewing a bought product: the appraise screen shows the product's labels, posts the score,
 * text and chosen label to the backend stand-in and closes; opened again it shows that review
 * read-only with the label still chosen.
 */
@RunWith(RobolectricTestRunner::class)
class AppraiseActivityTest {
    @get:Rule
    val standIn = StandInRule(loggedIn = true)

    /**
     * The target mirrors the paid order: the target and spec IDs are both 10031, and the order ID
     * links the review to that purchase.
     */
    private fun open(orderID: String): AppraiseActivity {
        val target = AppraiseContentBean().apply {
            targetType = 1
            targetID = "10031"
            prodSpecsID = "10031"
            targetName = "政治冲刺押题班"
            this.orderID = orderID
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), AppraiseActivity::class.java).putExtra("arg", target)
        return Robolectric.buildActivity(AppraiseActivity::class.java, intent).setup().get()
    }

    @Test
    fun aReviewIsPostedAndThenShownReadOnly() {
        // The same order ID is used for both opens, which is how the second screen finds the
        // posted review.
        val orderID = paidOrder("1003", "10031")

        val write = open(orderID)
        val send = write.findViewById<TitleBar>(R.id.titlebar).tv_right
        // The send text appears only once the form has loaded, so the test waits for it before
        // reading anything else.
        waitUntil("the review form") { send.visibility == View.VISIBLE }
        // The score view's first child is its caption.
        assertEquals("产品评分", write.findViewById<View>(R.id.content_score_view).let { (it as android.view.ViewGroup).getChildAt(0) as TextView }.text.toString())
        val writeTags = write.findViewById<ViewGroup>(R.id.tag_content)
        waitUntil("the review tags") { writeTags.childCount == 2 }
        assertEquals(listOf("讲解清晰", "内容丰富"), tagNames(writeTags))
        // The second label is chosen, so on reading back the selection reads false, then true.
        writeTags.getChildAt(1).performClick()
        write.findViewById<EditText>(R.id.et_content).setText("押题很准")
        // The score is set on the view directly rather than by tapping its stars.
        write.findViewById<AppraiseScoreView>(R.id.content_score_view).score = 4
        send.performClick()
        waitUntil("the review sent") { write.isFinishing }
        assertTrue(write.isFinishing)

        val read = open(orderID)
        val content = read.findViewById<TextView>(R.id.tv_content)
        waitUntil("the posted review") { content.visibility == View.VISIBLE }
        assertEquals("押题很准", content.text.toString())
        // Read back, the title changes to 已评价 and the text input is hidden, leaving only the shown
        // text.
        assertEquals("已评价", read.findViewById<TitleBar>(R.id.titlebar).title.toString())
        assertEquals(View.GONE, read.findViewById<View>(R.id.et_content).visibility)
        assertEquals(4, read.findViewById<AppraiseScoreView>(R.id.content_score_view).score)
        val readTags = read.findViewById<ViewGroup>(R.id.tag_content)
        assertEquals(listOf(false, true), (0 until readTags.childCount).map { readTags.getChildAt(it).isSelected })
    }

    private fun tagNames(tags: ViewGroup) =
        (0 until tags.childCount).map { tags.getChildAt(it).findViewById<TextView>(R.id.tv_tag).text.toString() }
}
