package com.dallalor.zenratia.ui.study

import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.login
import com.dallalor.zenratia.ui.TabTestSupport.waitFor
import com.dallalor.zenratia.ui.study.live.LiveCourseListActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** J30: the live course list shows the lives of the user's courses from the stand-in. */
@RunWith(RobolectricTestRunner::class)
class LiveCourseTest {
    @get:Rule
    val standIn = StandInRule()

    @Test
    fun liveCoursesOfTheUsersProductsList() {
        login()
        val activity = Robolectric.buildActivity(LiveCourseListActivity::class.java).setup().get()
        waitFor("the lives") { activity.datas.isNotEmpty() }
        assertEquals(listOf("数学直播答疑"), activity.datas.map { it.liveName })
    }
}
