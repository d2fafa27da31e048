/*
 * Binds each ClassLiveBean to one row of a list of live classes. convert fills the title, an
 * optional colored course-source line, the start time, the duration, the chat count and the status
 * label, with colors taken from fields resolved once in init. The shared StringBuilder is reset
 * before each use, so its contents only last for one text-building step. The "未开始" status and
 * signStatus together pick which text and colors each row shows.
 */
package com.dallalor.zenratia.ui.myclass.live

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.ClassLiveBean
import com.dallalor.zenratia.util.AppUtil
import kotlinx.android.synthetic.main.adapter_class_live.view.*

import java.text.DecimalFormat

class ClassLiveAdapter : BaseQuickAdapter<ClassLiveBean, BaseViewHolder>(R.layout.adapter_class_live) {

    /**
     * A single builder shared by all binds and also passed to AppUtil.formatTimeInfo; each use
     * starts with setLength(0) so text from the previous row or step does not carry over.
     */
    val sb = StringBuilder()

    var colorGray: Int = 0
    var colorNormal: Int = 0
    var colorGreen: Int = 0
    var colorOrange: Int = 0
    var colorBlue: Int = 0

    /**
     * Colors are looked up once from the application instance rather than on every bind.
     */
    init {
        colorGray = HlsApp.instance.resources.getColor(R.color.gray9)
        colorNormal = HlsApp.instance.resources.getColor(R.color.gray3)
        colorGreen = HlsApp.instance.resources.getColor(R.color.main_green)
        colorOrange = HlsApp.instance.resources.getColor(R.color.color_orange)
        colorBlue = HlsApp.instance.resources.getColor(R.color.main_color)
    }

    override fun convert(holder: BaseViewHolder, item: ClassLiveBean) {
        holder.itemView.tv_live_title.text = item?.liveName

        if (item.prodName?.isNotEmpty() == true) {
            sb.setLength(0)
            sb.append("课程来源: ").append(item?.prodName)
            val string = SpannableString(sb.toString())
            // The prefix is six characters long, so a span starting at index 5 covers the space
            // after the colon and then the course name; for the name "Math" the length is 10 and
            // indices 5 to 9 are blue.
            string.setSpan(ForegroundColorSpan(colorBlue), 5, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            holder.itemView.tv_course_name.text = string
            holder.itemView.tv_course_name.visibility = View.VISIBLE
        } else {
            holder.itemView.tv_course_name.visibility = View.GONE
        }

        sb.setLength(0)
        sb.append("开课时间: ").append(item.beginTime)
        holder.itemView.tv_time.text = sb.toString()

        // Real duration and chat count appear only when signStatus is nonzero and the class has
        // started; otherwise both show "--".
        if (item.signStatus != 0 && item.livingStatus.trim() != "未开始") {
            // Multiplying by 1000L widens duration to Long, and the formatted text is read back
            // from sb.
            AppUtil.formatTimeInfo(item.duration * 1000L, sb, DecimalFormat("00"), false)
            holder.itemView.tv_duration.text = sb.toString()
            holder.itemView.tv_chat_number.text = item.interactionTotal
        } else {
            holder.itemView.tv_chat_number.text = "--"
            holder.itemView.tv_duration.text = "--"
        }


        // Every branch sets all colors because recycled rows keep the colors from their previous
        // item.
        if (item.livingStatus.trim() == "未开始") {
            holder.itemView.tv_status.text = item.livingStatus
            holder.itemView.tv_chat_number.setTextColor(colorGray)
            holder.itemView.tv_duration.setTextColor(colorGray)
            holder.itemView.tv_status.setTextColor(colorGray)
        } else {
            when (item.signStatus) {
                1, 3, 4 -> {
                    holder.itemView.tv_status.setTextColor(colorOrange)
                    holder.itemView.tv_chat_number.setTextColor(colorBlue)
                    holder.itemView.tv_duration.setTextColor(colorNormal)
                    holder.itemView.tv_status.text = item.signStatusText
                }
                2 -> {
                    holder.itemView.tv_status.setTextColor(colorGreen)
                    holder.itemView.tv_chat_number.setTextColor(colorBlue)
                    holder.itemView.tv_duration.setTextColor(colorNormal)
                    holder.itemView.tv_status.text = item.signStatusText
                }
                else -> {
                    holder.itemView.tv_chat_number.setTextColor(colorGray)
                    holder.itemView.tv_duration.setTextColor(colorGray)
                    holder.itemView.tv_status.setTextColor(colorGray)
                    holder.itemView.tv_status.text = "--"
                }
            }
        }
    }
}
