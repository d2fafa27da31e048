/*
 * Binds each ranked user in the list below the top three to one row of the rank layout. It loads
 * the avatar with a default head placeholder and fills in the sort position, nickname and learning
 * text.
 */
package com.dallalor.zenratia.ui.rank

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.StudyRankUserInfo

class StudyRankAdapter : BaseQuickAdapter<StudyRankUserInfo, BaseViewHolder>(R.layout.adapter_study_rank) {
    /**
     * Placeholder drawable passed to the image loader for every row's avatar.
     */
    val resHead = R.drawable.head_default

    override fun convert(holder: BaseViewHolder, item: StudyRankUserInfo) {
        holder.itemView.apply {
            ImgLoader.displayWithPlaceholder(context, item.avatar, findViewById(R.id.iv_rank_head), resHead)
            findViewById<TextView>(R.id.tv_rank_sort).text = item.sort
            findViewById<TextView>(R.id.tv_rank_name).text = item.nickname
            findViewById<TextView>(R.id.tv_rank_learning).text = item.learning
        }
    }
}
