/*
 * Binds each feedback record into one row: content text, a type line whose question name is tinted
 * with the app's main color, a time line, and a status icon chosen from the status code. A single
 * StringBuilder is cleared and reused for the type and time strings on every bind.
 */
package com.dallalor.zenratia.ui.feedback

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.FeedbackBean
import kotlinx.android.synthetic.main.adapter_feedback.view.*

//我的反馈
class FeedbackAdapter(var feedbackQuestionType: String) :
    BaseQuickAdapter<FeedbackBean, BaseViewHolder>(R.layout.adapter_feedback,null) {
    // Scratch buffer shared by every bind, so it must be emptied with setLength(0) before each new
    // string.
    val sb = StringBuilder()

    override fun convert(holder: BaseViewHolder, item: FeedbackBean) {
        holder.itemView.apply {
            tv_content.text = item.feedbackContent
            sb.setLength(0)
            sb.append("类型：").append(item.questionName)
            val string = SpannableString(sb.toString())
            // The span starts at index 3, just past the three-character prefix 类型：, so only the
            // question name is colored.
            string.setSpan(
                ForegroundColorSpan(HlsApp.mainColor),
                3,
                sb.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tv_type.text = string
            sb.setLength(0)
            sb.append("反馈时间：").append(item.createdAt)
            tv_time.text = sb.toString()
            // Any code outside 0 to 3 falls back to the in-progress icon.
            when (item.feedbackStatus) {//解决状态:0待解决，1已解决、2解决中、3已收到
                "0" -> iv_status.setImageResource(R.drawable.icon_feedback_sttus_wait)
                "1" -> iv_status.setImageResource(R.drawable.icon_feedback_sttus_ok)
                "2" -> iv_status.setImageResource(R.drawable.icon_feedback_sttus_ing)
                "3" -> iv_status.setImageResource(R.drawable.icon_feedback_sttus_rcv)
                else -> iv_status.setImageResource(R.drawable.icon_feedback_sttus_ing)
            }

        }

    }
}
