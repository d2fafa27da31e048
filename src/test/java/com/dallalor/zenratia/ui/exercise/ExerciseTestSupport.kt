package com.dallalor.zenratia.ui.exercise

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.LoginRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Log-in and waiting for the stand-in's answers, shared by the exercise tests. */
object ExerciseTestSupport {
    /** Logs the seed user in the way the log-in screen does, in the area the seed's question bank is served for. */
    fun login(phone: String = "13800000001", password: String = "abc12345") {
        HlsApp.areaID = "4399"
        val params = NetPkgUtil.generateMap()
        params["username"] = phone
        params["password"] = password
        val resp = runBlocking { LoginRepository.getInstance().mobilePwdLogin(params) }
        assertNotNull("log-in failed: ${resp.message}", resp.data)
        HlsApp.getInstance().loginSuccess(resp.data!!)
    }

    /** Runs the main looper until the condition holds (the stand-in answers on other threads). */
    fun waitUntil(what: String, timeoutMs: Long = 15_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(10)
        }
        assertTrue("timed out waiting for $what", cond())
    }

    /** The activity the given one started last, brought up. */
    inline fun <reified T : Activity> started(from: Activity): T {
        val intent: Intent = shadowOf(from).nextStartedActivity
        assertNotNull("nothing started", intent)
        assertTrue("started ${intent.component?.className}", intent.component?.className == T::class.java.name)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }
}
