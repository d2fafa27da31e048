/*
 * Edits the profile across two activities: UserInfoEditActivity starts InputInfoActivity for a
 * result, and the test hands that result back by hand before changing the sex through the dialog
 * and saving. Saving is checked three ways: by the toast, by reloading the user info, and by
 * opening a fresh edit screen. The cached user bean in NetDataManager is shared state, so it is
 * cleared both before and after each test. A second test drives InputInfoActivity alone and treats
 * whether it finishes as whether it accepted the value.
 */
package com.dallalor.zenratia.ui.me

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import com.dallalor.core.view.TitleBar
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport
import com.dallalor.zenratia.ui.TabTestSupport.waitFor
import com.dallalor.zenratia.ui.TabTestSupport.waitUntil
import com.dallalor.zenratia.ui.me.edit.InputInfoActivity
import com.dallalor.zenratia.ui.me.edit.UserInfoEditActivity
import com.dallalor.zenratia.widget.SettingItemView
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The profile screen edits the nickname through InputInfoActivity and the sex in a bottom sheet, and saves them to the server. */
@RunWith(RobolectricTestRunner::class)
class ProfileEditTest {
    @get:Rule
    val standIn = StandInRule(loggedIn = true)

    @Before
    fun setUp() {
        // Clearing the cached bean means the nickname read in the test comes from a fresh load and
        // not from an earlier test.
        NetDataManager.setUserInfoBean(null)
    }

    @After
    fun tearDown() {
        NetDataManager.setUserInfoBean(null)
        loginState = false
    }

    /** The user info as the Me tab loads it. */
    private fun loadUserInfo(): String? {
        TabTestSupport.loadUserInfo()
        // The !! makes a failed load throw here instead of comparing a null nickname.
        return NetDataManager.getUserInfoBean()!!.nickname
    }

    /**
     * The title bar's right text is the confirm action on both screens, so one helper serves the
     * edit screen and the input screen.
     */
    private fun Activity.tapRight() = findViewById<TitleBar>(R.id.titlebar).tv_right.performClick()

    @Test
    fun nicknameEditedAndSaved() {
        assertEquals("小林同学", loadUserInfo())
        val edit = Robolectric.buildActivity(UserInfoEditActivity::class.java).setup().get()
        assertEquals("小林同学", edit.findViewById<SettingItemView>(R.id.siv_nick).getValue())

        edit.findViewById<SettingItemView>(R.id.siv_nick).performClick()
        val request = shadowOf(edit).nextStartedActivityForResult
        // The nickname request is expected under request code 4. The result is fed back below with
        // this same request's intent.
        assertEquals(4, request.requestCode)
        val input = Robolectric.buildActivity(InputInfoActivity::class.java, request.intent).setup().get()
        assertEquals("小林同学", input.findViewById<EditText>(R.id.et_input).text.toString())
        input.findViewById<EditText>(R.id.et_input).setText("林同学")
        input.tapRight()
        // A valid value closes the input screen at once, with no wait, so the assertion can follow
        // the tap directly.
        assertTrue(input.isFinishing)
        val result = shadowOf(input)
        // Robolectric does not pass results between activities on its own, so the input's result
        // code and intent are handed to the edit screen through its shadow.
        shadowOf(edit).receiveResult(request.intent, result.resultCode, result.resultIntent)
        assertEquals("林同学", edit.findViewById<SettingItemView>(R.id.siv_nick).getValue())

        edit.findViewById<SettingItemView>(R.id.siv_sex).performClick()
        // Row 1 of the latest dialog's list is chosen; the wait below expects it to set the sex to
        // "女".
        TabTestSupport.clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view), 1)
        waitFor("the sex") { edit.findViewById<SettingItemView>(R.id.siv_sex).getValue() == "女" }

        edit.tapRight()
        // The save is asynchronous, so the test waits for the edit screen to finish.
        waitUntil("the save") { edit.isFinishing }
        assertEquals("信息保存成功", ShadowToast.getTextOfLatestToast())
        // Reloading the user info shows that the nickname was stored on the server, not only on
        // the screen.
        assertEquals("林同学", loadUserInfo())
        // A newly built edit screen reads the saved data, so its sex value confirms that the
        // change persisted.
        val reopened = Robolectric.buildActivity(UserInfoEditActivity::class.java).setup().get()
        assertEquals("女", reopened.findViewById<SettingItemView>(R.id.siv_sex).getValue())
    }

    @Test
    fun inputRefusesALongNickAndABadEmail() {
        // The "arg" extra picks the field being edited, and the result is read through
        // isFinishing: the activity stays open when it rejects the value.
        fun input(key: String, value: String): InputInfoActivity {
            val intent = Intent(HlsApp.getInstance(), InputInfoActivity::class.java).putExtra("arg", key)
            val activity = Robolectric.buildActivity(InputInfoActivity::class.java, intent).setup().get()
            activity.findViewById<EditText>(R.id.et_input).setText(value)
            activity.tapRight()
            return activity
        }
        // The value is eleven characters, one more than the limit named in the toast.
        assertFalse(input("nick", "一二三四五六七八九十一").isFinishing)
        assertEquals("昵称最长10个字", ShadowToast.getTextOfLatestToast())
        // The value has no "@", so the email check rejects it.
        assertFalse(input("email", "lin.example").isFinishing)
        assertEquals("邮箱格式错误", ShadowToast.getTextOfLatestToast())
        assertTrue(input("email", "lin@mail.example").isFinishing)
    }
}
