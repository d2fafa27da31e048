/*
 * Binds each StudyBean to a row with its logo, name, a validity line and a check mark. convert
 * first resets the validity text and colour, because rows are reused, then picks the text from
 * isOneToOne or validType. addDay turns a pay time plus a number of days into the expiry shown for
 * day-based items.
 */
package com.dallalor.zenratia.ui.study

import android.text.TextUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.util.TimeUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.StudyBean

import kotlinx.android.synthetic.main.adapter_study_manage.view.*

import java.util.Calendar

class StudyManageAdapter : BaseQuickAdapter<StudyBean, BaseViewHolder>(R.layout.adapter_study_manage) {
    override fun convert(helper: BaseViewHolder, item: StudyBean) {
        val context = helper.itemView.context
        ImgLoader.display(context, item.logo, helper.itemView.iv_logo)
        helper.itemView.tv_name.text = item.prodName
        // The reset matters for reused rows, and a validType that matches none of the cases below
        // leaves the line blank in gray.
        helper.itemView.tv_time.text = ""
        helper.itemView.tv_time.setTextColor(context.resources.getColor(R.color.gray9))
        if (item.isOneToOne == 1) {
            helper.itemView.tv_time.text = item.oneToOneTime
        } else {
            when (item.validType) {
                "天数" -> {
                    // Without a pay time only the number of days can be shown; with one, the text
                    // is payTime moved forward by validDays days.
                    if (TextUtils.isEmpty(item.payTime)) {
                        helper.itemView.tv_time.text = "${item.validDays} 天内有效"
                    } else {
                        helper.itemView.tv_time.text = "${addDay(item.payTime,item.validDays!!)} 前有效"
                    }
                    helper.itemView.tv_time.setTextColor(context.resources.getColor(R.color.gray9))
                }
                "时间段" -> {
                    helper.itemView.tv_time.text = "${item.validEndTime} 前有效"
                    helper.itemView.tv_time.setTextColor(context.resources.getColor(R.color.gray9))
                }
                "永久" -> {
                    helper.itemView.tv_time.text = "永久有效"
                    // Items of this type are the only ones drawn in orange.
                    helper.itemView.tv_time.setTextColor(context.resources.getColor(R.color.color_orange))
                }
            }
        }
        helper.itemView.iv_check.isSelected = item.isChecked
    }

    /**
     * Parses curTime with the pattern yyyy-MM-dd HH:mm:ss and adds addDay calendar days, letting
     * Calendar roll over month and year ends, so 30 days from the 15th of a 31-day month lands on
     * the 14th of the next. It then formats the result with TimeUtil.getyMdForamtStr.
     */
    private fun addDay(curTime: String?, addDay: Int): String {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = TimeUtil.date2TimeStamp(curTime, "yyyy-MM-dd HH:mm:ss")
        calendar.add(Calendar.DATE, addDay)
        return TimeUtil.getyMdForamtStr(calendar.timeInMillis)
    }
}
