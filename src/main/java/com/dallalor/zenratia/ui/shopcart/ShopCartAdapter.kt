/*
 * Binds each shopping-cart product row: it loads the resized main image, styles the row as valid
 * or invalid, then fills in the name, price and spec text. Each visibility, background and image
 * filter is set on both branches, so a recycled row keeps nothing from the item it showed before.
 */
package com.dallalor.zenratia.ui.shopcart

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.OrderProductBean
import com.dallalor.zenratia.util.AppUtil
import kotlinx.android.synthetic.main.adapter_shop_cart.view.*

class ShopCartAdapter : BaseQuickAdapter<OrderProductBean, BaseViewHolder>(R.layout.adapter_shop_cart) {

    val sb = StringBuilder()

    override fun convert(holder: BaseViewHolder, item: OrderProductBean) {
        val itemView = holder.itemView

        ImgLoader.display(itemView.context, AppUtil.resizeOssUrl(item.prodMainDiagram), itemView.iv_logo)
        // Only isValid == 1 counts as valid. Any other value, null included if the field allows
        // it, gets the grayscale invalid style.
        if (item.isValid == 1) {
            itemView.iv_check.visibility = View.VISIBLE
            itemView.tv_invalid.visibility = View.INVISIBLE
            itemView.item_shop_car.setBackgroundResource(R.drawable.shape_white_card_bg)

            // An identity matrix removes any grayscale filter left on a recycled view by an
            // earlier invalid item. Without it, valid rows could stay gray.
            val colorMatrix = ColorMatrix()
            val filter = ColorMatrixColorFilter(colorMatrix)
            itemView.iv_logo.colorFilter = filter
        } else {
            // invalid items are shown in grayscale
            val colorMatrix = ColorMatrix()
            colorMatrix.setSaturation(0f)
            val filter = ColorMatrixColorFilter(colorMatrix)
            itemView.iv_logo.colorFilter = filter

            itemView.iv_check.visibility = View.INVISIBLE
            itemView.tv_invalid.visibility = View.VISIBLE
            itemView.item_shop_car.setBackgroundResource(R.drawable.shape_invalid_gray_card_bg)

        }
        // The selection state is applied whatever the validity, so an invalid row still shows its
        // checked flag if the checkbox becomes visible again.
        itemView.iv_check.isSelected = item.isChecked

        itemView.tv_name.text = item.prodName
        itemView.tv_price.text = "¥" + item.amount
        // This is cleared on every bind so a reused view never shows an old original price.
        itemView.tv_price_original.text = ""

        if (item.specsName != null && item.specsName!!.isNotEmpty()) {
            itemView.tv_spec.visibility = View.VISIBLE
            itemView.tv_spec.text = item.specsName
        } else {
            // INVISIBLE rather than GONE keeps the spec line's space, so rows without a spec keep
            // the same layout height.
            itemView.tv_spec.visibility = View.INVISIBLE
        }

    }
}
