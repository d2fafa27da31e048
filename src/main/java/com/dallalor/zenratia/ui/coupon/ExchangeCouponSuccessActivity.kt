/*
 * Shows the products received from a coupon exchange in a list, and sends a tap on an item's study
 * button to the right screen. The list comes in through the companion's static prods field. That
 * field must be set before the activity starts, because initData reads it with !!. It is cleared
 * in onDestroy only when the activity is finishing, so a configuration-change recreation still
 * finds it. A tap posts an update event and opens either the product detail or the study catalog,
 * except for prodAttr 3, which opens the main screen's study tab.
 */
package com.dallalor.zenratia.ui.coupon

import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.data.EventEntity
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.ProductDetailBean
import com.dallalor.zenratia.bean.StudyBean
import com.dallalor.zenratia.ui.main.MainGroupActivity
import com.dallalor.zenratia.ui.product.detail.ProductDetailActivity
import com.dallalor.zenratia.ui.study.ProdStudyCatalogActivity
import org.greenrobot.eventbus.EventBus

class ExchangeCouponSuccessActivity : BaseActivity() {
    companion object {
        /**
         * Set by the caller before this screen starts and read in initData. It is cleared in
         * onDestroy when the activity is finishing.
         */
        var prods: ArrayList<StudyBean>? = null
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_exchange_coupon_success
    }

    // The adapter's data setter is internal to the adapter library
    @Suppress("INVISIBLE_SETTER")
    override fun initData() {
        super.initData()

        val adapter = ExchangeProdAdapter()
        // Throws NullPointerException if the activity is created without prods set, for example
        // when the process was recreated and the static field is empty.
        adapter.data = prods!!
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        // The position is looked up in prods, not in the adapter's data, so the two must stay in
        // the same order.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            gotoStudy(prods!![position])
        }
        // Only child views registered here fire the listener, so only tv_goto_study reaches
        // gotoStudy.
        adapter.addChildClickViewIds(R.id.tv_goto_study)
    }

    private fun gotoStudy(item: StudyBean) {
        // For prodAttr 3 the update event is not posted; the method returns straight after opening
        // the study tab.
        if (item.prodAttr == 3) {
            MainGroupActivity.start(mThis, MainGroupActivity.INDEX_STUDY)
            return
        }
        EventBus.getDefault().post(EventEntity("update_study_flow", null))
        // One-to-one products and products with the matched status text open the detail page by id
        // alone. The rest are converted to ProductDetailBean for the catalog.
        if (item.isOneToOne == 1 || item.prodStatus == "预售") {
            ProductDetailActivity.start(mThis, item.prodID)
        } else {
            val bean = ProductDetailBean.fromStudyFormat(item)
            ProdStudyCatalogActivity.start(mThis, false, bean, null, null)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Keeps the list through configuration-change recreation, when isFinishing is false.
        if (isFinishing) {
            prods = null
        }
    }
}
