/*
 * Binds each MeCellInfo to an adapter_mine_more row showing only its icon and name. tipNumber is
 * ignored here, so these rows never show a badge.
 */
package com.dallalor.zenratia.ui.me

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.MeCellInfo
import kotlinx.android.synthetic.main.adapter_mine_more.view.*

class MineMoreAdapter: BaseQuickAdapter<MeCellInfo, BaseViewHolder>(R.layout.adapter_mine_more) {

    override fun convert(holder: BaseViewHolder, item: MeCellInfo) {
        holder.itemView.iv_mine_more.setImageResource(item.drawableID)
        holder.itemView.tv_mine_name.text = item.name
    }

}
