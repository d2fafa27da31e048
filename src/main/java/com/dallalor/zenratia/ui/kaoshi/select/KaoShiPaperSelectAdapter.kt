/*
 * Binds each exam paper into a selection list row. A status of 0 shows a check icon whose selected
 * state follows item.checked. Any other status hides the icon and shows the status text instead.
 */
package com.dallalor.zenratia.ui.kaoshi.select

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.KaoShiPaperBean

/**
 * 考试试卷选择Adapter
 */
class KaoShiPaperSelectAdapter : BaseQuickAdapter<KaoShiPaperBean,BaseViewHolder>(R.layout
    .adapter_kaoshi_paper_select) {
    override fun convert(holder: BaseViewHolder, item: KaoShiPaperBean) {
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.tv_paper_name).text = item.title
        // Both branches set both views' visibility, because a recycled row may carry the other
        // branch's state.
        if(item.status == 0) {
            itemView.findViewById<ImageView>(R.id.iv_check).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_status).visibility = View.GONE
            // Only status-0 rows set isSelected. In the other branch the icon is hidden, so its
            // old selected state never shows.
            itemView.findViewById<ImageView>(R.id.iv_check).isSelected = item.checked
        } else {
            itemView.findViewById<ImageView>(R.id.iv_check).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_status).visibility = View.VISIBLE
        }
    }
}
