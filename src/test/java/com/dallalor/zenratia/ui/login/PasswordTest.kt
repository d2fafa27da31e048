/*
 * Tests the password reset by SMS code (ForgetPwdActivity) and the change with the old password
 * (ModifyPwdActivity). It starts and stops BackendStandIn directly rather than through
 * StandInRule. Each test proves the outcome through logsIn, which sends a password log-in for the
 * first seed user straight through LoginRepository, so a new password is shown to work and the old
 * one to fail. Checks made on the device show their toast at once and are asserted directly, while
 * server refusals are polled with waitFor. toastHas allows for the code that follows server
 * messages.
 */
package com.dallalor.zenratia.ui.login

import android.widget.EditText
import android.widget.TextView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.LoginRepository
import com.dallalor.zenratia.stubserver.BackendStandIn
import com.dallalor.zenratia.ui.TabTestSupport.login
import com.dallalor.zenratia.ui.TabTestSupport.waitFor
import com.dallalor.zenratia.ui.setting.SettingActivity
import com.dallalor.zenratia.widget.SettingItemView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The password reset by SMS code (from the settings) and the password change with the old one. */
@RunWith(RobolectricTestRunner::class)
class PasswordTest {

    @Before
    fun setUp() {
        // Each test gets a fresh server, and loginState is reset so that any earlier log-in is
        // dropped.
        BackendStandIn.start()
        loginState = false
    }

    @After
    fun tearDown() {
        BackendStandIn.stop()
        loginState = false
    }

    /** Whether the stand-in takes this password for the seed user, asked as the log-in screen asks. */
    private fun logsIn(password: String): Boolean {
        // Builds the same base parameter map the app's requests use before adding the credentials.
        val params = NetPkgUtil.generateMap()
        params["username"] = "13800000001"
        params["password"] = password
        // Blocks until the repository returns; non-null data means the server accepted the
        // password.
        return runBlocking { LoginRepository.getInstance().mobilePwdLogin(params) }.data != null
    }

    /**
     * Exact match, for messages checked on the device; server messages go through toastHas.
     */
    private fun toastIs(text: String) = ShadowToast.getTextOfLatestToast()?.toString() == text

    /** The server's messages come with their code, as "message(code)". */
    private fun toastHas(text: String) = ShadowToast.getTextOfLatestToast()?.toString()?.startsWith(text) == true

    @Test
    fun passwordResetByCodeFromTheSettings() {
        // login() signs in the seed user whose phone the reset screen then shows and whose
        // password, abc12345, the test later checks no longer works.
        login()
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<SettingItemView>(R.id.siv_modify_pwd).performClick()
        // The settings item for changing the password opens the reset-by-code screen, not
        // ModifyPwdActivity.
        val started = shadowOf(settings).nextStartedActivity
        assertEquals(ForgetPwdActivity::class.java.name, started.component!!.className)

        // Logged in, the phone is the saved one and can't be changed.
        val reset = Robolectric.buildActivity(ForgetPwdActivity::class.java, started).setup().get()
        val phone = reset.findViewById<EditText>(R.id.et_phone)
        assertEquals("13800000001", phone.text.toString())
        assertFalse(phone.isEnabled)
        reset.findViewById<TextView>(R.id.tv_code).performClick()
        waitFor("the SMS code") { BackendStandIn.sentCode("13800000001") != null }
        reset.findViewById<EditText>(R.id.et_code).setText(BackendStandIn.sentCode("13800000001"))
        reset.findViewById<EditText>(R.id.et_pwd).setText("Qx7mLp2z9")
        reset.findViewById<TextView>(R.id.tv_submit).performClick()
        waitFor("the reset") { reset.isFinishing }
        // After the reset, the new password logs in and the old one is refused.
        assertTrue(logsIn("Qx7mLp2z9"))
        assertFalse(logsIn("abc12345"))
    }

