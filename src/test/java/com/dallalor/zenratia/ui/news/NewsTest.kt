/*
 * Runs the news screens against BackendStandIn: the group pager, the detail for one news ID, and
 * the search fragment. Every screen loads asynchronously, so each test waits on adapters or views
 * before asserting. The search tests check that nothing is listed before a search and that a
 * search with no match clears the earlier result.
 */
package com.dallalor.zenratia.ui.news

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.dallalor.core.adapter.CommonFragmentPagerAdapter
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The news groups with their lists, a news detail, and the news search, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class NewsTest {
    @get:Rule
    val standIn = StandInRule()

    @Test
    fun groupsShowTheCatalogAndTheFirstGroupsNews() {
        val activity = Robolectric.buildActivity(NewsGroupListActivity::class.java).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        // The pager's adapter may be null or empty until the catalog arrives, so the wait asks for
        // the full count of 3.
        waitUntil("the catalog") { pager.adapter?.count == 3 }
        val adapter = pager.adapter as CommonFragmentPagerAdapter
        assertEquals(listOf("考试动态", "备考指导", "院校信息"), adapter.pageTitles)

        // getItem(0) returns the first page's fragment, whose adapter stays nullable until its
        // news loads.
        val first = adapter.getItem(0) as NewsListFragment
        waitUntil("the first group's news") { first.adapter?.data?.isNotEmpty() == true }
        val titles = first.adapter!!.data.map { it.title }
        // The list of titles is passed as the message, so a failure shows what was actually
        // listed.
        assertTrue(titles.toString(), "2027年全国硕士研究生招生考试报名公告" in titles)
        // Only news of the first group (考试动态).
        assertTrue(titles.toString(), first.adapter!!.data.all { it.typeName == "考试动态" })
    }

    @Test
    fun detailShowsTheNewsAndCountsTheRead() {
        // The "arg" extra carries the ID of the news to show.
        val intent = Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity::class.java).putExtra("arg", "7001")
        val activity = Robolectric.buildActivity(NewsDetailActivity::class.java, intent).setup().get()
        val title = activity.findViewById<TextView>(R.id.tv_news_title)
        // The title fills in only after the detail loads.
        waitUntil("the detail") { title.text.isNotEmpty() }
        assertEquals("考研数学复习的三个阶段", title.text.toString())
        // The stand-in counts this read: 137 before.
        assertEquals("阅读量: 138", activity.findViewById<TextView>(R.id.tv_click_count).text.toString())
    }

    @Test
    fun searchListsOnlyTheNewsWhoseTitleHasTheWord() {
        val activity = Robolectric.buildActivity(NewsSearchActivity::class.java).setup().get()
        val fragment = activity.newsFragment!!
        // Nothing loads before a search.
        shadowOf(Looper.getMainLooper()).idle()
        // After idle, every task already posted to the main looper has run, so an empty adapter
        // means that start-up listed nothing.
        assertTrue(fragment.adapter!!.data.isEmpty())

        activity.findViewById<EditText>(R.id.et_input).setText("考点")
        activity.findViewById<TextView>(R.id.tv_search).performClick()
        // The search result arrives asynchronously after the tap.
        waitUntil("the search result") { fragment.adapter!!.data.isNotEmpty() }
        assertEquals(listOf("各地考点安排公布"), fragment.adapter!!.data.map { it.title })
    }

    @Test
    fun aSearchNoTitleMatchesClearsTheEarlierResultAndShowsTheEmptyPage() {
        val activity = Robolectric.buildActivity(NewsSearchActivity::class.java).setup().get()
        val fragment = activity.newsFragment!!
        val input = activity.findViewById<EditText>(R.id.et_input)
        val search = activity.findViewById<TextView>(R.id.tv_search)
        input.setText("考点")
        search.performClick()
        // The first search must have shown results, so that clearing them later can be seen.
        waitUntil("the first search result") { fragment.adapter!!.data.isNotEmpty() }

        // No news title has this word: the earlier result goes and the empty page shows.
        input.setText("火星")
        search.performClick()
        val empty = fragment.requireView().findViewById<View>(com.dallalor.core.R.id.tv_empty_desc)
        // isShown is true only when the view and all its ancestors are visible, so the wait ends
        // when the empty page is actually on screen.
        waitUntil("the empty page") { empty.isShown }
        // The earlier titles are passed as the message, so a failure shows whatever was left over.
        assertTrue(fragment.adapter!!.data.map { it.title }.toString(), fragment.adapter!!.data.isEmpty())
    }
}
