package com.dallalor.zenratia.ui.product.detail

import android.Manifest
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dallalor.core.util.TimeUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.CatalogGroupBean
import com.dallalor.zenratia.stubserver.BackendStandIn
import com.dallalor.zenratia.stubserver.str
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.await
import com.dallalor.zenratia.ui.TabTestSupport.clickRow
import com.dallalor.zenratia.ui.TabTestSupport.layOut
import com.dallalor.zenratia.ui.TabTestSupport.loadUserInfo
import com.dallalor.zenratia.ui.TabTestSupport.login
import com.dallalor.zenratia.ui.TabTestSupport.started
import com.dallalor.zenratia.ui.TabTestSupport.waitFor
import com.dallalor.zenratia.ui.TabTestSupport.waitUntil
import com.dallalor.zenratia.ui.order.confirm.OrderConfirmActivity
import com.dallalor.zenratia.ui.study.catalog.StudyCatalogActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.CouponViewModel
import com.dallalor.zenratia.viewmodel.OrderViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The product detail against the backend stand-in: name, price and catalog; the footer that
 * follows the purchase status (buy, free order, study); favouriting; a course's lives in its catalog.
 */
@RunWith(RobolectricTestRunner::class)
class ProductDetailTest {
    @get:Rule
    val standIn = StandInRule()

