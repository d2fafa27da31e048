/*
 * Binds product appraisal rows: avatar, a nickname with a fallback, rating, shortened time and
 * address. Each row also gets a target line chosen by type, optional content and team-reply
 * blocks, and label tags. Labels are split on commas and shown through the nested ProdTagAdapter
 * inside a TagFlowLayout.
 */
package com.dallalor.zenratia.ui.product.detail

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.view.flowlayout.FlowLayout
import com.dallalor.core.view.flowlayout.TagAdapter
import com.dallalor.core.view.flowlayout.TagFlowLayout
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.AppraiseBean
import per.wsj.library.AndRatingBar

class AppraiseProdAdapter(
        var inflater: LayoutInflater
) : BaseQuickAdapter<AppraiseBean, BaseViewHolder>(R.layout.adapter_appraise_prod) {

    override fun convert(holder: BaseViewHolder, item: AppraiseBean) {
        ImgLoader.displayHead(context, item.wxSrc, holder.getView(R.id.iv_head))
        holder.getView<TextView>(R.id.tv_nick).text = if (item.nickname.isNullOrEmpty()) "匿名用户" else item.nickname
        holder.getView<AndRatingBar>(R.id.rating_bar).rating = item.score.toFloat()
        // Keeps only the first 10 characters, so a 19-character time string shows as its first 10.
        // The bean itself is overwritten, so later binds of the same item see the short value.
        if (item.scoreTime?.isNotEmpty() == true && item.scoreTime.length > 10) {
            item.scoreTime = item.scoreTime.substring(0, 10)
        }
        holder.getView<TextView>(R.id.tv_time).text = item.scoreTime
        holder.getView<TextView>(R.id.tv_address).text = item.address
        val tvTargetName = holder.getView<TextView>(R.id.tv_target_name)
        // Types 2 to 5 each get their own icon and label. Any other type clears the left drawable
        // and yields an empty label.
        val typeStr = when (item.targetType) {
            5 -> {
                tvTargetName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_people, 0, 0, 0)
                "教师"
            }
            4 -> {
                tvTargetName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_read, 0, 0, 0)
                "资料"
            }
            3 -> {
                tvTargetName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_text, 0, 0, 0)
                "试卷"
            }
            2 -> {
                tvTargetName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_record, 0, 0, 0)
                "视频"
            }
            else -> {
                tvTargetName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                ""
            }
        }
        // Only type 1 hides the target line. Another unmatched type, such as 6, still shows it,
        // with text that starts with the empty label.
        if (1 != item.targetType) {
            tvTargetName.text = "$typeStr : ${item.targetName}"
            tvTargetName.visibility = View.VISIBLE
        } else {
            tvTargetName.text = ""
            tvTargetName.visibility = View.GONE
        }
        // Visibility is set on both branches because recycled rows may still carry the state of an
        // earlier item.
        holder.getView<TextView>(R.id.tv_content).run {
            if (TextUtils.isEmpty(item.content)) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                text = item.content
            }
        }
        holder.getView<TextView>(R.id.tv_reply).run {
            if (TextUtils.isEmpty(item.replyContent)) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                text = "团队回复：\n${item.replyContent}"
            }
        }
        // A fresh tag adapter is built on every bind. Passing null for empty labels replaces any
        // tags left from a recycled row.
        holder.getView<TagFlowLayout>(R.id.tag_flow).run {
            if (TextUtils.isEmpty(item.labels)) {
                adapter = ProdTagAdapter(inflater, null)
            } else {
                // Segments are not trimmed or filtered, so "a,,b" yields three tags, the middle
                // one empty.
                val split = item.labels.split(",")
                adapter = ProdTagAdapter(inflater, split)
            }
        }
    }

    /**
     * Inflates one tag view per label string, using the inflater shared with the outer adapter.
     */
    class ProdTagAdapter(var inflater: LayoutInflater, datas: List<String>?)
        : TagAdapter<String>(datas) {

        override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
            // Inflates without attaching to the parent, so the returned view is free for the flow
            // layout to add. The parent supplies only the layout params.
            val view = inflater.inflate(R.layout.adapter_appraise_tag, parent, false)
            view.findViewById<TextView>(R.id.tv_tag).text = t
            return view
        }

    }

}
