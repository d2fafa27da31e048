/*
 * Binds one points-shop product into a list row: image, name, struck-through cash price, stock,
 * points cost and any purchase limit. The points line shows points alone unless a positive cash
 * supplement parses from supplyAmount. In that case it joins points and cash in one line and
 * colours them with spans. The optional stock and limit labels are shown or hidden on every bind,
 * since rows are reused.
 */
package com.dallalor.zenratia.ui.score

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.IntegralProdEntity
import com.dallalor.zenratia.util.AppUtil

class ScoreGoodsAdapter : BaseQuickAdapter<IntegralProdEntity, BaseViewHolder>(
    R.layout.adapter_score_goods
) {

    val sb = StringBuilder()

    override fun convert(holder: BaseViewHolder, item: IntegralProdEntity) {
        val view = holder.itemView
        ImgLoader.display(
            view.context, AppUtil.resizeOssUrl(item.prodMainDiagram),
            view.findViewById<ImageView>(R.id.iv_logo)
        )
        view.findViewById<TextView>(R.id.tv_name).text = item.prodName
        // The strikethrough covers the whole string including the ¥ sign, so a price of 59 gives
        // "¥59" struck from index 0 to 3.
        val price = SpannableString("¥" + item.price)
        val span = StrikethroughSpan()
        price.setSpan(span, 0, price.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        view.findViewById<TextView>(R.id.tv_price).text = price
        //库存
        if (item.isLimitInventory == 1) {
            view.findViewById<TextView>(R.id.tv_inventory).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_inventory).text = "库存:" + item.inventory
        } else {
            view.findViewById<TextView>(R.id.tv_inventory).visibility = View.GONE
        }

        // A null, empty or non-numeric supplyAmount, or any value of 0 or below, leads to the
        // points-only text.
        val amount = try {
            if (item?.supplyAmount != null && item.supplyAmount!!.isNotEmpty())
                item.supplyAmount!!.toDouble() else 0.0
        } catch (e: Exception) {
            0.0
        }
        if (amount > 0) {
            val info = "${item.integral}积分+¥${item.supplyAmount}"
            val secInfo = SpannableString(info)
            // For integral 200 and supplyAmount "9.9" the text is "200积分+¥9.9", with the plus sign
            // at index 5. The plus turns gray3, "¥9.9" from index 6 to the end takes the price
            // colour, and the points part keeps the default colour.
            val plus = info.indexOf("+")
            secInfo.setSpan(
                ForegroundColorSpan(view.resources.getColor(R.color.gray3)),
                plus,
                plus + 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            secInfo.setSpan(
                ForegroundColorSpan(view.resources.getColor(R.color.color_price)),
                plus + 1,
                info.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            view.findViewById<TextView>(R.id.tv_score).text = secInfo
        } else {
            view.findViewById<TextView>(R.id.tv_score).text = item.integral.toString() + " 积分"
        }
        //限购
        if (item.limitBuyNum > 0) {
            view.findViewById<TextView>(R.id.tv_limit_num).text = "限购: ${item.limitBuyNum}件"
            view.findViewById<TextView>(R.id.tv_limit_num).visibility = View.VISIBLE
        } else {
            view.findViewById<TextView>(R.id.tv_limit_num).visibility = View.GONE
        }
    }

}
