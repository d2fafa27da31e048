/*
 * Fills one row per StudyBean with the logo, name, learner count and validity text. A single
 * StringBuilder is reused to build the composed texts.
 */
package com.dallalor.zenratia.ui.coupon

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.view.riv.RoundedImageView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.StudyBean

class ExchangeProdAdapter : BaseQuickAdapter<StudyBean, BaseViewHolder>(R.layout.adapter_exchange_prod) {
    /**
     * Shared across every convert call; it is reset with setLength(0) before each text so no
     * earlier row's content remains.
     */
    val sb = StringBuilder()
    override fun convert(holder: BaseViewHolder, item: StudyBean) {
        val itemView = holder.itemView

        ImgLoader.display(itemView.context, item.logo, itemView.findViewById<RoundedImageView>(R.id.iv_logo))
        itemView.findViewById<TextView>(R.id.tv_name).text = item.prodName

        sb.setLength(0)
        sb.append("已有").append(item.learnPeopleCount).append("人学习")
        itemView.findViewById<TextView>(R.id.tv_learn_count).text = sb.toString()

        // There are three validity outcomes: a fixed text for the permanent type, the end time
        // plus a suffix when validEndTime is non-empty, and otherwise a blank.
        if (item.validType == "永久") {
            itemView.findViewById<TextView>(R.id.tv_end_time).text = "永久有效"
        } else if (item.validEndTime != null && item.validEndTime.isNotEmpty()) {
            sb.setLength(0)
            sb.append(item.validEndTime).append("前有效")
            itemView.findViewById<TextView>(R.id.tv_end_time).text = sb.toString()
        } else {
            // Rows are recycled, so the text must be cleared here or the previous row's date would
            // stay visible.
            itemView.findViewById<TextView>(R.id.tv_end_time).text = ""
        }
    }
}
