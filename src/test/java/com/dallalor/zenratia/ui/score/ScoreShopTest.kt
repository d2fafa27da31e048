package com.dallalor.zenratia.ui.score

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.entity.req.ReqCreateIntegralOrderBean
import com.dallalor.zenratia.stubserver.BackendStandIn
import com.dallalor.zenratia.stubserver.int
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.await
import com.dallalor.zenratia.ui.TabTestSupport.clickRow
import com.dallalor.zenratia.ui.TabTestSupport.started
import com.dallalor.zenratia.ui.TabTestSupport.waitFor
import com.dallalor.zenratia.ui.TabTestSupport.waitUntil
import com.dallalor.zenratia.ui.order.OrderPaySuccessActivity
import com.dallalor.zenratia.ui.order.confirm.OrderConfirmActivity
import com.dallalor.zenratia.ui.order.confirm.OrderProtocolDialog
import com.dallalor.zenratia.ui.order.confirm.ScoreOrderDetailActivity
import com.dallalor.zenratia.ui.score.record.ScoreRecordActivity
import com.dallalor.zenratia.ui.score.share.ScoreInviteActivity
import com.dallalor.zenratia.ui.score.shop.ScoreProdDetailActivity
import com.dallalor.zenratia.ui.score.record.ScoreRecordAdapter
import com.dallalor.zenratia.viewmodel.OrderViewModel
import com.dallalor.zenratia.viewmodel.ProductsViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
 * The points shop against the backend stand-in: the goods list, a points exchange that spends
 * the points (OrderViewModel.createIntegralOrder, the call of the points product detail), and the
 * points record screen that then shows the new balance and the exchange first; a points order that
 * also costs cash is paid through the points pay calls and takes its points only when paid; from the
 * shop's goods, a product's detail with a short balance leads to the invite screen and an exchange runs
 * through the order confirmation.
 */
@RunWith(RobolectricTestRunner::class)
class ScoreShopTest {
    @get:Rule
    val standIn = StandInRule(loggedIn = true)

    private fun exchange(prodID: String, specID: String): OrderViewModel {
        val vm = OrderViewModel()
        vm.createIntegralOrder(ReqCreateIntegralOrderBean().apply {
            prodBasicID = prodID
            prodSpecsID = specID
        })
        waitUntil("the exchange's answer") { vm.createOrderLiveData.value != null || vm.errorLiveData.value != null }
        return vm
    }

    @Test
    fun anExchangeSpendsThePointsAndLeadsTheRecord() {
        val goods = ProductsViewModel()
        goods.getIntegralProductList("0", "0", 1)
        val book = await(goods.scoreGoodsLiveData)!!.data.first { it.prodName == "考研数学公式手册" }
        assertEquals(200, book.integral)

        val vm = exchange("8301", "83011")
        assertNotNull("refused: ${vm.errorLiveData.value?.msg}", vm.createOrderLiveData.value)

        NetDataManager.getIntegralInfo()
        waitUntil("the new balance") { NetDataManager.getIntegralBalanceEntity().integralNum == 120 }
        val activity = Robolectric.buildActivity(ScoreRecordActivity::class.java).setup().get()
        assertEquals("120", activity.findViewById<TextView>(R.id.tv_score_balance).text.toString())
        assertEquals("我的积分 (已使用积分：200)", activity.findViewById<TextView>(R.id.tv_my_score_label).text.toString())
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil("the points record") { (list.adapter as ScoreRecordAdapter).data.isNotEmpty() }
        val records = (list.adapter as ScoreRecordAdapter).data
        assertEquals("兑换考研数学公式手册", records.first().operateTitle)
        assertEquals(listOf("兑换考研数学公式手册", "每日签到", "新用户注册"), records.map { it.operateTitle })

        // 120 points left can't pay for another 200-point book.
        val again = exchange("8301", "83011")
        assertEquals("createIntegralOrder", again.errorLiveData.value!!.type)
        assertNull(again.createOrderLiveData.value)
    }

