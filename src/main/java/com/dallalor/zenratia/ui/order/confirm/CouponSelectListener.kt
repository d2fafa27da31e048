/*
 * A coupon-picker callback: it stores the chosen coupon, or null, on one product view, then has
 * the confirm screen refresh its coupon display.
 */
package com.dallalor.zenratia.ui.order.confirm

import com.dallalor.zenratia.bean.CouponBean

internal class CouponSelectListener(private val prodView: OrderConfirmProductView,private val activity: OrderConfirmActivity): (CouponBean?)-> Unit {

    override fun invoke(coupon: CouponBean?) {
        prodView.setCoupon(coupon)
        activity.updateCouponView()
    }
}
