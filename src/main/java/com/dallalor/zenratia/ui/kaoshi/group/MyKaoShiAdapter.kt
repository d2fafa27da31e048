/*
 * Binds each KaoShiPaperBean to a record row, showing its title, its end time after a fixed label,
 * and its score taken from fraction.
 */
package com.dallalor.zenratia.ui.kaoshi.group

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.KaoShiPaperBean
import kotlinx.android.synthetic.main.adapter_my_kaoshi_record.view.*

class MyKaoShiAdapter : BaseQuickAdapter<KaoShiPaperBean, BaseViewHolder>(R.layout.adapter_my_kaoshi_record) {

    // One builder is reused for every row and cleared before each use, because rows are bound one
    // at a time on the main thread.
    val sb = StringBuilder()

    override fun convert(holder: BaseViewHolder, item: KaoShiPaperBean) {
        holder.itemView.tv_paper_title.text = item.title
        sb.clear()
        sb.append("交卷时间: ").append(item.endTime)
        holder.itemView.tv_time.text = sb.toString()
        holder.itemView.tv_score.text = item.fraction
    }
}
