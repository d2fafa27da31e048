package com.dallalor.zenratia.ui.product.search

import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.layOut
import com.dallalor.zenratia.ui.TabTestSupport.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The course search lists the products whose name has the word, and keeps the word in its history. */
@RunWith(RobolectricTestRunner::class)
class SearchProdTest {
    @get:Rule
    val standIn = StandInRule()

    private fun search(activity: SearchProdActivity, word: String) {
        activity.findViewById<EditText>(R.id.et_input).setText(word)
        activity.findViewById<TextView>(R.id.tv_search).performClick()
    }

    @Test
    fun searchFindsTheProductsByNameAndKeepsTheWord() {
        val activity = Robolectric.buildActivity(SearchProdActivity::class.java).setup().get()
        val adapter = activity.productFragment.mAdapter!!
        // The screen first lists every course (once its tabs are in); a search sent before that list
        // lands could be overtaken by it.
        waitUntil("the screen's first list") { adapter.data.isNotEmpty() }
        search(activity, "英语")
        waitUntil("the result") { adapter.data.isNotEmpty() && adapter.data.all { it.prodName!!.contains("英语") } }
        assertEquals(listOf("考研英语核心词汇精讲", "英语写作体验课"), adapter.data.map { it.prodName })
        // Each at the price its detail shows and its order charges: the word course is free.
        val rows = activity.productFragment.requireView().findViewById<RecyclerView>(R.id.recycler_view).also { layOut(it) }
        assertEquals(listOf("¥0.00", "¥9.90"), (0..1).map { rows.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_price).text.toString() })
        assertEquals("英语", activity.tags!!.first())

        // A second word replaces the list and goes to the front of the history.
        search(activity, "政治")
        waitUntil("the second result") { adapter.data.map { it.prodName } == listOf("政治冲刺押题班") }
        assertEquals(listOf("政治", "英语"), activity.tags)
    }

    /** The next time the screen opens, a word's history tag runs its search. */
    @Test
    fun aHistoryTagRunsItsSearch() {
        val first = Robolectric.buildActivity(SearchProdActivity::class.java).setup()
        search(first.get(), "政治")
        first.pause().stop().destroy()
        val activity = Robolectric.buildActivity(SearchProdActivity::class.java).setup().get()
        val adapter = activity.productFragment.mAdapter!!
        activity.findViewById<ViewGroup>(R.id.tag_history).getChildAt(0).performClick()
        waitUntil("the tag's search") { adapter.data.map { it.prodName } == listOf("政治冲刺押题班") }
        assertEquals("政治", activity.findViewById<EditText>(R.id.et_input).text.toString())
    }
}
