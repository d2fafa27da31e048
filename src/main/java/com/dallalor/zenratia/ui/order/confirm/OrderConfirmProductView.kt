/*
 * Shows one product on the order confirm screen: image, name, spec, price, subtotal and a coupon
 * row. setData must come first because it sets prod, which setCoupon reads and then changes in
 * place, writing the coupon and recomputed subtotalPrice back onto the caller's bean. Products
 * with prodSysType 1 are priced in points plus a cash top-up and ignore coupons. Content products
 * hide the coupon and subtotal rows, and isUsedCoupons and isWriteNum decide whether the coupon
 * row shows.
 */
package com.dallalor.zenratia.ui.order.confirm

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.util.StringUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.CouponBean
import com.dallalor.zenratia.bean.OrderProductBean
import com.dallalor.zenratia.util.AppUtil
import kotlinx.android.synthetic.main.layout_order_confirm_prod.view.*
import java.math.RoundingMode

class OrderConfirmProductView : FrameLayout {

    constructor(context: Context) : this(context, null)

    constructor(ctx: Context, attrs: AttributeSet?) : super(ctx, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_order_confirm_prod, this)
    }


    /**
     * Calling setCoupon before setData throws UninitializedPropertyAccessException.
     */
    lateinit var prod: OrderProductBean

    fun setData(bean: OrderProductBean, teamID: String?) {
        prod = bean
        ImgLoader.display(context, AppUtil.resizeOssUrl(bean.prodMainDiagram), iv_logo)

        // Clears drawables left on the name from an earlier bind before a new name is set.
        tv_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        if (bean.prodSysType == 1) {
            // A positive subtotal means a cash part remains next to the points; otherwise only
            // points are shown.
            if (bean.subtotalPrice > 0) {
                val content = "${bean.integral}积分+¥${bean.supplyAmount}"
                val string = SpannableString(content)
                // Only the "+" is tinted: integral 100 and supplyAmount 9.9 give "100积分+¥9.9",
                // index 5, span [5,6).
                val index = content.indexOf("+")
                string.setSpan(ForegroundColorSpan(resources.getColor(R.color.gray3)), index, index + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                tv_price.text = string
            } else {
                tv_price.text = "${bean.integral} 积分"
            }
        } else {
            tv_price.text = "¥" + StringUtil.formatTwoDecimal(bean.subtotalPrice)
            // The original price appears struck through only when it differs from realPrice.
            if (bean.price == bean.realPrice) {
                tv_price_original.visibility = View.INVISIBLE
            } else {
                val string = SpannableString("¥" + bean.price)
                string.setSpan(StrikethroughSpan(), 0, string.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                tv_price_original.text = string
                tv_price_original.visibility = View.VISIBLE
            }
        }
        if (prod.isProdContent) {
            AppUtil.setCatalogName(tv_name,bean.prodContent.prodContentName,bean.prodContent.prodContentType)
            view_divider_coupon.visibility = View.GONE
            ll_prod_coupon.visibility = View.GONE
            view_divider_subtotal.visibility = View.GONE
            ll_subtotal.visibility = View.GONE
            // INVISIBLE rather than GONE keeps the spec's space in the layout.
            tv_spec.visibility = View.INVISIBLE
        } else {
            if (bean.isUsedCoupons == 1) {
                view_divider_coupon.visibility = View.VISIBLE
                ll_prod_coupon.visibility = View.VISIBLE
            } else {
                view_divider_coupon.visibility = View.GONE
                ll_prod_coupon.visibility = View.GONE
            }
            tv_name.text = bean.prodName
            if (bean.specsName.isNullOrEmpty())
                tv_spec.visibility = View.INVISIBLE
            else {
                tv_spec.visibility = View.VISIBLE
                tv_spec.text = bean.specsName
            }
            if (bean.prodSysType == 1) {
                if (bean.subtotalPrice > 0) {
                    val content = "${bean.integral}积分+¥${bean.supplyAmount}"
                    val string = SpannableString(content)
                    val index = content.indexOf("+")
                    string.setSpan(ForegroundColorSpan(resources.getColor(R.color.gray3)), index, index + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    tv_subtotal.text = string
                } else {
                    tv_subtotal.text = "${bean.integral} 积分"
                }
            } else {
                tv_subtotal.text = "¥" + StringUtil.formatTwoDecimal(bean.subtotalPrice)
            }
            view_divider_subtotal.visibility = View.VISIBLE
            ll_subtotal.visibility = View.VISIBLE
        }
        //isWriteNum为1时不可用优惠券
        if (prod.isWriteNum == 1)
            // Runs last, so it overrides the row shown by the isUsedCoupons branch.
            setDisableCoupon(true)
    }

    fun setCouponLis(lis: OnClickListener) {
        ll_prod_coupon.setOnClickListener(lis)
    }

    //不显示优惠券按钮
    fun setDisableCoupon(disable: Boolean) {
        // Passing false does nothing; it never shows the row again.
        if (disable) {
            view_divider_coupon.visibility = View.GONE
            ll_prod_coupon.visibility = View.GONE
        }
    }

    //没有优惠券不显示请选择  其他情况才提示该商品有优惠券
    fun setCouponNum(num: Int) {
        if (num > 0) {
            tv_prod_coupon.text = "请选择"
        } else {
            tv_prod_coupon.text = ""
        }
    }

    fun setCoupon(coupon: CouponBean?) {
        //prodSysType为1时不使用优惠券
        if (prod.prodSysType == 1) {
            return
        }
        // The coupon is stored on the shared bean so the caller can read it later.
        prod.couponBean = coupon
        if (coupon == null) {
            // Removing a coupon resets the subtotal to realPrice, undoing any earlier discount.
            prod.subtotalPrice = prod.realPrice.toDouble()
            tv_prod_coupon.text = "请选择"
        } else {
            var price = prod.realPrice.toDouble()
            //优惠券减免金额，计算price
            if (coupon.discountsUnit == 2) {
                // Unit 2 treats discountsPrice as tenths of the price: realPrice 9.99 with 8.5
                // gives 8.4915, floored to 8.49.
                price *= (coupon.discountsPrice.toDouble() / 10)
                val subtotal = StringUtil.formatDot(price, 2, RoundingMode.FLOOR)
                prod.subtotalPrice = subtotal.toDouble()
            } else {
                // Any other unit subtracts a fixed amount: 100 − 20 = 80.
                prod.subtotalPrice = price - coupon.discountsPrice.toDouble()
            }
            //显示优惠券减免的金额
            if (coupon.discountsUnit == 2) {
                // The shown discount comes from the floored subtotal, not the raw product: 9.99 −
                // 8.49 shows 1.50.
                val discount = StringUtil.formatDot(prod.realPrice.toDouble() - prod.subtotalPrice, 2)
                tv_prod_coupon.text = "减(¥$discount)"
            } else {
                tv_prod_coupon.text = "减(¥" + coupon.discountsPrice + ")"
            }

        }
        // A fixed coupon larger than the price would go negative: 10 − 20 = −10 is clamped to 0.
        if (prod.subtotalPrice < 0)
            prod.subtotalPrice = 0.0
        //显示小计
        tv_subtotal.text = "¥" + StringUtil.formatTwoDecimal(prod.subtotalPrice)
    }

}