    @Test
    fun resetRefusesAnUnregisteredPhoneAWeakPasswordAndAWrongCode() {
        val reset = Robolectric.buildActivity(ForgetPwdActivity::class.java).setup().get()
        val phone = reset.findViewById<EditText>(R.id.et_phone)
        // Nobody is logged in here, so the phone field is editable.
        assertTrue(phone.isEnabled)
        // The typed phone is looked up first; the stand-in doesn't know this one, so no code is sent.
        phone.setText("13900000009")
        // The registration check runs as the phone is typed, so the test waits for its message
        // before asking for a code.
        waitFor("the registration check") { reset.notRegisterMsg == "该手机号未注册" }
        reset.findViewById<TextView>(R.id.tv_code).performClick()
        assertTrue(toastIs("该手机号未注册"))
        // Nothing was recorded for this phone, so no code went out.
        assertNull(BackendStandIn.sentCode("13900000009"))

        phone.setText("13800000002")
        waitFor("the registration check") { reset.isRegister }
        reset.findViewById<TextView>(R.id.tv_code).performClick()
        waitFor("the SMS code") { BackendStandIn.sentCode("13800000002") != null }
        val code = BackendStandIn.sentCode("13800000002")!!
        // Picks a code that cannot match the one sent: if the sent code is 000000, 111111 is
        // typed; otherwise 000000.
        reset.findViewById<EditText>(R.id.et_code).setText(if (code == "000000") "111111" else "000000")
        reset.findViewById<EditText>(R.id.et_pwd).setText("12345678")
        reset.findViewById<TextView>(R.id.tv_submit).performClick()
        // The weak password is refused on the device before any request, so the wrong code is not
        // reached yet.
        assertTrue(toastIs("密码太简单"))
        reset.findViewById<EditText>(R.id.et_pwd).setText("Qx7mLp2z9")
        reset.findViewById<TextView>(R.id.tv_submit).performClick()
        // With an accepted password, the request goes out and the server refuses the code.
        waitFor("the refusal") { toastHas("验证码错误") }
        assertFalse(reset.isFinishing)
    }

    /**
     * Fills the three fields in order. With submit false, it stops before clicking, so the enabled
     * state of the button can be checked.
     */
    private fun ModifyPwdActivity.type(old: String, new: String, again: String, submit: Boolean = true) {
        findViewById<EditText>(R.id.et_pwd_old).setText(old)
        findViewById<EditText>(R.id.et_pwd).setText(new)
        findViewById<EditText>(R.id.et_pwd1).setText(again)
        if (submit) findViewById<TextView>(R.id.tv_submit).performClick()
    }

    @Test
    fun passwordChangedWithTheOldOneAndAWrongOldOneRefused() {
        login()
        val modify = Robolectric.buildActivity(ModifyPwdActivity::class.java).setup().get()
        assertFalse(modify.findViewById<TextView>(R.id.tv_submit).isEnabled) // the fields are empty
        // The form passes the device checks, so the server decides, and it refuses the wrong old
        // password.
        modify.type("abc00000", "Qx7mLp2z9", "Qx7mLp2z9")
        waitFor("the refusal") { toastHas("原密码错误") }
        assertFalse(modify.isFinishing)
        // The refused change left the original password working.
        assertTrue(logsIn("abc12345"))

        modify.type("abc12345", "Qx7mLp2z9", "Qx7mLp2z9")
        waitFor("the change") { modify.isFinishing }
        assertTrue(logsIn("Qx7mLp2z9"))
    }

    @Test
    fun changeChecksTheFieldsBeforeAskingTheServer() {
        login()
        val modify = Robolectric.buildActivity(ModifyPwdActivity::class.java).setup().get()
        // Each of these is refused on the device, with its toast shown at once: the confirmation
        // differs, the new password equals the old one, and the new password is too simple.
        modify.type("abc12345", "Qx7mLp2z9", "Qx7mLp2z8")
        assertTrue(toastIs("两次密码不一致"))
        modify.type("abc12345", "abc12345", "abc12345")
        assertTrue(toastIs("新旧密码不能相同"))
        modify.type("abc12345", "password", "password")
        assertTrue(toastIs("密码太简单"))
        // A blank old password counts as empty, so submit stays disabled and is not clicked.
        modify.type(" ", "Qx7mLp2z9", "Qx7mLp2z9", submit = false)
        assertFalse(modify.findViewById<TextView>(R.id.tv_submit).isEnabled) // a blank old password counts as empty
        // Lets any queued work on the main thread run before the test checks that the screen
        // stayed open.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(modify.isFinishing)
        // None of the refused attempts changed the password.
        assertTrue(logsIn("abc12345"))
    }
}
