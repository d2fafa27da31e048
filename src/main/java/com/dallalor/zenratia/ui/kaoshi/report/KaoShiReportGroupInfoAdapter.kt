/*
 * Binds one category's score statistics into a list row: title, total and own score text, a
 * progress bar and a value label. The score as a percentage of the total sets the progress bar and
 * the weights of two Spaces around the label, which moves the label along the bar.
 */
package com.dallalor.zenratia.ui.kaoshi.report

import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.dallalor.core.util.StringUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.KaoShiReportBean

/**
 * 类别分数统计Adapter
 */
class KaoShiReportGroupInfoAdapter :
    BaseQuickAdapter<KaoShiReportBean.ReportStructureBean, BaseViewHolder>(
        R.layout
            .adapter_kaoshi_report_group_info
    ) {

    val sb = StringBuilder()
    override fun convert(holder: BaseViewHolder, item: KaoShiReportBean.ReportStructureBean) {
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.tv_group_name).text = item.title
        //总分
        itemView.findViewById<TextView>(R.id.tv_group_paper_score).text = "总分：${item.totalFraction}分"
        //我的分数
        itemView.findViewById<TextView>(R.id.tv_group_my_score).text = item.fraction
        //总分
        var fullMark = 100.0
        // If totalFraction does not parse, 100 is kept, so the raw score is read as a percentage.
        try {
            fullMark = item.totalFraction.toDouble()
        } catch (e: Exception) {

        }
        //分数
        var score = 0
        try {
            // For example, 45 of 60 gives 75. A total of 0 gives an infinite or NaN quotient,
            // which toInt turns into a clamped 100 or 0.
            score = ((item.fraction.toDouble() / fullMark) * 100).toInt()
            if (score > 100) {
                score = 100
            }
            if (score < 0) {
                score = 0
            }
        } catch (e: Exception) {

        }
        // The bar is set before the weight step below changes score, so it shows the true 0–100
        // value.
        itemView.findViewById<LinearProgressIndicator>(R.id.progress_group_score).progress = score
        val leftSpace =
            itemView.findViewById<Space>(R.id.space_left).layoutParams as LinearLayout.LayoutParams
        val rightSpace =
            itemView.findViewById<Space>(R.id.space_right).layoutParams as LinearLayout.LayoutParams
        //当分数等于0时，左边占位设为1   右边占位设为99  总占位设为100
        //当分数等于100时，左边占位设为99   右边占位设为1  总占位设为100
        //当分数在0～100时，左边占位设为分数值   右边占位设为(100-分数值)  总占位设为100
        when {
            // Each weight is kept within 1..99. For example, 75 gives a left weight of 75 and a
            // right weight of 25.
            score == 100 -> {
                score = 99
                rightSpace.weight = 1f
            }
            score > 0 -> {
                rightSpace.weight = (100 - score).toFloat()
            }
            else -> {
                score = 1
                rightSpace.weight = 99f
            }
        }
        leftSpace.weight = score.toFloat()
        // The label shows the raw fraction string, not the clamped percentage.
        itemView.findViewById<TextView>(R.id.tv_pb_value).text =
            StringUtil.formatDot(item.fraction, 1)
    }
}
