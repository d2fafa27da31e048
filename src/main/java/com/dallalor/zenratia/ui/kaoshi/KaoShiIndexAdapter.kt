/*
 * Fills one exam paper row: the title, a sub-paper count shown only for type 2, the action buttons
 * chosen by status, and the score and time lines. Status 0 or 1 offers starting and changing the
 * paper, 2 offers continuing, and 3 offers viewing a report along with the parse button. Any other
 * status hides all three buttons. Score and time are label strings whose value part, after the
 * five-character label, is colored per status with a span.
 */
package com.dallalor.zenratia.ui.kaoshi

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.KaoShiPaperBean

class KaoShiIndexAdapter :
    BaseQuickAdapter<KaoShiPaperBean, BaseViewHolder>(R.layout.adapter_kaoshi_paper_info) {

    override fun convert(holder: BaseViewHolder, item: KaoShiPaperBean) {
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.tv_paper_title).text = item.title
        if (item.type == 2) {
            itemView.findViewById<TextView>(R.id.tv_sub_paper_num).visibility = View.VISIBLE
            // The span starts at 5, the length of 试卷包含：, so only the count takes the app's main
            // color.
            val strb = SpannableString("试卷包含：" + item.groupPaperNUm)
            strb.setSpan(
                ForegroundColorSpan(HlsApp.mainColor), 5, strb.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            itemView.findViewById<TextView>(R.id.tv_sub_paper_num).text = strb
        } else {
            itemView.findViewById<TextView>(R.id.tv_sub_paper_num).visibility = View.GONE
        }
        // Made visible on every bind because the fallback status branch hides it and rows are
        // reused.
        itemView.findViewById<TextView>(R.id.tv_do_paper).visibility = View.VISIBLE
        var scoreTxt = "考试得分：${item.fraction}"
        var timeTxt = "考试用时：${item.useTime}"
        var scoreColor = 0
        var timeColor = 0
        when (item.status) {
            // Statuses 0 and 1 color both values gray9, while status 2 keeps the score gray9 but
            // makes the time main_green.
            0, 1 -> {
                itemView.findViewById<TextView>(R.id.tv_do_paper).text = "开始考试"
                itemView.findViewById<TextView>(R.id.tv_change_paper).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_parse_paper).visibility = View.GONE
                scoreColor = itemView.resources.getColor(R.color.gray9)
                timeColor = itemView.resources.getColor(R.color.gray9)

            }
            2 -> {
                scoreColor = itemView.resources.getColor(R.color.gray9)
                timeColor = itemView.resources.getColor(R.color.main_green)
                itemView.findViewById<TextView>(R.id.tv_do_paper).text = "继续考试"
                itemView.findViewById<TextView>(R.id.tv_parse_paper).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_change_paper).visibility = View.GONE
            }
            3 -> {
                itemView.findViewById<TextView>(R.id.tv_do_paper).text = "查看报告"
                itemView.findViewById<TextView>(R.id.tv_parse_paper).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_change_paper).visibility = View.GONE
                // Adds 分 only when fraction lacks it: 85 becomes 85分, 85分 stays as is, and a null
                // fraction gives null分.
                scoreTxt = if (item.fraction != null && item.fraction!!.contains("分")) {
                    item.fraction!!
                } else {
                    item.fraction + "分"
                }
                scoreColor = itemView.resources.getColor(R.color.main_green)
                timeColor = itemView.resources.getColor(R.color.main_green)
                // The label is put back after the suffix step, replacing the scoreTxt built before
                // the when.
                scoreTxt = "考试得分：${scoreTxt}"
            }
            else -> {
                itemView.findViewById<TextView>(R.id.tv_do_paper).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_parse_paper).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_change_paper).visibility = View.GONE
            }
        }
        // Spans start at 5 to skip the five-character labels 考试得分： and 考试用时：. Any exception while
        // building them falls back to plain text, which uses the raw fraction without the status 3
        // suffix.
        try {
            val strScore = SpannableString(scoreTxt)
            strScore.setSpan(
                ForegroundColorSpan(scoreColor), 5, strScore.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            itemView.findViewById<TextView>(R.id.tv_do_score).text = strScore
            val strTime = SpannableString(timeTxt)
            strTime.setSpan(
                ForegroundColorSpan(timeColor), 5, strTime.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            itemView.findViewById<TextView>(R.id.tv_do_time).text = strTime
        } catch (e: Exception) {
            itemView.findViewById<TextView>(R.id.tv_do_score).text = "考试得分：${item.fraction}"
            itemView.findViewById<TextView>(R.id.tv_do_time).text = "考试用时：${item.useTime}"

        }


    }

}
