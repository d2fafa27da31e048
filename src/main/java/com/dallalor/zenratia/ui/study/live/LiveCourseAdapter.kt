/*
 * Binds each ClassLiveBean into one row of a live-lesson list: a title with a live label, an
 * optional source course, the start time, attendance figures, and a status with an action button.
 * In statistics mode, convert compares the row's beginTime date with the previous item in data, so
 * a date header appears only on the first row of each day. That grouping relies on same-day items
 * being adjacent. Colors are resolved once in init, and the shared StringBuilder sb is cleared
 * before each piece of text built in convert.
 */
package com.dallalor.zenratia.ui.study.live

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.util.TimeUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.ClassLiveBean
import com.dallalor.zenratia.util.StyleUtil
import com.dallalor.zenratia.util.TxtStyleBean

/**
 * isStatistics turns on the per-day date header; since it is a var, a change affects only rows
 * bound afterwards.
 */
class LiveCourseAdapter constructor(
    aContext: Context,
    //统计模式
    var isStatistics: Boolean = false
    ) :
    BaseQuickAdapter<ClassLiveBean, BaseViewHolder>(R.layout.adapter_live_course) {

    /**
     * Reused for every text built in convert; each use starts with setLength(0), and a use that
     * skipped the reset would carry over the previous text.
     */
    val sb: StringBuilder = StringBuilder()
    var colorGray: Int
    var colorNormal: Int
    var colorLive: Int
    var colorOrange: Int
    var colorBlue: Int
    var corlorLabelBg: Int
    /**
     * Cleared and refilled on each bind with the single live tag passed to StyleUtil for the
     * title.
     */
    val labels = ArrayList<TxtStyleBean>()

    /**
     * Colors are read once here instead of on every bind; two of them are fixed hex values rather
     * than resources.
     */
    init {
        val resources = aContext.resources
        colorGray = resources.getColor(R.color.gray9)
        colorNormal = resources.getColor(R.color.gray3)
        colorLive = resources.getColor(R.color.catalog_type_live)
        colorOrange = Color.parseColor("#EE9450")
        colorBlue = resources.getColor(R.color.main_color)
        corlorLabelBg = Color.parseColor("#E2FFFB")
    }

    /**
     * Rows are recycled, so every branch sets visibility and enabled state in both directions; a
     * branch that set only one direction would leave stale state from an earlier item.
     */
    override fun convert(holder: BaseViewHolder, item: ClassLiveBean) {
        val itemView = holder.itemView
        if (isStatistics) {
            //统计模式下，同一天的第一条显示日期
            val position = holder.layoutPosition - headerLayoutCount
            val times = item.beginTime

            // beginTime must have at least ten characters or substring throws; only this date
            // prefix is compared with the previous item.
            val timeDate = times.substring(0, 10)
            val ymdInfo = TimeUtil.getYMDInfo(timeDate)

            sb.setLength(0)
            sb.append(ymdInfo.year).append("年").append(ymdInfo.month).append("月")
                .append(ymdInfo.day).append("日")
            val showDate = sb.toString()

            if (position == 0) {
                itemView.findViewById<TextView>(R.id.tv_live_date).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_live_date).text = showDate
            } else {
                // The header is hidden when the previous item has the same date prefix: with items
                // A and B on one day and C on the next, A and C show a date and B does not.
                val preDate = data[position - 1].beginTime
                val preDateStr = preDate.substring(0, 10)
                if (preDateStr == timeDate) {
                    itemView.findViewById<TextView>(R.id.tv_live_date).visibility = View.GONE
                } else {
                    itemView.findViewById<TextView>(R.id.tv_live_date).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_live_date).text = showDate
                }
            }
        } else {
            itemView.findViewById<TextView>(R.id.tv_live_date).visibility = View.GONE
        }

        labels.clear()
        labels.add(TxtStyleBean("直播", corlorLabelBg, colorLive))
        StyleUtil.setProdCatalogTitle(itemView.findViewById(R.id.tv_live_name),item.liveName, labels)

        // A null or empty prodName hides the source line entirely.
        if (item.prodName?.length ?: 0 > 0) {
            sb.setLength(0)
            sb.append("课程来源：").append(item.prodName)
            val span = SpannableString(sb.toString())
            // The range 0 to 5 covers the five-character label 课程来源：, so only the label is colored
            // and the course name keeps the view's own color.
            span.setSpan(ForegroundColorSpan(colorNormal), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            itemView.findViewById<TextView>(R.id.tv_course_name).text = span
            itemView.findViewById<TextView>(R.id.tv_course_name).visibility = View.VISIBLE
        } else {
            itemView.findViewById<TextView>(R.id.tv_course_name).visibility = View.GONE
        }

        sb.setLength(0)
        var courseTime = item.startHourMinute
        if (courseTime.isNullOrEmpty()) {
            //未提供开课时刻时，由beginTime计算
            val times = TimeUtil.date2TimeStamp(item.beginTime)
            courseTime = TimeUtil.getHmFormatStr(times)
        }
        sb.append("开课时间：").append(courseTime)
        itemView.findViewById<TextView>(R.id.tv_live_time).text = sb.toString()

        // Below status 3, the attendance, duration and interaction views are hidden and the button
        // is disabled. The when block further down runs afterwards and re-enables the button for
        // status 1, so these two steps must stay in this order.
        if (item.liveStatus < 3) {
            itemView.findViewById<LinearLayout>(R.id.ll_live_user_status).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_live_duration).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_chat_number).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_live_btn).isEnabled = false
        } else {
            itemView.findViewById<LinearLayout>(R.id.ll_live_user_status).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_live_duration).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_chat_number).visibility = View.VISIBLE

            // A userStatus above 2 counts as attended, and index 5 skips the five-character label
            // so only the value is colored. The refresh icon uses INVISIBLE rather than GONE,
            // which keeps its space so the row layout does not shift.
            if (item.userStatus > 2) {
                sb.setLength(0)
                sb.append("到课情况：").append("已到课")
                val span = SpannableString(sb.toString())
                span.setSpan(
                    ForegroundColorSpan(colorLive),
                    5,
                    sb.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                itemView.findViewById<TextView>(R.id.tv_course_status).text = span
                itemView.findViewById<ImageView>(R.id.iv_refresh).visibility = View.INVISIBLE
            } else {
                sb.setLength(0)
                sb.append("到课情况：").append("未到课")
                val span = SpannableString(sb.toString())
                span.setSpan(
                    ForegroundColorSpan(colorGray),
                    5,
                    sb.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                itemView.findViewById<TextView>(R.id.tv_course_status).text = span
                itemView.findViewById<ImageView>(R.id.iv_refresh).visibility = View.VISIBLE
            }

            // A null or empty durationShow is shown as -- instead.
            val showDuration = item.durationShow
            itemView.findViewById<TextView>(R.id.tv_live_duration).text =
                if (showDuration.isNullOrEmpty()) {
                    "观看时长：--"
                } else {
                    "观看时长：" + item.durationShow
                }

            // Totals below 1 show 无 in gray; any other count is shown in the main color, so 4
            // gives 互动记录：4.
            if (item.interactionTotal < 1) {
                val span = SpannableString("互动记录：无")
                span.setSpan(
                    ForegroundColorSpan(colorGray),
                    5,
                    span.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                itemView.findViewById<TextView>(R.id.tv_chat_number).text = span
            } else {
                val span = SpannableString("互动记录：" + item.interactionTotal)
                span.setSpan(
                    ForegroundColorSpan(colorBlue),
                    5,
                    span.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                itemView.findViewById<TextView>(R.id.tv_chat_number).text = span
            }
        }

        val liveStatus = item.liveStatus
        var statusText: String
        // Default button background; only status 3 replaces it with the yellow selector.
        var btnBg = R.drawable.selector_btn_main_color_rbg
        when (liveStatus) {
            1 -> {
                itemView.findViewById<LottieAnimationView>(R.id.lav_living).visibility =
                    View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_live_status).text = "直播中"
                itemView.findViewById<TextView>(R.id.tv_live_status).setTextColor(colorBlue)
                itemView.findViewById<TextView>(R.id.tv_live_btn).isEnabled = true
                statusText = "观看"
            }
            3//直播结束
            -> {
                itemView.findViewById<LottieAnimationView>(R.id.lav_living).visibility = View.GONE
                statusText = "回放"
                btnBg = R.drawable.selector_btn_yellow_rbg

                // While the value is 1, the button stays disabled regardless of liveVideoBackNum.
                if (item.liveVideoBackStatus == 1) { //回放生成中
                    itemView.findViewById<TextView>(R.id.tv_live_status).text = "回放生成中"
                    itemView.findViewById<TextView>(R.id.tv_live_status).setTextColor(colorOrange)
                    itemView.findViewById<TextView>(R.id.tv_live_btn).isEnabled = false
                } else {
                    itemView.findViewById<TextView>(R.id.tv_live_status).text = "已结束"
                    itemView.findViewById<TextView>(R.id.tv_live_status).setTextColor(colorGray)

                    // The button is enabled only when at least one replay exists.
                    if (item.liveVideoBackNum > 0) {
                        itemView.findViewById<TextView>(R.id.tv_live_btn).isEnabled = true
                    } else {
                        itemView.findViewById<TextView>(R.id.tv_live_btn).isEnabled = false
                    }

                    // More than one replay appends the count, so 3 replays label the button 回放·3,
                    // while a single replay stays 回放.
                    if (item.liveVideoBackNum > 1) {
                        statusText += "·" + item.liveVideoBackNum
                    }
                }
            }
            else -> {
                itemView.findViewById<LottieAnimationView>(R.id.lav_living).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_live_status).text = "未开始"
                itemView.findViewById<TextView>(R.id.tv_live_status).setTextColor(colorGray)
                itemView.findViewById<TextView>(R.id.tv_live_btn).isEnabled = false
                statusText = "观看"
            }
        }

        // statusText and btnBg are applied last, after every branch above has set them.
        itemView.findViewById<TextView>(R.id.tv_live_btn).text = statusText
        itemView.findViewById<TextView>(R.id.tv_live_btn).setBackgroundResource(btnBg)
    }
}
