/*
 * Binds one video per row: a cover image with a default placeholder and a title, each taken from
 * the capitalized field when it is non-empty and from the lowercase one otherwise.
 */
package com.dallalor.zenratia.ui.paper.main

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.PaperVideoBean
import kotlinx.android.synthetic.main.adapter_paper_video.view.*

class PaperVideoAdapter : BaseQuickAdapter<PaperVideoBean, BaseViewHolder>(R.layout.adapter_paper_video) {

    override fun convert(holder: BaseViewHolder, item: PaperVideoBean) {
        val itemView = holder.itemView
        // Example: CoverURL empty and coverURL set uses coverURL; both set uses CoverURL.
        val url = if (item.CoverURL.isNullOrEmpty()) item.coverURL else item.CoverURL
        ImgLoader.displayWithPlaceholder(itemView.context, url, itemView.iv_video_pic, R.drawable.bg_default_video)
        val title = if (item.Title.isNullOrEmpty()) item.title else item.Title
        itemView.tv_video_title.text = title
    }
}
