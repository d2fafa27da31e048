package com.dallalor.zenratia.ui.main

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.dallalor.core.data.EventEntity
import com.dallalor.zenratia.R
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport
import com.dallalor.zenratia.ui.TabTestSupport.started
import com.dallalor.zenratia.ui.TabTestSupport.waitFor
import com.dallalor.zenratia.ui.order.confirm.OrderGroupDetailActivity
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.widget.TabButtonContainer
import org.greenrobot.eventbus.EventBus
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
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The main screen's tabs. */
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

    /** The AI chat button, laid out on the screen, sits right above the view (the bar under it), clear of it. */
    private fun assertAiButtonRightAbove(main: MainGroupActivity, id: Int) {
        val ai = main.findViewById<View>(R.id.lav_ai_chat_entry_main)
        waitFor("the AI chat button") { ai.visibility == View.VISIBLE }
        TabTestSupport.layOut(ai.parent as View)
        val below = main.findViewById<View>(id).top - ai.bottom
        assertTrue("$below px", below in 0 until ai.height)
    }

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

    /** A tab tapped while the last one's bounce still runs: the last one comes back to its normal size. */
    @Test
    fun tabTappedDuringTheBounceLeavesTheLastTabAtNormalSize() {
        val main = Robolectric.buildActivity(MainGroupActivity::class.java).setup().get()
        val tabs = main.findViewById<TabButtonContainer>(R.id.main_tab_container)
        val prod = tabs.getChildAt(MainGroupActivity.INDEX_PROD)
        // Frames come only as the clock goes on, so the second tap can land mid-bounce.
        ShadowChoreographer.setPaused(true)

        prod.performClick()
        repeat(20) { if (prod.scaleX < 1.1f) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }
        assertTrue(prod.scaleX >= 1.1f)
        tabs.getChildAt(MainGroupActivity.INDEX_ME).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1f, prod.scaleX, 0f)
        assertEquals(1f, prod.scaleY, 0f)
    }

    /**
     * A signed-in user with the new-user gift, no WeChat bound and an unpaid instalment order (the second seed user's, its
     * second stage due in three days): the main screen shows the stand-in's pop-up message, the gift, the prompt to bind
     * WeChat and the order reminder with its countdown dialog, the AI chat button clear of it; the reminder opens the order's
     * stages at the one due.
     */
    @Test
    fun signedInUserGetsThePopUpsFromTheStandInsData() {
        // The area was chosen on the area screen, which marks that the project has areas (the gift is asked for only then).
        SharePreferencesUtil.saveInteger("proj_has_area", 1)
        // No update is pending (a forced one would hold the pop-ups back): an earlier test's answer may be kept.
        NetDataManager.setNewVersionBean(null)
        TabTestSupport.login("13800000002", "pass6789")
        // No request for the user left in flight, so the main screen's own brings the user's info.
        TabTestSupport.loadUserInfo()
        waitFor("the settings") { NetDataManager.getSysConfigArr() != null }

        val controller = Robolectric.buildActivity(MainGroupActivity::class.java).setup()
        val main = controller.get()
        fun shown() = ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.javaClass.simpleName }
        waitFor("the pop-ups") {
            shown().containsAll(listOf("UserGiftDialog", "BindWechatDialog", "OrderPayTipDialog"))
                && main.supportFragmentManager.findFragmentByTag("popMsgDialogFragment") != null
        }
        val pop = main.supportFragmentManager.findFragmentByTag("popMsgDialogFragment") as PopMsgDialogFragment
        assertEquals("新学期课程已上线，登录后在学习中心开始学习。", pop.findViewById<TextView>(R.id.tv_msg_content).text.toString())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.order_pay_tip).visibility)
        assertEquals("您有待支付分期订单即将关闭,请尽快完成支付", main.findViewById<TextView>(R.id.tv_order_pay_tips).text.toString())
        assertAiButtonRightAbove(main, R.id.order_pay_tip)
        main.findViewById<View>(R.id.order_pay_tip).performClick()
        val detail = started<OrderGroupDetailActivity>(main)
        waitFor("the order") { detail.orderBean != null }
        assertEquals("订单信息 (第2期)", detail.findViewById<TextView>(R.id.tv_order_serial).text.toString())
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.tv_confirm_pay).visibility)
        assertEquals(listOf("O502002"), detail.subOrders.map { it.orderID })
        // A course sent nowhere: no 运费 row.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.rl_postage).visibility)
        // Paid, the reminder goes: the AI chat button comes down right above the tabs.
        EventBus.getDefault().post(EventEntity("order_pay_success", main.tipOrder!!.orderID))
        waitFor("the reminder gone") { main.findViewById<View>(R.id.order_pay_tip).visibility == View.GONE }
        assertAiButtonRightAbove(main, R.id.fl_bottom)
        // Closed, so later tests' events don't reach it.
        controller.pause().stop().destroy()
    }
}
