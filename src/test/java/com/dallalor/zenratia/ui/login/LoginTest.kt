package com.dallalor.zenratia.ui.login

import android.Manifest
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.data.SP_KEY_TOKEN
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.data.mobileOneKeyLogin
import com.dallalor.zenratia.data.setMobileOneKeyLogin
import com.dallalor.zenratia.stubserver.BackendStandIn
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.waitUntil
import com.dallalor.zenratia.util.SharePreferencesUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Phone and password, and phone and SMS code, log-in on LoginCommonActivity against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * Built without loggedIn, so every test starts as a guest.
     */
    @get:Rule
    val standIn = StandInRule()

    @Before
    fun setUp() {
        // loginState is global, so it is reset both before and after each test to keep one test's
        // log-in from leaking into the next.
        loginState = false
        // Granted to the application in every test before any log-in screen is built.
        shadowOf(HlsApp.getInstance()).grantPermissions(Manifest.permission.READ_PHONE_STATE)
    }

    @After
    fun tearDown() {
        loginState = false
    }

    /**
     * Depth-first search of the view tree for a TextView whose text matches exactly. It returns
     * the first hit in child order, or null if none is found. It finds the tab titles under
     * R.id.psts by text.
     */
    private fun View.findText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findText(text) }
        else -> null
    }

    /** The log-in screen in password mode with the phone and password typed. */
    private fun passwordScreen(phone: String, pwd: String): LoginCommonActivity {
        val activity = Robolectric.buildActivity(LoginCommonActivity::class.java).setup().get()
        // The !! fails the test at once if no view in the strip carries this text.
        activity.findViewById<View>(R.id.psts).findText("账号密码登录")!!.performClick()
        assertEquals("密码", activity.findViewById<TextView>(R.id.tv_label_pwd_code).text.toString())
        activity.findViewById<EditText>(R.id.et_phone).setText(phone)
        // With only the phone typed, submit stays disabled; the password is what enables it.
        assertFalse(activity.findViewById<TextView>(R.id.tv_submit).isEnabled) // no password yet
        activity.findViewById<EditText>(R.id.et_pwd).setText(pwd)
        return activity
    }

    @Test
    fun passwordLogInAfterTheConsentDialog() {
        val activity = passwordScreen("13800000001", "abc12345")
        activity.findViewById<TextView>(R.id.tv_submit).performClick()
        // The agreement box is not ticked: the consent dialog comes first, and agreeing goes on.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_ok).performClick()
        // Log-in completes asynchronously, so the test polls loginState before checking that the
        // screen closed and the phone and token were saved.
        waitUntil("log-in") { loginState }
        assertTrue(activity.isFinishing)
        assertEquals("13800000001", SharePreferencesUtil.getString("phone"))
        assertTrue(SharePreferencesUtil.getString(SP_KEY_TOKEN).isNotEmpty())
    }

    @Test
    fun wrongPasswordShowsTheServersMessageAndStays() {
        val activity = passwordScreen("13800000001", "wrong000")
        // Ticking the agreement first means no consent dialog appears, so the click goes straight
        // to the server.
        activity.findViewById<View>(R.id.iv_check).performClick()
        activity.findViewById<TextView>(R.id.tv_submit).performClick()
        // Matched with contains, because the server's message may carry more text around it
        // (PasswordTest notes the "message(code)" form).
        waitUntil("the refusal") { ShadowToast.getTextOfLatestToast()?.contains("账号或密码错误") == true }
        assertFalse(loginState)
        assertFalse(activity.isFinishing)
    }

    /** One-key log-in switched on in the settings: its screen opens and, the phone having no SIM, hands over to the other log-ins. */
    @Test
    fun oneKeyLogInOpensAndFallsBackWithoutASim() {
        BackendStandIn.store.cfg("constants").asJsonObject.addProperty("numberAuth_app", "1")
        setMobileOneKeyLogin(false)
        // The local flag and hasReqAppConfig are cleared so that reqAppConfig fetches again. The
        // wait then proves that mobileOneKeyLogin was set by the fetched config.
        NetDataManager.hasReqAppConfig = false
        NetDataManager.reqAppConfig()
        waitUntil("the settings") { mobileOneKeyLogin }
        shadowOf(HlsApp.getInstance().getSystemService(TelephonyManager::class.java)).setSimState(TelephonyManager.SIM_STATE_ABSENT)
        LoginByWechatActivity.start(RuntimeEnvironment.getApplication())
        // start launches from the application context, so the intent is taken from the application
        // shadow and built as LoginIndexActivity.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val index = Robolectric.buildActivity(LoginIndexActivity::class.java, started).setup().get()
        // With no SIM, the index screen shows the toast, finishes, and starts
        // LoginByWechatActivity.
        waitUntil("the fallback") { index.isFinishing }
        assertEquals("未检测到sim卡", ShadowToast.getTextOfLatestToast())
        assertEquals(LoginByWechatActivity::class.java.name, shadowOf(index).nextStartedActivity.component!!.className)
    }

    @Test
    fun codeLogInWithTheCodeTheStandInSent() {
        val activity = Robolectric.buildActivity(LoginCommonActivity::class.java).setup().get()
        // The screen opens in code mode, as the label shows, with no tab clicked.
        assertEquals("验证码", activity.findViewById<TextView>(R.id.tv_label_pwd_code).text.toString())
        activity.findViewById<View>(R.id.iv_check).performClick()
        // A five-digit phone is refused on the device when the code is asked for, before any
        // request.
        activity.findViewById<EditText>(R.id.et_phone).setText("12345")
        activity.findViewById<TextView>(R.id.tv_code).performClick()
        assertEquals("手机号有误", ShadowToast.getTextOfLatestToast())

        activity.findViewById<EditText>(R.id.et_phone).setText("13800000002")
        activity.findViewById<TextView>(R.id.tv_code).performClick()
        // The button stays disabled while the countdown runs, so it cannot be pressed twice.
        assertFalse(activity.findViewById<TextView>(R.id.tv_code).isEnabled) // the countdown runs
        // BackendStandIn records the code it sent for each phone, and the test reads it from
        // there.
        waitUntil("the SMS code") { BackendStandIn.sentCode("13800000002") != null }
        // In code mode, the et_pwd field takes the SMS code.
        activity.findViewById<EditText>(R.id.et_pwd).setText(BackendStandIn.sentCode("13800000002"))
        activity.findViewById<TextView>(R.id.tv_submit).performClick()
        waitUntil("log-in") { loginState }
        assertTrue(activity.isFinishing)
        assertEquals("13800000002", SharePreferencesUtil.getString("phone"))
    }
}
