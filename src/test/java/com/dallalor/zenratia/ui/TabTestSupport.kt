package com.dallalor.zenratia.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.entity.req.ReqCreateOrderBean
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.LoginRepository
import com.dallalor.zenratia.stubserver.BackendStandIn
import com.dallalor.zenratia.ui.kaoshi.KaoShiExerciseMainActivity
import com.dallalor.zenratia.ui.order.confirm.OrderConfirmActivity
import com.dallalor.zenratia.ui.order.confirm.OrderDetailActivity
import com.dallalor.zenratia.ui.product.detail.ProductDetailActivity
import com.dallalor.zenratia.ui.score.shop.ScoreProdDetailActivity
import com.dallalor.zenratia.util.AppFileUtil
import com.dallalor.zenratia.viewmodel.OrderViewModel
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.DoubleUtils
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/** Test host: an app activity with no layout of its own that shows one fragment, as MainGroupActivity shows a tab. */
class FragmentHostActivity : AppBaseActivity() {
    override fun getLayoutResId(): Int = 0
}

/**
 * The backend stand-in for each test of a class (`@get:Rule val standIn = StandInRule()`): started
 * before the class's @Before methods, with the seed user logged in and the user's info loaded (as
 * the app has them after a log-in) when loggedIn, and stopped (the user logged out) after its @After
 * methods.
 */
class StandInRule(private val loggedIn: Boolean = false) : ExternalResource() {
    override fun before() {
        // A fresh default event bus: screens an earlier test left open hear nothing of this one, and a main-thread
        // delivery dropped with an earlier test's main looper holds back no later post.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // The screens' start() drops a start within 800 ms of the last one (double taps): one that an earlier
        // test made last must not drop this test's first.
        listOf(ProductDetailActivity::class.java, OrderConfirmActivity::class.java, OrderDetailActivity::class.java, ScoreProdDetailActivity::class.java,
            KaoShiExerciseMainActivity::class.java)
            .forEach { it.getDeclaredField("lastTime").apply { isAccessible = true }.setLong(null, 0L) }
        // So does the picture picker within 600 ms of its last opening.
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        BackendStandIn.start()
        if (loggedIn) {
            TabTestSupport.login()
            TabTestSupport.loadUserInfo()
        }
    }

    override fun after() {
        BackendStandIn.stop()
        // Logged out, so screens an earlier test left registered don't fetch the user in the next one.
        loginState = false
    }
}

