/*
 * Shows each playback CatalogContentBean by its prodContentName. StudyCatalogPlaybackDialog uses
 * this adapter to list the items a playback contains.
 */
package com.dallalor.zenratia.ui.study.catalog

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.CatalogContentBean

/**
 * 回放包含列表适配
 */
class StudyLivePlaybackAdapter:BaseQuickAdapter<CatalogContentBean, BaseViewHolder>(R.layout.adapter_live_playback) {
    override fun convert(holder: BaseViewHolder, item: CatalogContentBean) {
        holder.itemView.findViewById<TextView>(R.id.tv_content_name).text = item.prodContentName
    }
}
