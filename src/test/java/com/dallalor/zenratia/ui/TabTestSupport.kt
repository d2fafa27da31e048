package com.dallalor.zenratia.ui

import android.os.Looper
import androidx.fragment.app.Fragment
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.LoginRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Test host: an app activity with no layout of its own that shows one fragment, as MainGroupActivity shows a tab. */
class FragmentHostActivity : AppBaseActivity() {
    override fun getLayoutResId(): Int = 0
}

object TabTestSupport {
    /** Logs the seed user in through the app's own log-in call, as the log-in screen does. */
    fun login(phone: String = "13800000001", password: String = "abc12345") {
        val params = NetPkgUtil.generateMap()
        params["username"] = phone
        params["password"] = password
        val resp = runBlocking { LoginRepository.getInstance().mobilePwdLogin(params) }
        assertNotNull("log-in failed: ${resp.message}", resp.data)
        HlsApp.getInstance().loginSuccess(resp.data!!)
    }

    fun <T : Fragment> host(fragment: T): T {
        val activity = Robolectric.buildActivity(FragmentHostActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /** Runs the main looper (delayed posts included) until the condition holds or 15 s pass. */
    fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            if (cond()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }
}
