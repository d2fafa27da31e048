/*
 * Shows each coupon as a tag whose only bound content is its couponShowName; no other field and no
 * click handling is wired here.
 */
package com.dallalor.zenratia.ui.product.detail

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.CouponBean

class ProdMyCouponTagAdapter : BaseQuickAdapter<CouponBean, BaseViewHolder>(R.layout.adapter_prod_my_coupon_tag) {


    override fun convert(holder: BaseViewHolder, item: CouponBean) {
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.tv_coupon_tag).text = item.couponShowName
    }
}
