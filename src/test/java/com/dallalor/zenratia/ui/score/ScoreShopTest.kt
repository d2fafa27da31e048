package com.dallalor.zenratia.ui.score

import android.os.Looper
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.entity.req.ReqCreateIntegralOrderBean
import com.dallalor.zenratia.stubserver.BackendStandIn
import com.dallalor.zenratia.ui.score.record.ScoreRecordActivity
import com.dallalor.zenratia.ui.score.record.ScoreRecordAdapter
import com.dallalor.zenratia.viewmodel.LoginViewModel
import com.dallalor.zenratia.viewmodel.OrderViewModel
import com.dallalor.zenratia.viewmodel.ProductsViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * J26, the points shop against the backend stand-in: the goods list, a points exchange that spends
 * the points (OrderViewModel.createIntegralOrder, the call of the points product detail), and the
 * points record screen that then shows the new balance and the exchange first.
 */
@RunWith(RobolectricTestRunner::class)
class ScoreShopTest {

    @Before
    fun setUp() {
        BackendStandIn.start()
        val vm = LoginViewModel()
        vm.mobilePwdLogin("13800000001", "abc12345")
        HlsApp.getInstance().loginSuccess(await(vm.loginLiveData)!!)
    }

    @After
    fun tearDown() {
        BackendStandIn.stop()
    }

    private fun <T> await(live: LiveData<T>): T? {
        val end = System.currentTimeMillis() + 15_000
        while (live.value == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return live.value
    }

    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!cond() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun exchange(prodID: String, specID: String): OrderViewModel {
        val vm = OrderViewModel()
        vm.createIntegralOrder(ReqCreateIntegralOrderBean().apply {
            prodBasicID = prodID
            prodSpecsID = specID
        })
        waitFor { vm.createOrderLiveData.value != null || vm.errorLiveData.value != null }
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
        waitFor { NetDataManager.getIntegralBalanceEntity().integralNum == 120 }
        val activity = Robolectric.buildActivity(ScoreRecordActivity::class.java).setup().get()
        assertEquals("120", activity.findViewById<TextView>(R.id.tv_score_balance).text.toString())
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { (list.adapter as ScoreRecordAdapter).data.isNotEmpty() }
        val records = (list.adapter as ScoreRecordAdapter).data
        assertEquals("兑换考研数学公式手册", records.first().operateTitle)
        assertEquals(listOf("兑换考研数学公式手册", "每日签到", "新用户注册"), records.map { it.operateTitle })

        // 120 points left can't pay for another 200-point book.
        val again = exchange("8301", "83011")
        assertEquals("createIntegralOrder", again.errorLiveData.value!!.type)
        assertNull(again.createOrderLiveData.value)
    }
}
