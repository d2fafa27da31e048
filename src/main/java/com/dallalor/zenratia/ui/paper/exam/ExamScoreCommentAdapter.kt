/*
 * Binds one exam section to a comment card showing its title with full marks, score, comment and
 * rank badge, whose background follows the sign of rankIndex.
 */
package com.dallalor.zenratia.ui.paper.exam

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.ReportBean

class ExamScoreCommentAdapter : BaseQuickAdapter<ReportBean, BaseViewHolder>(R.layout.adapter_exam_score_comment) {
    /**
     * One builder is shared by both texts in convert; it is cleared before each use, and only the
     * String copies reach the views.
     */
    val sb = StringBuilder()//复用，不需要创建那么多个

    override fun convert(holder: BaseViewHolder, item: ReportBean) {
        sb.setLength(0)
        sb.append(item.name).append(" :总分 ").append(item.full)
        holder.getView<TextView>(R.id.tv_exam_name).text = sb.toString()
        sb.setLength(0)

        sb.append(item.point).append("分")
        holder.getView<TextView>(R.id.tv_exam_score).text = sb.toString()

        holder.getView<TextView>(R.id.tv_comment).text = item.msg

        val levelTv = holder.getView<TextView>(R.id.tv_exam_level)
        levelTv.text = item.rank

        // The same rule as the overview badge: positive gets the main colour, and zero or negative
        // gets the price colour.
        if (item.rankIndex > 0) {
            levelTv.setBackgroundResource(R.drawable.shape_main_color_rect_r_bg)
        } else {
            levelTv.setBackgroundResource(R.drawable.shape_price_color_rect_r_bg)
        }

    }
}
