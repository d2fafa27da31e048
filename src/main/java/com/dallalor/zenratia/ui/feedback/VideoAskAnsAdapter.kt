/*
 * Binds each VideoAskAnsBean to the feedback item layout, showing its content, its video name
 * after a fixed label, its question time and a status icon. One StringBuilder field is reused for
 * every convert call and is reset with setLength(0) before each text is built.
 */
package com.dallalor.zenratia.ui.feedback

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.VideoAskAnsBean
import kotlinx.android.synthetic.main.adapter_feedback.view.*

class VideoAskAnsAdapter : BaseQuickAdapter<VideoAskAnsBean, BaseViewHolder>(R.layout.adapter_feedback) {
    val sb=StringBuilder()
    override fun convert(holder: BaseViewHolder, item: VideoAskAnsBean) {
        val view=holder.itemView
        view.tv_content.text=item.content
        sb.setLength(0)
        sb.append("视频：")
        sb.append(item.videoName)
        val spannableStr= SpannableString(sb.toString())
        // Start index 3 is the length of the label "视频：", so only the video name takes mainColor.
        // For example, the name "ab" gives length 5, which colors indices 3 to 4.
        spannableStr.setSpan(ForegroundColorSpan(HlsApp.mainColor), 3, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        view.tv_type.text=spannableStr
        sb.setLength(0)
        sb.append("提问时间：").append(item.createdAt)
        view.tv_time.text=sb.toString()
        // Only the exact string "1" shows the ok icon; every other value, including null, shows
        // the waiting icon.
        if (item.status == "1") {
            view.iv_status.setImageResource(R.drawable.icon_feedback_sttus_ok)
        } else {
            view.iv_status.setImageResource(R.drawable.icon_feedback_sttus_wait)
        }
    }
}
