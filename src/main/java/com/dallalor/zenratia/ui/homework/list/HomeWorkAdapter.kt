/*
 * Binds each homework entry into one list row: it builds the title labels, sets the submit
 * button's text and enabled state, fills the deadline line and summarizes the assigned classes.
 * The constructor's mutable submitStatus picks the mode for every row. A value of "1" means
 * viewing submitted work, and any other value means doing the work. The shared labels list is
 * rebuilt on each bind, so it holds only the current row's labels.
 */
package com.dallalor.zenratia.ui.homework.list

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.util.TimeUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.HomeWorkDetailBean
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.StyleUtil
import com.dallalor.zenratia.util.TxtStyleBean

class HomeWorkAdapter(
    var submitStatus: String,
) :BaseQuickAdapter<HomeWorkDetailBean, BaseViewHolder>(R.layout.adapter_class_home_work) {
    /**
     * Reused for every row and cleared at the start of convert. An exercise label, when present,
     * always comes before the subject labels.
     */
    val labels = arrayListOf<TxtStyleBean>()
    override fun convert(holder: BaseViewHolder, item: HomeWorkDetailBean) {
        val itemView = holder.itemView
        labels.clear()
        if (item.workType == 2) {
            labels.add(TxtStyleBean("习题", Color.parseColor("#35C0BD")))
        }
        // Every branch below sets both the enabled state and the text, because RecyclerView reuses
        // row views and a value left from an earlier row would otherwise stay.
        if (submitStatus == "1") {
            itemView.findViewById<TextView>(R.id.tv_submit).isEnabled = true
            itemView.findViewById<TextView>(R.id.tv_submit).text = "查看"
            itemView.findViewById<TextView>(R.id.tv_submit_status).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_submit_status).run {
                StyleUtil.setHomeWorkSubmitStatus(this, item)
            }
        } else {
            itemView.findViewById<TextView>(R.id.tv_submit_status).visibility = View.GONE
            // A non-positive result skips the deadline check, so only workStatus can end the row.
            // For example, endAtTime 1000 with server time 2000 ends it.
            val endAtTime = TimeUtil.date2TimeStamp(item.submitEndAt)
            if (item.workStatus == 1 || (endAtTime > 0 && endAtTime < AppUtil.getServerTime())) {
                itemView.findViewById<TextView>(R.id.tv_submit).isEnabled = false
                itemView.findViewById<TextView>(R.id.tv_submit).text = "已结束"
            } else {
                itemView.findViewById<TextView>(R.id.tv_submit).isEnabled = true
                if (item.workType == 2) {
                    itemView.findViewById<TextView>(R.id.tv_submit).text = "去答题"
                } else {
                    itemView.findViewById<TextView>(R.id.tv_submit).text = "做作业"
                }
            }
        }
        // Subject labels are appended after the optional exercise label, in subjectArr order.
        if (item.subjectArr != null) {
            for (p in item.subjectArr!!) {
                labels.add(TxtStyleBean(p.name, Color.parseColor("#EA9B49")))
            }
        }
        StyleUtil.setHomeWorkTitle(itemView.findViewById(R.id.tv_work_title), item.title, labels)
        // A null or empty deadline shows the unlimited text instead of a date.
        if (item.submitEndAt.isNullOrEmpty()) {
            itemView.findViewById<TextView>(R.id.tv_submit_end).text = "提交截止时间：不限"
        } else {
            itemView.findViewById<TextView>(R.id.tv_submit_end).text = "提交截止时间：${item.submitEndAt}"
        }

        // Shows the first class name. The count and its three description views appear only for
        // two or more classes, so three classes shows "3".
        if (!item.classArr.isNullOrEmpty()) {
            itemView.findViewById<LinearLayout>(R.id.ll_home_work_class_container).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_home_work_class_name).text = item.classArr[0].className
            if (item.classArr.size > 1) {
                itemView.findViewById<TextView>(R.id.tv_class_name_desc_1).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_class_name_desc_2).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_class_name_desc_3).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_home_work_class_name_number).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_home_work_class_name_number).text = item.classArr.size.toString()
            } else {
                itemView.findViewById<TextView>(R.id.tv_home_work_class_name_number).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_class_name_desc_1).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_class_name_desc_2).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_class_name_desc_3).visibility = View.GONE
            }
        } else {
            itemView.findViewById<LinearLayout>(R.id.ll_home_work_class_container).visibility = View.GONE
        }
    }

}
