/*
 * Helpers for a CalendarView that shows either a month pager or a week pager. fromCalendarToMyDay
 * formats a Calendar as a zero-padded year-month-day string through one shared StringBuilder.
 * toggleCalendarView swaps which pager is visible and then calls updateSwitchView, which greys the
 * previous or next arrow when the visible pager is on its first or last page.
 */
package com.dallalor.zenratia.util

import android.view.View
import android.widget.ImageView
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.dallalor.zenratia.R

object CalendarViewUtil {
    /**
     * Reused by every call and cleared with setLength(0) first, so no text carries over from an
     * earlier call.
     */
    val sb: StringBuilder = StringBuilder()
    /**
     * Month 3 and day 7 give "-03-07" after the year. Values of 10 or more are appended without
     * padding, so month 12 and day 25 give "-12-25".
     */
    fun fromCalendarToMyDay(calendar: Calendar): String{
        sb.setLength(0)
        sb.append(calendar.year).append("-")
        val month = calendar.month
        if (month < 10)sb.append(0)
        sb.append(month).append("-")
        val day = calendar.day
        if(day < 10)sb.append(0)
        return sb.append(day).toString()
    }

    fun updateSwitchView(calendar_view: CalendarView, iv_pre_calendar: ImageView, iv_next_calendar: ImageView, isMonthView: Boolean? = null){
        // An explicit isMonthView decides which pager is read; when it is null, the month pager's
        // current visibility decides. The pager's adapter must be set, since count is read with
        // !!. With 5 pages, item 0 greys the previous arrow, item 4 greys the next arrow, and a
        // single page greys both.
        if(isMonthView ?: (calendar_view.monthViewPager.visibility == View.VISIBLE)){
            val monthViewPager = calendar_view.monthViewPager
            val total = monthViewPager.adapter!!.count
            val currentItem = monthViewPager.currentItem
            if(currentItem == 0){ //第一页，上一页按钮置灰
                iv_pre_calendar.setImageResource(R.drawable.icon_page_pre_gray)
            } else {
                iv_pre_calendar.setImageResource(R.drawable.icon_page_pre)
            }
            if(currentItem == total - 1){
                iv_next_calendar.setImageResource(R.drawable.icon_page_next_gray)
            } else {
                iv_next_calendar.setImageResource(R.drawable.icon_page_next)
            }
        } else {
            val weekViewPager = calendar_view.weekViewPager
            val total = weekViewPager.adapter!!.count
            val currentItem = weekViewPager.currentItem
            if(currentItem == 0){ //第一页，上一页按钮置灰
                iv_pre_calendar.setImageResource(R.drawable.icon_page_pre_gray)
            } else {
                iv_pre_calendar.setImageResource(R.drawable.icon_page_pre)
            }
            if(currentItem == total - 1){
                iv_next_calendar.setImageResource(R.drawable.icon_page_next_gray)
            } else {
                iv_next_calendar.setImageResource(R.drawable.icon_page_next)
            }
        }
    }
    fun toggleCalendarView(calendar_view: CalendarView, iv_expand: ImageView, iv_pre_calendar: ImageView, iv_next_calendar: ImageView){
        val monthViewPager = calendar_view.monthViewPager
        val weekViewPager = calendar_view.weekViewPager
        // The month pager's visibility is the only toggle state. The follow-up call passes no
        // isMonthView, so updateSwitchView reads the visibility that was just set.
        if(monthViewPager.visibility == View.VISIBLE){
            monthViewPager.visibility = View.GONE
            weekViewPager.visibility = View.VISIBLE
            iv_expand.setImageResource(R.drawable.icon_expand_more)
        } else {
            monthViewPager.visibility = View.VISIBLE
            weekViewPager.visibility = View.GONE
            iv_expand.setImageResource(R.drawable.icon_collapse_less)
        }
        updateSwitchView(calendar_view, iv_pre_calendar, iv_next_calendar)
    }
}
