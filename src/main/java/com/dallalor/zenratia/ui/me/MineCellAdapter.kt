/*
 * Binds each MeCellInfo to an adapter_mine_cell row, setting the icon and name and choosing the
 * icon badge from tipNumber.
 */
package com.dallalor.zenratia.ui.me

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.MeCellInfo
import kotlinx.android.synthetic.main.adapter_mine_cell.view.*

class MineCellAdapter : BaseQuickAdapter<MeCellInfo, BaseViewHolder>(R.layout.adapter_mine_cell) {

    override fun convert(holder: BaseViewHolder, item: MeCellInfo) {
        holder.itemView.tiv_me_cell.setImageResource(item.drawableID)
        holder.itemView.tv_me_cell.text = item.name
        // A tipNumber of -1 shows the plain tip without a number, and 0 clears both badges. A
        // positive count, e.g. 5, shows 5 and hides the plain tip. Any value below -1 ends in the
        // else branch with showNumberTip(0).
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