/** Log-in, waiting for the stand-in's answers and taps shared by the tests. */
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

    /** Logs the seed user in within an area (the exercise tests: the area the seed's question bank is served for). */
    fun loginInArea(areaID: String, phone: String = "13800000001", password: String = "abc12345") {
        HlsApp.areaID = areaID
        login(phone, password)
    }

    /**
     * Loads the logged-in user's info as the main screen does after a log-in: screens that show the
     * user (the catalog's marquee, the paper's watermark) read it from NetDataManager, where an
     * earlier test may have left another user or none.
     */
    fun loadUserInfo() {
        NetDataManager.setUserInfoBean(null)
        // A request an earlier test left in flight makes getUserInfo() do nothing: ask again once it ended.
        waitUntil("the user info") {
            if (NetDataManager.getUserInfoBean() == null && !NetDataManager.reqUserInfo) NetDataManager.getUserInfo()
            NetDataManager.getUserInfoBean() != null && !NetDataManager.reqUserInfo
        }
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

    /**
     * Runs what the main looper holds now, its clock standing still (no delayed post runs), until the
     * condition holds (the stand-in answers on other threads), at most timeoutMs.
     */
    fun waitUntil(what: String, timeoutMs: Long = 15_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(10)
        }
        assertTrue("timed out waiting for $what", cond())
    }

    /**
     * The LiveData's first value that is done (any value by default), the main looper run with its
     * clock standing still; else what it holds after 15 s (null when nothing came).
     */
    fun <T> await(live: LiveData<T>, done: (T) -> Boolean = { true }): T? {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            live.value?.let { if (done(it)) return it }
            Thread.sleep(10)
        }
        return live.value
    }

    /** An unpaid order of the product's spec, created through the app's own order call; its ID. */
    fun order(prodID: String, specID: String): String {
        val vm = OrderViewModel()
        vm.createOrder("client/order/create", ReqCreateOrderBean().apply {
            productData = arrayListOf(ReqCreateOrderBean.ProdData().apply {
                prodBasicID = prodID
                prodSpecsID = specID
            })
        })
        return await(vm.createOrderLiveData)!!.orderID
    }

    /** An order of the product's spec (see order) marked paid on the stand-in (tests only); its ID. */
    fun paidOrder(prodID: String, specID: String): String = order(prodID, specID).also { BackendStandIn.markOrderPaid(it) }

    /** Measures and lays the view out 1080 px wide and height px high. */
    fun layOut(view: View, height: Int = 1920) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, height)
    }

    /** What the row the view stands in shows, its texts joined: a figure read with its caption. */
    fun rowText(view: View): String =
        (view.parent as ViewGroup).children.filter { it.visibility == View.VISIBLE }.joinToString("") { (it as? TextView)?.text ?: "" }

    /** Lays the list out and taps the row at position, as a finger would. */
    fun clickRow(list: RecyclerView, position: Int, childId: Int = View.NO_ID) {
        layOut(list)
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        (if (childId == View.NO_ID) row else row.findViewById(childId)).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The WebView loaded the assets' page with the address after '?', and the page, the pages and scripts it
     * names, and the PDF.js files those name are in the packed assets (Robolectric's WebView runs no page).
     */
    fun assertAssetPage(web: WebView, page: String, address: String) {
        assertEquals("file:///android_asset/$page?$address", shadowOf(web).lastLoadedUrl)
        val dir = page.substringBeforeLast('/')
        fun named(file: String): List<String> = listOf(file) + if (file.startsWith("pdf.")) emptyList() else
            Regex("""["']([\w.-]+\.(?:js|html))["']""").findAll(web.context.assets.open("$dir/$file").reader().readText())
                .flatMap { named(it.groupValues[1]) }.toList()
        val files = named(page.substringAfterLast('/'))
        assertTrue(files.toString(), files.containsAll(listOf("pdf.min.js", "pdf.worker.min.js")))
        files.forEach { web.context.assets.open("$dir/$it").close() }
    }

    /** A PNG picture of the given size, written to dir. */
    fun picture(dir: File, name: String, width: Int = 8, height: Int = 8): File = File(dir, name).also { f ->
        FileOutputStream(f).use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Storage allowed, the tap opens the gallery (a second after the last opening, which the picker would take for
     * a double tap), and the gallery hands back the pictures. A fragment's request comes under a code of the
     * activity's result registry (requestCode null), an activity's under its own.
     */
    fun pickPictures(activity: Activity, pictures: List<File>, requestCode: Int? = 5, tap: () -> Unit) {
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        tap()
        val gallery = shadowOf(activity).nextStartedActivityForResult
        if (requestCode != null) assertEquals(requestCode, gallery.requestCode)
        val chosen = pictures.map { LocalMedia().apply { path = it.absolutePath; realPath = it.absolutePath } }
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(ArrayList(chosen)))
    }

    /**
     * On a feedback screen, two large pictures picked, and a third added while they are still being shrunk, the
     * text written and a type chosen, then the report sent with the submit button (tapped again while it answers
     * "图片处理中"): it carries each of the three pictures once.
     */
    fun picturesPickedAgainAreEachSentOnce(screen: Activity, submit: View, busy: () -> Boolean, text: String, chooseType: () -> Unit) {
        val pictures = (0 until 3).map { picture(screen.cacheDir, "large$it.png", 1600, 1200 + it) }
        val grid = screen.findViewById<RecyclerView>(R.id.rv_grid)
        pickPictures(screen, pictures.take(2)) { clickRow(grid, 0, R.id.iv_src) }
        // The gallery opens with the two already chosen; the user adds the third.
        pickPictures(screen, pictures) { clickRow(grid, 2, R.id.iv_src) }
        screen.findViewById<EditText>(R.id.et_input).setText(text)
        chooseType()

        waitUntil("the report sent", 120_000) {
            if (!busy() && !screen.isFinishing) submit.performClick()
            screen.isFinishing
        }
        val sent = BackendStandIn.store.objs("feedbacks").last { it.get("feedbackContent").asString == text }
        val names = sent.getAsJsonArray("attachs").map { it.asJsonObject.get("fileName").asString }
        val thumbnails = pictures.map { File(AppFileUtil.getThumbnailPath(it)).name }
        assertEquals(thumbnails.sorted(), names.map { n -> thumbnails.single { n.endsWith(it) } }.sorted())
    }

    /** The activity the given one started last, brought up. */
    inline fun <reified T : Activity> started(from: Activity): T {
        val intent: Intent = shadowOf(from).nextStartedActivity
        assertNotNull("nothing started", intent)
        assertTrue("started ${intent.component?.className}", intent.component?.className == T::class.java.name)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }
}
