/*
 * Binds each MeCellInfo to an adapter_me_cell row, setting the icon and name and choosing which
 * badge the icon view shows from tipNumber.
 */
package com.dallalor.zenratia.ui.me

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.MeCellInfo
import kotlinx.android.synthetic.main.adapter_me_cell.view.*

class MeCellAdapter :
    BaseQuickAdapter<MeCellInfo, BaseViewHolder>(R.layout.adapter_me_cell) {

    override fun convert(holder: BaseViewHolder, item: MeCellInfo) {
        holder.itemView.tiv_me_cell.setImageResource(item.drawableID)
        holder.itemView.tv_me_cell.text = item.name
        // A tipNumber of -1 shows the plain tip without a number, and 0 hides both. A positive
        // value shows that count without the plain tip. Values below -1 also hide both, e.g. -3
        // falls to else and passes 0.
        when (item.tipNumber) {
            -1 -> {
                holder.itemView.tiv_me_cell.showNumberTip(0)
                holder.itemView.tiv_me_cell.showCommonTip(true)
            }
            0 -> {
                holder.itemView.tiv_me_cell.showNumberTip(0)
                holder.itemView.tiv_me_cell.showCommonTip(false)
            }
            else -> {
                holder.itemView.tiv_me_cell.showCommonTip(false)
                if (item.tipNumber > 0) {
                    holder.itemView.tiv_me_cell.showNumberTip(item.tipNumber)
                } else {
                    holder.itemView.tiv_me_cell.showNumberTip(0)
                }
            }
        }
    }
}
