/*
 * Shows a dialog where the user picks a run of days on a calendar that pages by month, and passes
 * the picked days to `lis`. `onCreate` limits the calendar to the days from the start of 2023 to
 * today by the server clock. It also wires the month arrows, the confirm button and the close
 * icon, then scrolls to the current month. `onMonthChange` keeps the header label in step with
 * paging. The confirm handler checks the selection before it delivers it and dismisses the dialog.
 */
package com.dallalor.zenratia.widget.calendar

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.dallalor.core.dialog.BaseDialog
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.util.AppUtil

class DateRangeSelectDialog(var mContext: Context, var lis: (List<Calendar>) -> Unit) : BaseDialog(mContext, R.style.translucentDialog),
    View.OnClickListener, CalendarView.OnCalendarRangeSelectListener, CalendarView.OnMonthChangeListener {
    /**
     * Reused buffer for the month header text, cleared on each month change.
     */
    val sb = StringBuilder()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_date_range_select)
        // The upper bound comes from `AppUtil.getServerTime` rather than the device clock, so days
        // after that date cannot be selected.
        val ymdInfo = TimeUtil.getYMDInfo(AppUtil.getServerTime())
        findViewById<CalendarView>(R.id.calendar_view)
            .setRange(2023, 1, 1, ymdInfo.year, ymdInfo.month, ymdInfo.day)

        findViewById<CalendarView>(R.id.calendar_view).setOnMonthChangeListener(this)
        findViewById<CalendarView>(R.id.calendar_view).setOnCalendarRangeSelectListener(this)
        findViewById<CalendarView>(R.id.calendar_view).scrollToCurrent()
        findViewById<TextView>(R.id.tv_pre_month).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_next_month).setOnClickListener(this)
        findViewById<Button>(R.id.btn_ok).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_pre_month ->
                findViewById<CalendarView>(R.id.calendar_view).scrollToPre()
            R.id.tv_next_month ->
                findViewById<CalendarView>(R.id.calendar_view).scrollToNext()
            R.id.btn_ok -> {
                // `selectCalendarRange` holds one entry per selected day, so its size is the
                // length of the range in days.
                val range = findViewById<CalendarView>(R.id.calendar_view).selectCalendarRange
                if (range.isEmpty()) {
                    ToastUtil.showToastShort("请选择日期");
                    return
                }

                // A range of exactly 30 days passes and 31 days is refused, with a toast, and the
                // dialog stays open.
                if (range.size > 30) {
                    ToastUtil.showToastShort("最多不超过30天");
                    return
                }

                LogUtil.writeDebug("range:" + range)
                // The callback runs before `dismiss`, while the dialog is still showing.
                lis(range)
                dismiss()
            }
            R.id.iv_close -> {
                dismiss()
            }
            else -> {}
        }
    }

    override fun onMonthChange(year: Int, month: Int) {
        // Clearing first stops each new label from being appended to the previous one.
        sb.setLength(0)
        // For example, year 2024 and month 3 give "2024年3月", with no zero padding on the month.
        sb.append(year).append("年").append(month).append("月")
        findViewById<TextView>(R.id.tv_year_month).text = sb.toString()
    }

    /**
     * The out-of-range and range-select callbacks only log and do not change the selection.
     */
    override fun onCalendarSelectOutOfRange(calendar: Calendar?) {
        LogUtil.writeDebug("onCalendarSelectOutOfRange")
    }

    override fun onSelectOutOfRange(calendar: Calendar?, isOutOfMinRange: Boolean) {
        LogUtil.writeDebug("onSelectOutOfRange isOutOfMinRange:" + isOutOfMinRange)
    }

    override fun onCalendarRangeSelect(calendar: Calendar?, isEnd: Boolean) {
        LogUtil.writeDebug("onCalendarRangeSelect isEnd:" + isEnd)
    }

}
