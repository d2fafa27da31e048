/*
 * Binds each IntegralRecordBean to an adapter_score_record row, showing its time, its title and a
 * signed, coloured amount.
 */
package com.dallalor.zenratia.ui.score.record

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.IntegralRecordBean
import kotlinx.android.synthetic.main.adapter_score_record.view.*

class ScoreRecordAdapter : BaseQuickAdapter<IntegralRecordBean, BaseViewHolder>(
    R.layout
        .adapter_score_record
) {
    override fun convert(holder: BaseViewHolder, item: IntegralRecordBean) {
        holder.itemView.tv_time.text = item.createdAt
        holder.itemView.tv_operate_title.text = item.operateTitle
        // Only operateType 1 counts as a gain, shown as "+N" in score_yellow; every other type
        // shows "-N" in grayc, e.g. operateNum 50 with type 2 shows "-50".
        if (item.operateType == 1) {
            holder.itemView.tv_score.text = "+${item.operateNum}"
            holder.itemView.tv_score.setTextColor(holder.itemView.resources.getColor(R.color.score_yellow))
        } else {
            holder.itemView.tv_score.text = "-${item.operateNum}"
            holder.itemView.tv_score.setTextColor(holder.itemView.resources.getColor(R.color.grayc))
        }
    }
}