    private fun open(prodID: String): ProductDetailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity::class.java).putExtra("prodID", prodID)
        val activity = Robolectric.buildActivity(ProductDetailActivity::class.java, intent).setup().get()
        waitUntil("the detail") { activity.findViewById<TextView>(R.id.tv_prod_name).text.isNotEmpty() }
        return activity
    }

    private fun mainButton(activity: ProductDetailActivity) = activity.findViewById<TextView>(R.id.tv_main_btn)

    @Test
    fun detailShowsNamePriceAndCatalogAndAGuestMayBuy() {
        val activity = open("1001")
        assertEquals("2027考研数学全程班", activity.findViewById<TextView>(R.id.tv_prod_name).text.toString())
        // No spec asked for: the server answers with the first spec (标准班) and its price.
        assertEquals("¥2980.00", activity.findViewById<TextView>(R.id.tv_price).text.toString())
        assertEquals("标准班", activity.findViewById<TextView>(R.id.tv_spec_name).text.toString())

        val catalog = activity.supportFragmentManager.findFragmentById(R.id.fl_catalog) as ProductContentFragment
        val list = catalog.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil("the catalog") { (list.adapter?.itemCount ?: 0) > 0 }
        @Suppress("UNCHECKED_CAST")
        val groups = (list.adapter as BaseQuickAdapter<CatalogGroupBean, *>).data
        assertEquals(listOf("第一章 基础", "第二章 提高"), groups.map { it.groupName })

        // The course's group buy runs: its price shows and the main button starts a team.
        waitUntil("the footer") { mainButton(activity).tag != null }
        assertEquals("拼团价 ¥1980.00", activity.findViewById<TextView>(R.id.tv_activity_price).text.toString())
        assertEquals(ProdUtil.PROD_TAG_GROUP_BUY, mainButton(activity).tag)
        assertTrue(mainButton(activity).text.startsWith("立即开团"))

        // The two-person group buy of 政治冲刺押题班 lists its team of one as missing one; its full team isn't listed.
        val teams = open("1003").findViewById<RecyclerView>(R.id.rv_group)
        waitUntil("the teams") { (teams.adapter?.itemCount ?: 0) > 0 }
        teams.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        teams.layout(0, 0, 1080, teams.measuredHeight)
        assertEquals(listOf("还差1人拼成"), (0 until teams.childCount).map { teams.getChildAt(it).findViewById<TextView>(R.id.tv_surplus_num).text.toString() })
    }

    /** The running flash sale of 英语写作体验课 (4.90): 立即抢购 → spec → confirmation, ordered at the flash price (orderSource 9). */
    @Test
    fun aFlashSaleIsBoughtAtItsPrice() {
        login("13800000002", "pass6789")
        loadUserInfo()
        val activity = open("1006")
        waitUntil("the flash sale") { mainButton(activity).tag == ProdUtil.PROD_TAG_FLASH_BUY && activity.prodDetailStatus != null }
        assertEquals("限时优惠 ¥4.90", activity.findViewById<TextView>(R.id.tv_activity_price).text.toString())
        val timer = activity.findViewById<TextView>(R.id.tv_activity_timer).text.toString()
        assertTrue(timer, Regex("""距结束 7天\d\d:\d\d:\d\d""").matches(timer))
        assertEquals("立即抢购\n限时优惠:¥4.90", mainButton(activity).text.toString())

        // Two specs: the dialog asks for one; 尊享班 shows the flash price over its own, struck.
        mainButton(activity).performClick()
        val specs = ShadowDialog.getLatestDialog() as ProductSpecsDialog
        val groups = specs.findViewById<RecyclerView>(R.id.recycler_view).also { layOut(it) }
        groups.getChildAt(0).findViewById<ViewGroup>(R.id.tag_flow_spec).getChildAt(1).performClick()
        val buy = specs.findViewById<TextView>(R.id.tv_main_btn)
        waitUntil("the spec's flash price") { buy.isShown && specs.findViewById<TextView>(R.id.tv_spec_real_price).text.toString() == "¥4.9" }
        assertEquals("原价：¥14.85", specs.findViewById<TextView>(R.id.tv_spec_price).text.toString())
        buy.performClick()
        val confirm = started<OrderConfirmActivity>(activity)
        waitUntil("the flash price") { confirm.findViewById<TextView>(R.id.tv_pay_price).text.toString() == "¥4.90" }
        confirm.findViewById<View>(R.id.tv_submit).performClick()
        val ok = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_protocol_ok)
        waitUntil("the protocol") { ok.visibility == View.VISIBLE && ok.isEnabled }
        ok.performClick()
        waitUntil("the order placed") { confirm.isFinishing }

        val vm = OrderViewModel()
        vm.getOrder(confirm.orderID!!)
        val order = await(vm.orderBeanLiveData)!!
        assertEquals(listOf("4.90", "9"), listOf(order.amount, order.orderSource.toString()))
        assertEquals("14.85", order.product[0].price)
    }

    @Test
    fun aBoughtProductGoesToStudy() {
        login("13800000001", "abc12345")
        val activity = open("1001")
        waitUntil("the purchase status") { mainButton(activity).tag == ProdUtil.PROD_TAG_STUDY }
        assertTrue(mainButton(activity).text.startsWith("前往学习"))
        // With the permissions the catalog asks for already granted, it opens without the prompt.
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        mainButton(activity).performClick()
        assertEquals(StudyCatalogActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aFreeProductIsJoinedWithAFreeOrderAndThenStudied() {
        login("13800000002", "pass6789")
        val activity = open("1005")
        waitUntil("the free button") { mainButton(activity).tag == ProdUtil.PROD_TAG_FREE_BUY }
        mainButton(activity).performClick()
        // The free order makes the product the user's: the status turns to bought.
        waitUntil("the study button") { mainButton(activity).tag == ProdUtil.PROD_TAG_STUDY }
        assertEquals(4, activity.prodDetailStatus!!.prodBuyStatus)
    }

    /** The coupons on offer show to a guest; logged in on the page, the held one shows received and an offered one is received. */
    @Test
    fun anOfferedCouponIsReceivedFromTheDetail() {
        val activity = open("1001")
        val coupons = ViewModelProvider(activity)[CouponViewModel::class.java].prodCouponsLiveData
        waitUntil("the coupons on offer") { activity.findViewById<View>(R.id.ll_coupon).visibility == View.VISIBLE }
        // Both coupons on offer show their tags side by side in the row.
        waitUntil("both coupon tags") { activity.findViewById<RecyclerView>(R.id.rv_coupon_tag).childCount == 2 }
        login("13800000001", "abc12345")
        waitUntil("the coupons again, the held one marked") { coupons.value?.first { it.name == "满1000减200" }?.isGet == 1 }
        activity.findViewById<View>(R.id.ll_coupon).performClick()
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recycler_view)
        fun get(name: String): TextView {
            list.measure(0, 0); list.layout(0, 0, 1080, 1920)
            return (0 until list.childCount).map { list.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.tv_name).text.toString() == name }.findViewById(R.id.tv_get)
        }
        assertEquals("已领取", get("满1000减200").text.toString())
        get("数学专享券").performClick()
        waitUntil("the coupon received") { get("数学专享券").text.toString() == "已领取" }
        assertTrue(BackendStandIn.store.objs("userCoupons").any { it.str("couponsID") == "8102" })
    }

    @Test
    fun favouritingAProductIsKeptAndCanBeUndone() {
        login("13800000002", "pass6789")
        val activity = open("1003")
        val collect = activity.findViewById<TextView>(R.id.tv_collect)
        waitUntil("the purchase status") { activity.prodDetailStatus != null }
        assertEquals("收藏", collect.text.toString())
        collect.performClick()
        waitUntil("the favourite") { collect.text.toString() == "已收藏" }

        // A fresh page reads the favourite back from the server.
        val again = open("1003")
        waitUntil("the purchase status") { again.prodDetailStatus != null }
        assertEquals(1, again.prodDetailStatus!!.collectionStatus)
        again.findViewById<TextView>(R.id.tv_collect).performClick()
        waitUntil("the undone favourite") { again.findViewById<TextView>(R.id.tv_collect).text.toString() == "收藏" }
    }

    /** The course's lives are its catalog's 直播 tab, each lesson with its time range: a user who hasn't bought the course is
     * offered to buy it; a buyer is told tomorrow's hasn't begun, gets yesterday's playback and enters today's while it runs. */
    @Test
    fun theCoursesLivesAreItsCatalogsLiveTab() {
        SharePreferencesUtil.saveInteger("agree_protocol", 1)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        fun lives(activity: ProductDetailActivity): RecyclerView {
            waitUntil("the purchase status") { activity.prodDetailStatus != null }
            val catalog = activity.supportFragmentManager.findFragmentById(R.id.fl_catalog) as ProductContentFragment
            waitUntil("the 直播 tab") { catalog.tabs?.lastOrNull() == "直播" }
            (catalog.requireView().findViewById<ViewGroup>(R.id.psts_prod_content).getChildAt(0) as ViewGroup).getChildAt(3).performClick()
            val groups = catalog.requireView().findViewById<RecyclerView>(R.id.recycler_view)
            layOut(groups)
            return groups.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.rv_catalog)
        }
        login("13800000002", "pass6789")
        clickRow(lives(open("1001")), 2)
        assertTrue(ShadowDialog.getLatestDialog() is BuySelectDialog)

        // The buyer, today's live on now.
        login()
        loadUserInfo()
        val now = AppUtil.getServerTime()
        val (begin, end) = TimeUtil.getyMdHmsFormatStr(now - 600_000) to TimeUtil.getyMdHmsFormatStr(now + 3_600_000)
        BackendStandIn.store.find("lives", "ID", "9601")!!.apply { addProperty("useBeginTime", begin); addProperty("useEndTime", end) }
        val rows = lives(open("1001"))
        val day = { id: String -> BackendStandIn.store.find("lives", "ID", id)!!.str("liveDate") }
        assertEquals(listOf("${day("9603")} 19:00-21:00", "${begin.take(16)}-${end.substring(11, 16)}", "${day("9604")} 19:00-21:00"),
            (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.tv_live_time).text.toString() })
        clickRow(rows, 2)
        assertEquals("直播未开始", ShadowToast.getTextOfLatestToast())
        // The playback and the live room are signed in to in the live cloud (its stand-in answers that it can't be reached).
        clickRow(rows, 0)
        waitFor("the playback scene") { ShadowToast.getTextOfLatestToast()?.startsWith("回放 ") == true }
        clickRow(rows, 1)
        waitFor("the live scene") { ShadowToast.getTextOfLatestToast()?.startsWith("直播 ") == true }
    }
}
