package com.dallalor.zenratia.ui.kaoshi

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.LoginRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotNull
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Log-in, waiting and list clicks shared by the paper and exam tests (P6). */
object KaoShiTestSupport {

    /** Logs the seed user in through the app's own log-in call, as the log-in screen does. */
    fun login(phone: String = "13800000001", password: String = "abc12345") {
        val params = NetPkgUtil.generateMap()
        params["username"] = phone
        params["password"] = password
        val resp = runBlocking { LoginRepository.getInstance().mobilePwdLogin(params) }
        assertNotNull("log-in failed: ${resp.message}", resp.data)
        HlsApp.getInstance().loginSuccess(resp.data!!)
    }

    /**
     * Runs the main looper, its clock moving on 50 ms a turn (for the screens' delayed steps), until
     * cond holds (requests answer on other threads), at most 15 s.
     */
    fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!cond()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lays the list out and taps the row at position, as a finger would. */
    fun clickRow(list: RecyclerView, position: Int, childId: Int = View.NO_ID) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        (if (childId == View.NO_ID) row else row.findViewById(childId)).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
