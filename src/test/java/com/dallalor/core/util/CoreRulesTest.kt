/*
 * Checks core helpers under Robolectric: list comparison and joining, ID-number validation, the UI
 * mode read from saved preferences, back-stack trimming in the ActivityTask singleton, and a toast
 * asked for from a worker thread. The UI-mode and toast tests set CoreConfig's application before
 * they touch preferences or toasts.
 */
package com.dallalor.core.util

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.dallalor.core.CoreConfig
import com.dallalor.core.base.ActivityTask
import com.dallalor.core.data.CoreConstants
import com.dallalor.core.data.CoreSPEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Rules the screens rest on: answer grading, the ID check before real-name sign-up, the UI mode, back navigation, a centred toast from a worker thread. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CoreRulesTest {

    @Test
    fun multipleChoiceAnswersCompareAsSets() {
        // Order is ignored: the same two items in either order are equal.
        assertTrue(ListUtil.isEqualsContent(listOf("2", "0"), listOf("0", "2")))
        // Equal length is not enough: two "0"s do not match one "0" and one "2".
        assertFalse(ListUtil.isEqualsContent(listOf("0", "0"), listOf("0", "2")))
        // A null second list gives false rather than an exception.
        assertFalse(ListUtil.isEqualsContent(listOf("0"), null))
        assertEquals("0,2", ListUtil.listToString(listOf("0", "2"), ","))
    }

    @Test
    fun idCardNumbersNeedTheirCheckDigitAndARealBirthDate() {
        assertTrue(IdcardValidator.isValid("11010519491231002X"))
        assertTrue(IdcardValidator.isValid("11010519491231002x"))
        // This is the number above with a different last character, so its check digit fails.
        assertFalse(IdcardValidator.isValid("110105194912310021"))
        // The birth-date digits here read 1949-02-30, a day that does not exist.
        assertFalse(IdcardValidator.isValid("110105194902300024"))
        assertFalse(IdcardValidator.isValid("1101051949"))
    }

    @Test
    fun savedUiModeDecidesNightMode() {
        val app = RuntimeEnvironment.getApplication()
        CoreConfig.getInstance().setApplication(app)
        val sp = CoreSPEngine.getInstance()
        sp.uiMode = CoreConstants.UI_MODE_DARK
        assertTrue(ThemeHelper.isNightMode())
        assertEquals("深色模式", ThemeHelper.getThemeText())
        sp.uiMode = CoreConstants.UI_MODE_LIGHT
        assertFalse(ThemeHelper.isNightMode)
        // An empty saved mode counts as following the system.
        sp.uiMode = ""
        assertEquals("跟随系统", ThemeHelper.getThemeText())
    }

    class A : Activity()
    class B : Activity()
    class C : Activity()

    @Test
    fun finishUntilClosesTheScreensAboveTheTarget() {
        val task = ActivityTask.getInstance()
        val a = Robolectric.buildActivity(A::class.java).setup().get()
        val b = Robolectric.buildActivity(B::class.java).setup().get()
        val c = Robolectric.buildActivity(C::class.java).setup().get()
        /**
         * Added in the order a, b, c, so c is on top.
         */
        listOf(a, b, c).forEach { task.addActivity(it) }

        task.finishUntil(A::class.java)
        assertTrue(b.isFinishing && c.isFinishing)
        assertFalse(a.isFinishing)
        assertEquals(a, task.topActivity)

        /**
         * finishUntil already dropped b and c from the list, so only a remains, and a is not in
         * the keep list: a finishes and the list ends empty.
         */
        task.finishAllBut(listOf(B::class.java))
        assertTrue(a.isFinishing)
        assertTrue(task.activityList.isEmpty())
    }

    @Test
    fun aCentredToastAskedOffTheMainThreadIsShownAndTheThreadGoesOn() {
        CoreConfig.getInstance().setApplication(RuntimeEnvironment.getApplication())
        val worker = Thread { ToastUtil.showCentreToast("保存失败") }.apply { isDaemon = true }
        worker.start()
        // The worker must end within 5 s, so showing the toast must not block it on the main
        // thread.
        worker.join(5_000)
        assertFalse(worker.isAlive)
        // The toast appears only after the main looper runs its queued work.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast())
    }
}
