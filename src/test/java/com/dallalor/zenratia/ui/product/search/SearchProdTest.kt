package com.dallalor.zenratia.ui.product.search

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.stubserver.BackendStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J18: the course search lists the products whose name has the word, and keeps the word in its history. */
@RunWith(RobolectricTestRunner::class)
class SearchProdTest {
    @Before
    fun setUp() {
        BackendStandIn.start()
    }

    @After
    fun tearDown() {
        BackendStandIn.stop()
    }

    private fun idleUntil(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!cond()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun search(activity: SearchProdActivity, word: String) {
        activity.findViewById<EditText>(R.id.et_input).setText(word)
        activity.findViewById<TextView>(R.id.tv_search).performClick()
    }

    @Test
    fun searchFindsTheProductsByNameAndKeepsTheWord() {
        val activity = Robolectric.buildActivity(SearchProdActivity::class.java).setup().get()
        search(activity, "英语")
        val adapter = activity.productFragment.mAdapter!!
        // The unfiltered course list may land first (it loads with the screen); the search's answer replaces it.
        idleUntil("the result") { adapter.data.isNotEmpty() && adapter.data.all { it.prodName!!.contains("英语") } }
        assertEquals(listOf("考研英语核心词汇精讲", "英语写作体验课"), adapter.data.map { it.prodName })
        assertEquals("英语", activity.tags!!.first())

        // A second word replaces the list and goes to the front of the history.
        search(activity, "政治")
        idleUntil("the second result") { adapter.data.map { it.prodName } == listOf("政治冲刺押题班") }
        assertEquals(listOf("政治", "英语"), activity.tags)
    }
}
