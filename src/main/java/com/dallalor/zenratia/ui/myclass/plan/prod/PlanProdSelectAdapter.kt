/*
 * Binds each product row: the name followed by its video count in parentheses, with the count part
 * colored in the app's main color, and the check icon's selected state taken from bSelected.
 */
package com.dallalor.zenratia.ui.myclass.plan.prod

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.PlanProductBean

class PlanProdSelectAdapter :
    BaseQuickAdapter<PlanProductBean, BaseViewHolder>(R.layout.adapter_plan_prod_select) {

    /**
     * Shared across all binds and cleared at the start of each, so it holds only the current row's
     * text.
     */
    val sb = StringBuilder()

    override fun convert(holder: BaseViewHolder, item: PlanProductBean) {
        val itemView = holder.itemView
        //tv_prod_name
        sb.setLength(0)
        sb.append(item.prodName).append("(").append(item.videoCount).append("个视频)")
        val content = SpannableString(sb)
        // Starts at index prodName.length, so for a 4-character name the color covers index 4 to
        // the end: the parenthesis and video count.
        content.setSpan(
            ForegroundColorSpan(HlsApp.mainColor), item.prodName.length,
            sb.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        itemView.findViewById<TextView>(R.id.tv_prod_name).text = content
        //iv_check
        itemView.findViewById<ImageView>(R.id.iv_check).isSelected = item.bSelected
    }

}
