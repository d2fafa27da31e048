/*
 * Binds study-record rows in a timeline that groups consecutive records from the same calendar
 * day. Each bind compares the row's createdAt with its neighbours at layoutPosition - 1 and + 1 to
 * decide whether the day header shows, whether connecting lines are drawn above and below, and
 * which card background gives the group rounded ends. The year is prefixed to the header only when
 * it differs from the previous row's year.
 */
package com.dallalor.zenratia.ui.study.statistics

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.StudyRecordFlowBean

class StudyFlowAdapter : BaseQuickAdapter<StudyRecordFlowBean, BaseViewHolder>(R.layout.adapter_study_flow) {

    /**
     * Shared across binds; it is cleared with setLength(0) before each text is built.
     */
    val sb = StringBuilder()

    override fun convert(
        holder: BaseViewHolder,
        item: StudyRecordFlowBean
    ) {
        val tvHeaderDate = holder.getView<TextView>(R.id.tv_header_date)
        val topLine = holder.getView<View>(com.dallalor.core.R.id.top_line)
        val bottomLine = holder.getView<View>(com.dallalor.core.R.id.bottom_line)
        val clContent = holder.getView<ViewGroup>(R.id.cl_content)
        // createdAt is read by fixed offsets: characters 0–4 are the year, 5–10 the month-day part
        // with its separator, and 11 onward the time, so a string shorter than 11 characters would
        // throw.
        val date: String = item.createdAt.substring(5, 10)
        val year: String = item.createdAt.substring(0, 4)
        var pYear: String? = null
        var pos: Int = holder.layoutPosition
        if (pos == 0) {
            tvHeaderDate.visibility = View.VISIBLE
            topLine.visibility = View.INVISIBLE
        } else {
            val pItem = getItem(pos - 1)
            val pDate = pItem.createdAt.substring(5, 10)
            pYear = pItem.createdAt.substring(0, 4)
            if (date == pDate && year == pYear) {
                tvHeaderDate.visibility = View.GONE
                topLine.visibility = View.VISIBLE
            } else {
                tvHeaderDate.visibility = View.VISIBLE
                topLine.visibility = View.INVISIBLE
            }
        }
        // The last row has no following record, so no line is drawn below it.
        if (itemCount-1 == pos){
            bottomLine.visibility = View.INVISIBLE
        }else{
            val nItem = getItem(pos+1)
            val nDate = nItem.createdAt.substring(5, 10)
            if (date == nDate && year == nItem.createdAt.substring(0, 4)) {
                bottomLine.visibility = View.VISIBLE
            } else {
                bottomLine.visibility = View.INVISIBLE
            }
        }
        // A row alone in its day gets the fully rounded card; the first of a group gets the top
        // shape, the last gets the bottom shape, and middle rows get a plain white fill.
        if (bottomLine.visibility == View.INVISIBLE && topLine.visibility == View.INVISIBLE){
            clContent.setBackgroundResource(R.drawable.shape_white_card_bg)
        }else{
            if (topLine.visibility == View.INVISIBLE){
                clContent.setBackgroundResource(R.drawable.shape_white_card_top_bg)
            }else if (bottomLine.visibility == View.INVISIBLE){
                clContent.setBackgroundResource(R.drawable.shape_white_card_bottom_bg)
            }else{
                clContent.setBackgroundResource(R.color.white)
            }
        }
        val itemView = holder.itemView
        sb.setLength(0)
        // pYear stays null for row 0, so the first row never shows a year.
        if (!pYear.isNullOrEmpty() && pYear.length>0){
            if (year!=pYear){
                sb.append(year).append("年").append(" ")
            }
        }
        tvHeaderDate.text = sb.append(date.substring(0,2)).append("月").append(date.substring(3,5)).append("日").toString()
        sb.setLength(0)
        sb.append(item.contentTypeTxt)
        if (!item.contentName.isNullOrEmpty() && item.contentName.length>0){
            sb.append(" 《").append(item.contentName).append("》")
        }
        itemView.findViewById<TextView>(R.id.tv_content).text = sb.toString()
        itemView.findViewById<TextView>(R.id.tv_time).text = item.createdAt.substring(11)
    }
}
