package com.dallalor.zenratia.ui.rank

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.LoginRepository
import com.dallalor.zenratia.stubserver.BackendStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J15: the study ranking shows a tab a board, its podium, the rest in the list, and the user's own rank. */
@RunWith(RobolectricTestRunner::class)
class StudyRankTest {

    @Before
    fun setUp() {
        BackendStandIn.start()
        val params = NetPkgUtil.generateMap()
        params["username"] = "13800000001"
        params["password"] = "abc12345"
        HlsApp.getInstance().loginSuccess(runBlocking { LoginRepository.getInstance().mobilePwdLogin(params) }.data!!)
    }

    @After
    fun tearDown() {
        BackendStandIn.stop()
        NetDataManager.setUserInfoBean(null)
        NetDataManager.setStudyRankData(null)
        loginState = false
    }

    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun boardPodiumListAndOwnRank() {
        // What the Me tab loads before it opens the ranking.
        NetDataManager.getUserInfo()
        NetDataManager.getUserRankData()
        waitFor("user info and rank") { NetDataManager.getUserInfoBean() != null && NetDataManager.getStudyRankData() != null }

        val activity = Robolectric.buildActivity(StudyRankListActivity::class.java).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        waitFor("the boards") { pager.adapter != null }
        assertEquals("日榜时长", pager.adapter!!.getPageTitle(0).toString())
        waitFor("the board page") { activity.findViewById<TextView>(R.id.tv_rank_name_1) != null }

        assertEquals(listOf("阿蓝", "小周", "学霸王"), listOf(R.id.tv_rank_name_1, R.id.tv_rank_name_2, R.id.tv_rank_name_3)
            .map { activity.findViewById<TextView>(it).text.toString() })
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
        assertEquals("小林同学", activity.findViewById<TextView>(R.id.tv_rank_name_mine).text.toString())
        assertEquals("4名", activity.findViewById<TextView>(R.id.tv_rank_sort_mine).text.toString())
        assertEquals("3小时10分钟", activity.findViewById<TextView>(R.id.tv_rank_learning_mine).text.toString())
    }
}
