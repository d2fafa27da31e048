/*
 * Lists the playback videos of one live, one row per LivePlaybackBean.
 */
package com.dallalor.zenratia.ui.study.live

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.LivePlaybackBean
import kotlinx.android.synthetic.main.adapter_live_playback.view.*

class LivePlaybackAdapter : BaseQuickAdapter<LivePlaybackBean, BaseViewHolder>(R.layout.adapter_live_playback) {

    override fun convert(holder: BaseViewHolder, item: LivePlaybackBean) {
        // Each row shows only the video name.
        holder.itemView.tv_content_name.text = item.videoName
    }

}
