/*
 * Binds each sub-paper into a report list row, showing its title and its score string.
 */
package com.dallalor.zenratia.ui.kaoshi.report

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.KaoShiPaperBean

/**
 * 子试卷Adapter
 */
class ReportSubPaperAdapter : BaseQuickAdapter<KaoShiPaperBean, BaseViewHolder>(R.layout
    .adapter_report_sub_paper) {
    override fun convert(holder: BaseViewHolder, item: KaoShiPaperBean) {
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.tv_paper_title).text = item.title
        // The fraction string is shown unchanged, with no parsing or formatting.
        itemView.findViewById<TextView>(R.id.tv_score).text = item.fraction
    }
}
