package com.dallalor.zenratia.ui.setting

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import com.dallalor.core.data.CoreSPEngine
import com.dallalor.core.data.EventEntity
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.UserInfoBean
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.data.SP_KEY_TOKEN
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.stubserver.BackendStandIn
import com.dallalor.zenratia.stubserver.jsonOf
import com.dallalor.zenratia.stubserver.today
import com.dallalor.zenratia.ui.AppLauncherActivity
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.host
import com.dallalor.zenratia.ui.TabTestSupport.login
import com.dallalor.zenratia.ui.TabTestSupport.rowText
import com.dallalor.zenratia.ui.TabTestSupport.waitFor
import com.dallalor.zenratia.ui.main.UpdateDialogFragment
import com.dallalor.zenratia.ui.me.MineFragment
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.widget.SettingItemView
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The settings opened from the Me tab: log-out, UI mode, delete account, version check, WeChat binding. */
@RunWith(RobolectricTestRunner::class)
class SettingTest {
    /**
     * Calls StandInRule without arguments, so the sign-in each test relies on comes from login()
     * in setUp.
     */
    @get:Rule
    val standIn = StandInRule()
    /**
     * These hold values read in setUp before a test changes them, for tearDown to restore; they
     * can be plain instance fields because JUnit makes a new instance for each test.
     */
    private var release = false
    private var releaseAsked = false
    private var nightMode = 0
    private var userInfo: UserInfoBean? = null

    @Before
    fun setUp() {
        release = NetDataManager.getAppVersionRelease()
        releaseAsked = NetDataManager.hasReqVersionStatus
        nightMode = AppCompatDelegate.getDefaultNightMode()
        userInfo = NetDataManager.getUserInfoBean()
        // Without this, loadUserInfo's wait for a non-null bean could pass at once on an earlier
        // test's user.
        NetDataManager.setUserInfoBean(null)
        NetDataManager.setNewVersionBean(null)
        login()
    }

    @After
    fun tearDown() {
        NetDataManager.setUserInfoBean(userInfo)
        NetDataManager.setNewVersionBean(null)
        NetDataManager.setAppVersionRelease(release)
        NetDataManager.hasReqVersionStatus = releaseAsked
        // The dark-mode test stores "ui_dark"; the empty string resets it for the next test.
        CoreSPEngine.getInstance().uiMode = ""
        AppCompatDelegate.setDefaultNightMode(nightMode)
    }

    /**
     * Each call builds a new activity through setup(), so it reads the login state as it is at
     * that moment, for example after a log-out.
     */
    private fun settings(): SettingActivity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    /**
     * Clicks the view, then pops the next intent the activity started; the result is null when the
     * click started nothing, and the same intent is never returned twice.
     */
    private fun SettingActivity.tap(id: Int): android.content.Intent? {
        findViewById<View>(id).performClick()
        return shadowOf(this).nextStartedActivity
    }

    private fun loadUserInfo() {
        NetDataManager.getUserInfo()
        // The wait also needs reqUserInfo to be false, so it ends only once the request has
        // finished, not just when a bean is present.
        waitFor("user info") { NetDataManager.getUserInfoBean() != null && !NetDataManager.reqUserInfo }
    }

    @Test
    fun settingsOpenFromTheMeTabAndLogOut() {
        val me = host(MineFragment())
        me.requireView().findViewById<View>(R.id.iv_setting).performClick()
        val started = shadowOf(me.requireActivity()).nextStartedActivity
        assertEquals(SettingActivity::class.java.name, started.component!!.className)

        // Builds from the intent the Me tab sent, so the screen gets whatever extras came with it.
        val activity = Robolectric.buildActivity(SettingActivity::class.java, started).setup().get()
        // The token is read before the log-out empties it, so the server-side removal can be
        // checked afterwards.
        val token = SharePreferencesUtil.getString(SP_KEY_TOKEN)
        assertNotNull(BackendStandIn.store.userOf(token))
        val logout = activity.findViewById<TextView>(R.id.tv_logout)
        assertEquals(View.VISIBLE, logout.visibility)
        logout.performClick()
        waitFor("the log-out") { !loginState }
        assertEquals("", SharePreferencesUtil.getString(SP_KEY_TOKEN))
        // The server's session can disappear later than the local state changes, so it gets its
        // own wait.
        waitFor("the server's log-out") { BackendStandIn.store.userOf(token) == null }
        // Logged out, the settings show no account entries.
        assertEquals(View.GONE, settings().findViewById<TextView>(R.id.tv_logout).visibility)
    }

