/*
 * Binds one exercise note per list row: a like icon chosen by isLike, the author's avatar and
 * display name from userNews, then the update time, like count and note text. The author name
 * falls back from nickname to fullname to a masked tel.
 */
package com.dallalor.zenratia.ui.paper.main

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.ExerciseNoteBean
import kotlinx.android.synthetic.main.adapter_exercise_note.view.*

class ExerciseNoteAdapter : BaseQuickAdapter<ExerciseNoteBean, BaseViewHolder>(R.layout.adapter_exercise_note) {

    override fun convert(holder: BaseViewHolder, item: ExerciseNoteBean) {
        val itemView = holder.itemView
        if (item.isLike == 1) {
            itemView.iv_like.setImageResource(R.drawable.icon_dianzan_fill)
        } else {
            itemView.iv_like.setImageResource(R.drawable.icon_dianzan)
        }
        val userNews = item.userNews
        // Cleared first because rows are recycled; when userNews is null the row would otherwise
        // keep the previous note's avatar and name.
        itemView.iv_head.setImageDrawable(null)
        itemView.tv_user_name.text = ""
        userNews?.let {
            ImgLoader.displayHead(itemView.context, userNews.wxSrc, itemView.iv_head)
            var trueName = userNews.nickname
            if (trueName.isNullOrEmpty()) {
                trueName = userNews.fullname
                if (trueName.isNullOrEmpty()) {
                    trueName = userNews.tel
                    if (trueName != null) {
                        // 手机号中间四位打码
                        if (trueName.isNotEmpty() && trueName.length > 8) {
                            // Keeps the first three characters and everything from index 7 on,
                            // e.g. 12345678901 becomes 123****8901; numbers of eight characters or
                            // fewer are shown unmasked.
                            val start = trueName.substring(0, 3)
                            val end = trueName.substring(7)
                            trueName = "$start****$end"
                        }
                    }
                }
            }
            itemView.tv_user_name.text = trueName
        }
        itemView.tv_note_time.text = item.updatedAt
        itemView.tv_like_count.text = item.likeCount.toString()
        itemView.tv_note_remark.text = item.content
    }
}