    @Test
    fun aPointsOrderWithCashIsPaidThroughThePointsPayCalls() {
        // Test data: enough points for the 500-point cards, which also cost 9.90.
        BackendStandIn.store.find("users", "ID", "501")!!.addProperty("integral", 600)
        val orderID = exchange("8302", "83021").createOrderLiveData.value!!.orderID

        // The points order detail's WeChat Pay and Alipay (prodSysType 1) go to the points pay calls.
        val wx = OrderViewModel()
        wx.getWxPayInfo(orderID, 1)
        assertEquals("prepay_$orderID", await(wx.wxPayInfoLiveData)!!.prepayid)
        val ali = OrderViewModel()
        ali.getAlipayInfo(orderID, 1)
        assertTrue(await(ali.alipayInfoLiveData)!!.endsWith("JF$orderID"))
        // The course orders' pay call doesn't know a points order.
        val course = OrderViewModel()
        course.getWxPayInfo(orderID)
        assertEquals("getWxPayInfo", await(course.errorLiveData)!!.type)

        // Payment stays with the pay services: the order waits unpaid.
        val detail = OrderViewModel()
        detail.getIntegralOrderDetail(orderID)
        assertEquals("1", await(detail.scoreOrderDetailLiveData)!!.orderStatus)
        // Its detail screen (the goods' 去支付 opens it): the cards are sent free, so no 运费 row.
        val screen = Robolectric.buildActivity(ScoreOrderDetailActivity::class.java, Intent().putExtra("arg", orderID)).setup().get()
        waitUntil("the order's detail") { screen.orderBean != null }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.rl_postage).visibility)

        // Its points are taken when it is paid: unpaid and then closed, it leaves the 600 that the points
        // screens still show (they read the balance again only after a payment).
        fun points() = BackendStandIn.store.find("users", "ID", "501")!!.int("integral")
        assertEquals(600, points())
        val close = OrderViewModel()
        close.closeOrder(orderID, prodSysType = 1)
        assertNotNull(await(close.closeOrderLiveData))
        assertEquals(600, points())
        BackendStandIn.markOrderPaid(exchange("8302", "83021").createOrderLiveData.value!!.orderID)
        assertEquals(100, points())
    }

    @Test
    fun theDetailSendsAShortBalanceToInviteAndExchangesOnTheConfirmation() {
        NetDataManager.getIntegralInfo()
        waitUntil("the balance") { NetDataManager.getIntegralBalanceEntity().integralNum == 320 }

        // The shop lists the goods; a tap opens one. 320 points don't reach the cards' 500: its
        // button leads to inviting friends for points.
        val shopScreen = Robolectric.buildActivity(ShopIndexActivity::class.java).setup()
        val shop = shopScreen.get()
        waitUntil("the goods") { shop.mAdapter.data.isNotEmpty() }
        clickRow(shop.findViewById(R.id.rv_goods), shop.mAdapter.data.indexOfFirst { it.prodName == "英语单词卡" })
        val cardsScreen = Robolectric.buildActivity(ScoreProdDetailActivity::class.java, shadowOf(shop).nextStartedActivity).setup()
        val cards = cardsScreen.get()
        val cardsButton = cards.findViewById<TextView>(R.id.tv_footer_btn)
        waitUntil("the cards' status") { cardsButton.text.toString() == "积分不足，获取积分" }
        cardsButton.performClick()
        val invite = started<ScoreInviteActivity>(cards)
        assertEquals("小林同学", invite.findViewById<TextView>(R.id.tv_name).text.toString())

        // The 200-point book is bought on the confirmation, paid with points only.
        val bookScreen = Robolectric.buildActivity(ScoreProdDetailActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ScoreProdDetailActivity::class.java).putExtra("prodID", "8301").putExtra("specID", "83011")).setup()
        val book = bookScreen.get()
        val bookButton = book.findViewById<TextView>(R.id.tv_footer_btn)
        waitUntil("the book's status") { book.prodDetailStatus != null && bookButton.text.toString() == "立即购买" }
        // The confirmation opens once in 800 ms (a double tap); another test may have just opened one.
        Thread.sleep(800)
        bookButton.performClick()
        val confirm = started<OrderConfirmActivity>(book)
        assertEquals("积分", confirm.findViewById<TextView>(R.id.tv_pay_type).text.toString())
        assertEquals("200 积分", confirm.findViewById<TextView>(R.id.tv_pay_price).text.toString())
        // Points goods take no coupon: no 优惠券 row.
        assertEquals(View.GONE, confirm.findViewById<View>(R.id.rl_coupon).visibility)
        confirm.findViewById<View>(R.id.tv_submit).performClick()
        val ok = (ShadowDialog.getLatestDialog() as OrderProtocolDialog).findViewById<TextView>(R.id.tv_protocol_ok)
        waitFor("the protocol") { ok.visibility == View.VISIBLE && ok.isEnabled }
        ok.performClick()
        waitUntil("the exchange") { confirm.isFinishing }
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast())
        assertEquals(OrderPaySuccessActivity::class.java.name, shadowOf(confirm).nextStartedActivity.component!!.className)
        // The book's detail reads the balance again: 120 points no longer reach the book.
        waitUntil("the new balance") { book.findViewById<TextView>(R.id.tv_my_score).text.toString() == "120" }
        assertEquals("积分不足，获取积分", bookButton.text.toString())

        // Closed, the screens no longer answer the log-in of the tests that follow (they fetch the
        // purchase status on it).
        listOf(shopScreen, cardsScreen, bookScreen).forEach { it.pause().stop().destroy() }
    }
}
