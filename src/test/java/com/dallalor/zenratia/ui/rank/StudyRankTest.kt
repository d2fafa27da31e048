package com.dallalor.zenratia.ui.rank

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dallalor.zenratia.R
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The study ranking shows a tab a board, yesterday's podium from the learners' study time, and the user's own rank. */
@RunWith(RobolectricTestRunner::class)
class StudyRankTest {
    @get:Rule
    val standIn = StandInRule(loggedIn = true)

    @After
    fun tearDown() {
        NetDataManager.setUserInfoBean(null)
        NetDataManager.setStudyRankData(null)
        loginState = false
    }

    @Test
    fun boardPodiumListAndOwnRank() {
        // What the Me tab loads before it opens the ranking (not what an earlier test in this JVM left).
        NetDataManager.setUserInfoBean(null)
        NetDataManager.setStudyRankData(null)
        NetDataManager.getUserInfo()
        NetDataManager.getUserRankData()
        // Both fetches answer asynchronously; waitUntil polls until each bean is set, so the
        // activity is only built once the data it shows is in place.
        waitUntil("user info and rank") { NetDataManager.getUserInfoBean() != null && NetDataManager.getStudyRankData() != null }

        val activity = Robolectric.buildActivity(StudyRankListActivity::class.java).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        waitUntil("the boards") { pager.adapter != null }
        assertEquals("日榜时长", pager.adapter!!.getPageTitle(0).toString())
        // The board's views are looked up by ID on the whole activity and stay null until the
        // page's layout is attached, so this waits for that.
        waitUntil("the board page") { activity.findViewById<TextView>(R.id.tv_rank_name_1) != null }

        assertEquals(listOf("阿蓝", "小周", "学霸王"), listOf(R.id.tv_rank_name_1, R.id.tv_rank_name_2, R.id.tv_rank_name_3)
            .map { activity.findViewById<TextView>(it).text.toString() })
        assertEquals("5小时02分钟", activity.findViewById<TextView>(R.id.tv_rank_learning_1).text.toString())
        // With the three learners on the podium, the list below it has no rows.
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
        // The seed user studied nothing yesterday: unranked.
        assertEquals("小林同学", activity.findViewById<TextView>(R.id.tv_rank_name_mine).text.toString())
        assertEquals("暂无排名", activity.findViewById<TextView>(R.id.tv_rank_sort_mine).text.toString())
        assertEquals("未开始学习", activity.findViewById<TextView>(R.id.tv_rank_learning_mine).text.toString())
    }
}
