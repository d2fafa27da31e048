/*
 * Binds each KaoshiCatalogEntity to a catalog row, showing its title and its valid start and end
 * times, each after a fixed label.
 */
package com.dallalor.zenratia.ui.kaoshi.group

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.KaoshiCatalogEntity
import kotlinx.android.synthetic.main.adapter_my_kaoshi_catalog.view.*

class MyKaoShiCatalogAdapter : BaseQuickAdapter<KaoshiCatalogEntity, BaseViewHolder>(R.layout.adapter_my_kaoshi_catalog) {

    // One builder is shared by all rows and both time lines, so it must be cleared before each
    // line is built.
    val sb = StringBuilder()

    override fun convert(holder: BaseViewHolder, item: KaoshiCatalogEntity) {
        holder.itemView.tv_exam_title.text = item.title
        sb.clear()
        sb.append("开考时间: ").append(item.validStartTime)
        holder.itemView.tv_time_begin.text = sb.toString()
        // Clearing again keeps the start-time text out of the end-time line.
        sb.clear()
        sb.append("结束时间: ").append(item.validEndTime)
        holder.itemView.tv_time_end.text = sb.toString()
    }
}