    @Test
    fun afterLogOutTheMeTabShowsAGuestsCountsAndNoRank() {
        // The user studied yesterday, so the Me tab has a rank to lose.
        BackendStandIn.store.add("studyFlows", jsonOf("userID" to "501", "duration" to 60, "createdAt" to "${today().minusDays(1)} 09:00:00"))
        val me = host(MineFragment())
        fun text(id: Int) = me.requireView().findViewById<TextView>(id).text.toString()
        // "1" is the seed user's coupon count; the rank text is empty until the request fills it.
        waitFor("the user's counts and rank") { text(R.id.tv_coupon_count) == "1" && text(R.id.tv_rank_mine_yesterday).isNotEmpty() }
        // 学习统计's and 学习排行's figures each have their caption: yesterday's or last week's.
        for ((id, caption) in listOf(R.id.tv_yesterday_data to "昨天", R.id.tv_last_week_data to "上周", R.id.tv_rank_mine_yesterday to "昨天", R.id.tv_rank_mine_last_week to "上周"))
            // rowText of each figure's row must read its caption followed by the figure, for
            // example "昨天" and then the number shown.
            assertEquals(caption + text(id), rowText(me.requireView().findViewById(id)))
        // The Me fragment stays hosted while a separate settings screen logs out, so the tab must
        // react to the log-out on its own.
        settings().findViewById<TextView>(R.id.tv_logout).performClick()
        waitFor("the log-out") { !loginState && text(R.id.tv_coupon_count) == "0" }
        // After the log-out, the collection count is back to "0" and the yesterday figure and rank
        // are empty.
        assertEquals(listOf("0", "", ""), listOf(R.id.tv_collection_count, R.id.tv_yesterday_data, R.id.tv_rank_mine_yesterday).map { text(it) })
        assertNull(NetDataManager.getUserInfoBean())
    }

    @Test
    fun darkModeChosenIsSavedAndTheAppStartsAgain() {
        val intent = settings().tap(R.id.siv_ui_theme)
        val mode = Robolectric.buildActivity(UIModeActivity::class.java, intent).setup().get()
        val submit = mode.findViewById<TextView>(R.id.tv_submit)
        // Submit stays disabled until a mode other than the stored one is picked.
        assertFalse(submit.isEnabled)
        mode.findViewById<TextView>(R.id.tv_theme_dark).performClick()
        assertTrue(submit.isEnabled)
        // Going back to the stored mode is no change.
        mode.findViewById<TextView>(R.id.tv_theme_default).performClick()
        assertFalse(submit.isEnabled)
        mode.findViewById<TextView>(R.id.tv_theme_dark).performClick()
        submit.performClick()
        assertEquals("ui_dark", CoreSPEngine.getInstance().uiMode)
        // Applying a mode restarts the app through AppLauncherActivity and finishes the mode
        // screen.
        assertEquals(AppLauncherActivity::class.java.name, shadowOf(mode).nextStartedActivity.component!!.className)
        assertTrue(mode.isFinishing)
    }

    @Test
    fun deletingTheAccountIsAskedOnce() {
        // setUp cleared the user info, so it is fetched again and waited for before the settings
        // screen is built.
        loadUserInfo()
        val intent = settings().tap(R.id.siv_del_account)
        val del = Robolectric.buildActivity(DelAccountActivity::class.java, intent).setup().get()
        del.findViewById<TextView>(R.id.tv_del_account).performClick()
        // Confirms the request in the dialog through its right-hand choice.
        ShadowDialog.getLatestDialog().findViewById<TextView>(com.dallalor.core.R.id.tv_choose_right).performClick()
        // The screen finishing is taken as the sign that the request has returned.
        waitFor("the request") { del.isFinishing }
        assertEquals(1, BackendStandIn.store.find("users", "ID", "501")!!.get("cancel").asInt)

        // Asked already: the entry says so and opens nothing.
        val again = settings()
        assertEquals("已申请", again.findViewById<SettingItemView>(R.id.siv_del_account).getValue())
        // A null result means the tap started no activity.
        assertNull(again.tap(R.id.siv_del_account))
    }

    @Test
    fun versionCheckOffersTheUpdateOnlyWhenThereIsOne() {
        val activity = settings()
        activity.tap(R.id.siv_version)
        // The flag is already set right after the tap, while the check is still running.
        assertTrue(activity.checkingVersion)
        waitFor("the check") { !activity.checkingVersion }
        assertNull(activity.supportFragmentManager.findFragmentByTag("updateFragment"))

        BackendStandIn.store.root.add("version", jsonOf("update" to 1, "isRemind" to 0,
            "version" to jsonOf("url" to "${System.getProperty(BackendStandIn.PROPERTY)}/static/app.apk", "versionCode" to "9.9.9", "updateContent" to "修复问题")))
        activity.tap(R.id.siv_version)
        // The second check now finds the update and shows the dialog under the tag
        // "updateFragment".
        waitFor("the update offer") { activity.supportFragmentManager.findFragmentByTag("updateFragment") != null }
        val dialog = activity.supportFragmentManager.findFragmentByTag("updateFragment") as UpdateDialogFragment
        assertEquals("9.9.9", dialog.updateBean.version.versionCode)
    }

    @Test
    fun weChatBindingRefusedByTheStandInStaysUnbound() {
        val activity = settings()
        val bind = activity.findViewById<SettingItemView>(R.id.siv_bind_wechat)
        assertEquals("去绑定", bind.getValue())
        bind.performClick()
        // In the test environment WeChat isn't running, so the click ends with this toast and no
        // request is made.
        assertEquals("请检查微信是否运行", ShadowToast.getTextOfLatestToast())
        // WeChat's answer (its callback screen posts it) carries the code; the server refuses it.
        EventBus.getDefault().post(EventEntity("wechat_auth", SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "wx-code" }))
        // The safe call is needed because getTextOfLatestToast may return null.
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast()?.startsWith("该登录方式不可用") == true }
        assertFalse(activity.isThisWxLogin)
        // The refusal leaves both the login flag and the entry's text unchanged.
        assertEquals("去绑定", bind.getValue())
    }
}
