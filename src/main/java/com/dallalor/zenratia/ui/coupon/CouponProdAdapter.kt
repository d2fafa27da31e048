/*
 * Binds product specs for a coupon's exchange list, one card per ProdSpecEntity. Products with
 * status "2" or "4" get a desaturated image, a grey card and a reason text. All other products get
 * the normal look back. The name comes from the spec title and falls back to prodName, and the
 * price row is hidden when the spec has no price.
 */
package com.dallalor.zenratia.ui.coupon

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.ProdSpecEntity
import com.dallalor.zenratia.util.AppUtil
import kotlinx.android.synthetic.main.adapter_coupon_prod.view.*

class CouponProdAdapter : BaseQuickAdapter<ProdSpecEntity, BaseViewHolder>(R.layout.adapter_coupon_prod) {

    val sb = StringBuilder()
    override fun convert(holder: BaseViewHolder, item: ProdSpecEntity) {
        holder.itemView.apply {
            ImgLoader.display(context, AppUtil.resizeOssUrl(item.prodMainDiagram), iv_logo)
            // Saturation 0 turns the logo greyscale; status "4" and status "2" each show their own
            // message.
            if (item.prodStatus == "2" || item.prodStatus == "4") {
                val matrix = ColorMatrix()
                matrix.setSaturation(0F)
                val colorFilter = ColorMatrixColorFilter(matrix)
                iv_logo.colorFilter = colorFilter
                tv_invalid.visibility = View.VISIBLE
                tv_invalid.text = if ("4" == item.prodStatus) "该课程待上架，不支持兑换" else "该课程已下架，不支持兑换"
                item_coupon_prod.setBackgroundResource(R.drawable.shape_invalid_gray_card_bg)
            } else {
                tv_invalid.visibility = View.INVISIBLE
                item_coupon_prod.setBackgroundResource(R.drawable.shape_white_card_bg)
                // An identity matrix clears the grey filter left on a recycled view.
                val colorFilter = ColorMatrixColorFilter(ColorMatrix())
                iv_logo.colorFilter = colorFilter
            }

            tv_name.text = if (item.specs?.title.isNullOrEmpty()) item.prodName else item.specs?.title
            // INVISIBLE rather than GONE keeps the row's layout the same whether or not a price
            // exists.
            if (item.specs.price.isNullOrEmpty()) {
                tv_price.visibility = View.INVISIBLE
            } else {
                tv_price.text = "¥" + item.specs.price
                tv_price.visibility = View.VISIBLE
            }
            tv_spec.visibility = View.INVISIBLE
        }
    }
}
