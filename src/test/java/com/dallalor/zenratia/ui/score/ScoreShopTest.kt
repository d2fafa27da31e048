package com.dallalor.zenratia.ui.score

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.entity.req.ReqCreateIntegralOrderBean
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.await
import com.dallalor.zenratia.ui.TabTestSupport.waitUntil
import com.dallalor.zenratia.ui.score.record.ScoreRecordActivity
import com.dallalor.zenratia.ui.score.record.ScoreRecordAdapter
import com.dallalor.zenratia.viewmodel.OrderViewModel
import com.dallalor.zenratia.viewmodel.ProductsViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * J26, the points shop against the backend stand-in: the goods list, a points exchange that spends
 * the points (OrderViewModel.createIntegralOrder, the call of the points product detail), and the
 * points record screen that then shows the new balance and the exchange first.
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
}
