/*
 * Sends a notification-open to AppJpushReceiver with empty extras and checks which activity it
 * starts. A logged-in user gets NoticeListActivity. A logged-out user gets nothing while the app
 * is in the foreground, and MainGroupActivity with index 0 once the process is reported as cached.
 * StandInRule supplies the backend that the notice list loads from.
 */
package com.dallalor.zenratia.push

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import cn.jpush.android.api.NotificationMessage
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.ui.FragmentHostActivity
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport
import com.dallalor.zenratia.ui.main.MainGroupActivity
import com.dallalor.zenratia.ui.notice.NoticeListActivity
import com.obsalor.AppJpushReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A tap on a JPush notification, as the push SDK hands it to the manifest's AppJpushReceiver: a
 * logged-in user lands on the notice list; a logged-out one gets the main screen only when the app
 * is in the background.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationClickTest {

    /**
     * A getter, so every use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @get:Rule
    val standIn = StandInRule()

    @Before
    fun setUp() {
        Robolectric.buildActivity(FragmentHostActivity::class.java).setup()
        // Clears what setup recorded, so the next started activity read later comes from the tap
        // alone.
        shadowOf(app).clearNextStartedActivities()
    }

    /**
     * Each call makes a new receiver, and the extras are an empty JSON object.
     */
    private fun tap() = AppJpushReceiver().onNotifyMessageOpened(app, NotificationMessage().apply { notificationExtras = "{}" })

    @Test
    fun aLoggedInTapOpensTheNoticeListWithTheUsersNotices() {
        TabTestSupport.login()
        tap()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(NoticeListActivity::class.java.name, next.component!!.className)

        val notices = Robolectric.buildActivity(NoticeListActivity::class.java, next).setup().get()
        // The notices are not there at once, so the test polls until the adapter has data.
        TabTestSupport.waitFor("the notices") { notices.adapter.data.isNotEmpty() }
        assertEquals("春节放假安排", notices.adapter.data[0].noticeTitle)
    }

    @Test
    fun aLoggedOutTapOpensTheMainScreenOnlyFromTheBackground() {
        HlsApp.getInstance().logout(1)
        tap()
        // Without a process list marking the app as cached, the logged-out tap starts nothing.
        assertNull(shadowOf(app).nextStartedActivity)

        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Listing the app's own process at cached importance is how the background state is given.
        shadowOf(am).setProcesses(listOf(ActivityManager.RunningAppProcessInfo().apply {
            processName = app.packageName
            importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
        }))
        tap()
        val next: Intent = shadowOf(app).nextStartedActivity
        assertEquals(MainGroupActivity::class.java.name, next.component!!.className)
        assertEquals(0, next.getIntExtra("index", -1))
    }
}
