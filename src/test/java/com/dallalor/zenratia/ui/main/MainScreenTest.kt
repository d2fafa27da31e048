package com.dallalor.zenratia.ui.main

import android.content.Intent
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.widget.TabButtonContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J02: the main screen's tabs. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @get:Rule
    val standIn = StandInRule()

    @Before
    fun setUp() {
        SharePreferencesUtil.saveInteger("agree_protocol", 1)
        SharePreferencesUtil.saveString("AREAID", "4399")
    }

    private fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** A guest is sent to log-in from the study and class tabs; the others open. */
    @Test
    fun guestTappingATabThatNeedsLogInIsSentToLogIn() {
        val main = Robolectric.buildActivity(MainGroupActivity::class.java).setup().get()
        val tabs = main.findViewById<TabButtonContainer>(R.id.main_tab_container)

        tabs.getChildAt(MainGroupActivity.INDEX_STUDY).performClick()
        // LoginByWechatActivity.start opens the log-in entry.
        assertTrue(nextStarted()!!.component!!.className.startsWith("com.dallalor.zenratia.ui.login."))
        assertEquals(MainGroupActivity.INDEX_HOME, main.curIndex)

        tabs.getChildAt(MainGroupActivity.INDEX_ME).performClick()
        assertNull(nextStarted())
        assertEquals(MainGroupActivity.INDEX_ME, main.curIndex)
    }
}
