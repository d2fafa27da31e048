package com.dallalor.zenratia

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.dallalor.zenratia.stubserver.BackendStandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/**
 * The start command (README "Start the program"), not a test: `mvn -B test -Dtest=StartApp`.
 * Robolectric is the phone: HlsApp (the manifest's application) starts, then AppLauncherActivity,
 * against the backend stand-in on a loopback port. The runner follows each screen the app starts,
 * taps what the user taps to go on (consent "同意", the guide's and the area screen's button after
 * the first area), and prints each screen: the activity on top and its visible texts, with a PNG of
 * the last window in target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        BackendStandIn.start()
        try {
            val app = RuntimeEnvironment.getApplication()
            var top: Activity = launch(Intent().setClassName(app, "com.dallalor.zenratia.ui.AppLauncherActivity"))
            for (step in 0 until 12) {
                val next = waitForNext(top)
                show(top)
                if (next == null) break
                top = launch(next)
            }
            screenshot(top, File("target/start-screen.png"))
        } finally {
            BackendStandIn.stop()
        }
    }

    /**
     * Lets the screen run (its clock on the main looper, its network calls on their own threads)
     * and taps what the user taps to go on, until it starts the next screen; null when it stays.
     */
    private fun waitForNext(activity: Activity): Intent? {
        val app = RuntimeEnvironment.getApplication()
        repeat(100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            tapToGoOn(activity)
            shadowOf(app).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    private fun launch(intent: Intent): Activity {
        val name = intent.component!!.className
        @Suppress("UNCHECKED_CAST")
        val cls = try {
            Class.forName(name) as Class<Activity>
        } catch (e: ClassNotFoundException) {
            throw IllegalStateException("$name is not in the build yet (build/excluded-sources.txt)", e)
        }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The user's taps that move the launch on: consent, the guide's last page, the first area. */
    private fun tapToGoOn(activity: Activity) {
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            val ok = dialog.findViewById<View>(id(activity, "tv_ok")) ?: return
            show(activity)
            ok.performClick()
            return
        }
        when (activity.javaClass.simpleName) {
            "NewUserGuideActivity" -> {
                val pager = activity.findViewById<ViewPager>(id(activity, "view_pager"))
                pager.currentItem = pager.adapter!!.count - 1
                ShadowLooper.idleMainLooper()
                activity.findViewById<View>(id(activity, "tv_submit")).performClick()
            }
            "HomeAreaSelectActivity" -> {
                val list = activity.findViewById<ViewGroup>(id(activity, "rv_location"))
                list?.getChildAt(0)?.findViewById<View>(id(activity, "ll_item_click"))?.performClick()
                ShadowLooper.idleMainLooper()
                activity.findViewById<View>(id(activity, "tv_submit"))?.performClick()
            }
        }
    }

    private fun id(activity: Activity, name: String) =
        activity.resources.getIdentifier(name, "id", activity.packageName)

    private fun show(activity: Activity) {
        println("== on top: ${activity.javaClass.name}")
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) texts(dialog.window!!.decorView).forEach { println("   [dialog] $it") }
        texts(activity.window.decorView).forEach { println("   $it") }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.trim()?.takeIf { it.isNotEmpty() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        val w = root.width.takeIf { it > 0 } ?: 1080
        val h = root.height.takeIf { it > 0 } ?: 1920
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            val view = dialog.window!!.decorView
            canvas.save()
            canvas.translate((w - view.width) / 2f, (h - view.height) / 2f)
            view.draw(canvas)
            canvas.restore()
        }
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${file.path} (${w}x$h)")
    }
}
