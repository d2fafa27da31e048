/*
 * Drives a homework screen where a month or week calendar picks a date and two paged list
 * fragments show that date's homework, split by the tab argument "2" and "1". Calendar callbacks
 * pass the chosen date to both lists through selectDate. They also request per-day status for a
 * whole month through the shared view model. Results come back through daysStatusLiveData and are
 * cached in statusMap by month. From that cache the code sets the calendar schemes, the tab count
 * labels and each list's status. Status requests are blocked until a delayed handler message sets
 * canGetStatus; until then only the last requested year and month are remembered.
 */
package com.dallalor.zenratia.ui.homework.list

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.dallalor.core.adapter.CommonFragmentPagerAdapter
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseFragment
import com.dallalor.zenratia.entity.WorkStatusBean
import com.dallalor.zenratia.ui.homework.HomeWorkUtil
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.CalendarViewUtil
import com.dallalor.zenratia.viewmodel.HomeWorkViewModel
import kotlinx.android.synthetic.main.fragment_home_work_list_group.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeWorkListGroupFragment : AppBaseFragment(), CalendarView.OnCalendarSelectListener, CalendarView.OnMonthChangeListener,
    CalendarView.OnWeekChangeListener {
    var mSubjectID: String? = null
    private val homeWorkViewModel: HomeWorkViewModel by lazy {
        ViewModelProvider(this).get(HomeWorkViewModel::class.java)
    }
    /**
     * Selected date; its first seven characters are compared with month keys such as 2024-03, so
     * it must share that prefix layout.
     */
    var mDate: String = ""
    var showYear = 0
    var showMonth = 0
    val fragmentList = ArrayList<Fragment>()
    var curYear = 0
    var curMonth = 0
    /**
     * Scratch builder shared by the header text and the date-range code; every user clears it
     * first, so interleaved use would corrupt the strings.
     */
    val sb = StringBuilder()
    val schemeDateMap = HashMap<String, Calendar>()
    /**
     * Month key, such as 2024-03, mapped to that month's per-day status keyed by date string;
     * filled only from daysStatusLiveData and emptied by setSubjectID.
     */
    val statusMap = HashMap<String, HashMap<String, WorkStatusBean>>()
    /**
     * Stays false until the delayed message in initView arrives; while false, getDayWorkStatus
     * only records curYear and curMonth.
     */
    var canGetStatus = false
    var mHandler: Handler? = null
    val MSG_WHAT_STATUS = 1

    override fun onCalendarSelect(calendar: Calendar, isClick: Boolean) {
        // Only clicks react here. A day whose scheme contains the marker text is ignored. Without
        // network a toast is shown and the selection is not applied. A day with no scheme yet
        // triggers a fetch of its month and neighbours before the date is selected.
        if (isClick) {
            val schemeStr = calendar.scheme
            if (!StringUtil.isEmpty(schemeStr) && schemeStr.contains("没任务")) {
                return
            }
            if (NetworkUtil.isNetworkAvailable()) {
                if (schemeStr.isNullOrEmpty()) {
                    getDayWorkStatus(calendar.year, calendar.month, true)
                }
                selectDate(CalendarViewUtil.fromCalendarToMyDay(calendar))
                HomeWorkUtil.setSchemeSelectDate(calendar_view, schemeDateMap, mDate)
            } else {
                ToastUtil.showNetUnAvailableToast()
            }
        }
    }

    /**
     * Rewrites the header as year and month with their suffix characters, fetches the new month
     * plus its neighbours, and records the shown month for setSubjectID.
     */
    override fun onMonthChange(year: Int, month: Int) {
        sb.clear()
        sb.append(year).append("年").append(month).append("月")
        tv_year_month.text = sb
        getDayWorkStatus(year, month, true)

        CalendarViewUtil.updateSwitchView(calendar_view, iv_pre_calendar, iv_next_calendar)
        showYear = year
        showMonth = month
    }

    override fun initView() {
        super.initView()
        mDate = TimeUtil.getyMdForamtStr(AppUtil.getServerTime())
        calendar_view.setOnMonthChangeListener(this)
        calendar_view.setOnWeekChangeListener(this)

        HomeWorkUtil.setSchemeSelectDate(calendar_view, schemeDateMap, mDate)
        calendar_view.setOnCalendarSelectListener(this)
        calendar_view.setSelectDefaultMode()
        val info = TimeUtil.getYMDInfo(mDate)
        try {
            // The range runs from 2024-01-01 to December 31 of the year after the selected date's
            // year; any exception from setRange is swallowed.
            calendar_view.setRange(2024, 1, 1, info.year + 1, 12, 31);
        } catch (_: Exception) {
        }
        sb.clear()
        sb.append(info.year).append("年").append(info.month).append("月")
        tv_year_month.text = sb
        calendar_view.setWeeColor(resources.getColor(R.color.real_white), resources.getColor(R.color.real_gray3))

        // Status requests are held back until this delayed message arrives
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                if (msg.what == MSG_WHAT_STATUS) {
                    canGetStatus = true
                    getDayWorkStatus(curYear, curMonth, true)
                }
            }
        }
        // After 1500 ms the gate opens, and the last year and month asked for while it was closed
        // are fetched with their neighbours.
        mHandler!!.sendEmptyMessageDelayed(MSG_WHAT_STATUS, 1500)
    }

    override fun initData() {
        super.initData()
        // Tab order matches the label order in updateStrip: the "2" list first, whose count is
        // notSubmitCount, then the "1" list, whose count is submitCount.
        val tabList = arrayListOf<String>("未提交", "已提交")
        var bundle = Bundle()
        bundle.putString("arg", "2")
        val f1 = HomeWorkListFragment()
        f1.arguments = bundle
        fragmentList.add(f1)
        f1.date = mDate

        bundle = Bundle()
        bundle.putString("arg", "1")
        val f2 = HomeWorkListFragment()
        f2.arguments = bundle
        f2.date = mDate
        fragmentList.add(f2)

        view_pager.adapter = CommonFragmentPagerAdapter(fragmentList, childFragmentManager).apply {
            setPageTitles(tabList)
        }

        val dm = resources.displayMetrics
        val screenWidth = dm.widthPixels

        // Scroll offset is two fifths of the screen width, for example 1080 px gives 432 px.
        psts.scrollOffset = screenWidth * 2 / 5
        psts.setViewPager(view_pager)
        psts.setLabelColors(arrayListOf(0xFFFF1616.toInt(), 0xFF43BA35.toInt()))
    }

    override fun bindEvent() {
        super.bindEvent()
        ll_expand.setOnClickListener(this)
        iv_pre_calendar.setOnClickListener(this)
        iv_next_calendar.setOnClickListener(this)

        val info = TimeUtil.getYMDInfo(mDate)
        calendar_view.scrollToCalendar(info.year, info.month, info.day)

        homeWorkViewModel.errorLiveData.observe(this) {
        }
        homeWorkViewModel.daysStatusLiveData.observe(this) {
            if (null != it && it.isNotEmpty()) {
                try {
                    // The month key is taken from the first day key only, for example 2024-03-15
                    // gives 2024-03. A key shorter than seven characters throws and is caught, so
                    // the strip update is skipped but the schemes and fragment status are still
                    // applied below.
                    val key = it.keys.first()
                    val keyMonth = key.substring(0, 7)
                    statusMap[keyMonth] = it
                    val monthStr = mDate.substring(0, 7)
                    // Labels are refreshed only when the loaded month is the selected date's
                    // month; other months, such as prefetched neighbours, are only cached.
                    if (monthStr == keyMonth) {
                        updateStrip()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                HomeWorkUtil.setSchemeStatusDate(calendar_view, schemeDateMap, it, mDate)
                setFragmentStatus()
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            com.zenratia.A6072114656807.R.id.ll_expand -> {
                CalendarViewUtil.toggleCalendarView(calendar_view, iv_expand, iv_pre_calendar, iv_next_calendar)
            }

            com.zenratia.A6072114656807.R.id.iv_pre_calendar -> {
                calendar_view.scrollToPre(true)
            }

            com.zenratia.A6072114656807.R.id.iv_next_calendar -> {
                calendar_view.scrollToNext(true)
            }
        }
    }

    private fun selectDate(date: String) {
        // Selecting the already selected date does nothing; otherwise both lists reload for the
        // new date and then get its cached status and counts, if that month is cached.
        if (mDate == date) {
            return
        }
        mDate = date
        for (item in fragmentList) {
            (item as HomeWorkListFragment).clearDataAndRefresh(mDate)
        }

        setFragmentStatus()
        updateStrip()
    }

    private fun updateStrip() {
        // Scans every cached month for an entry keyed by mDate; if none exists the previous labels
        // stay unchanged.
        for (item in statusMap) {
            for (item2 in item.value) {
                if (item2.key == mDate) {
                    val labels = arrayListOf<String>()
                    val workStatusBean = item2.value
                    labels.add(workStatusBean.notSubmitCount.toString())
                    labels.add(workStatusBean.submitCount.toString())
                    psts.setLabels(labels)
                }
            }
        }
    }

    /**
     * Clears both caches so all status is refetched for the new subject. The selected date's month
     * is fetched alone if it differs from the shown month, then the shown month with its
     * neighbours. While canGetStatus is false these calls only overwrite curYear and curMonth, so
     * the shown month wins.
     */
    fun setSubjectID(subjectID: String?) {
        mSubjectID = subjectID
        schemeDateMap.clear()
        statusMap.clear()
        val info = TimeUtil.getYMDInfo(mDate)
        if (info.year != showYear || showMonth != info.month) {
            getDayWorkStatus(info.year, info.month, false)
        }
        getDayWorkStatus(showYear, showMonth, true)

        for (item in fragmentList) {
            (item as HomeWorkListFragment).setSubjectID(subjectID)
        }
    }

    /**
     * Passes the selected date's cached status to every list fragment; the cast holds because
     * fragmentList is filled only in initData.
     */
    private fun setFragmentStatus() {
        for (item in statusMap) {
            for (item2 in item.value) {
                if (item2.key == mDate) {
                    for (item in fragmentList) {
                        (item as HomeWorkListFragment).setWorkStatus(item2.value)
                    }
                }
            }
        }
    }

    /**
     * Builds the month range from year and month; for example 2024 and 3 give key 2024-03, start
     * 2024-03-01 and end 2024-03-31, using the month's actual last day. The request is skipped
     * when statusMap already holds a non-empty entry for that key.
     */
    private fun getDayWorkStatus(year: Int, month: Int, goNext: Boolean) {
        if (!canGetStatus) {
            curYear = year
            curMonth = month
            return
        }
        val cal = java.util.Calendar.getInstance()
        cal.set(year, month - 1, 1)
        sb.clear()
        sb.append(year).append("-")
        if (month < 10) {
            sb.append("0")
        }
        sb.append(month)
        val value = statusMap[sb.toString()]
        if (value.isNullOrEmpty()) {
            sb.append("-")
            val startDate = sb.toString()
            sb.append("01")
            val startTime = sb.toString()
            sb.clear()
            sb.append(startDate).append(cal.getActualMaximum(java.util.Calendar.DAY_OF_MONTH))
            val endTime = sb.toString()
            homeWorkViewModel.getDayWorkStatus(startTime, endTime, mSubjectID)
        }
        // Neighbour fetches pass goNext as false, so prefetching stops one month either side; the
        // one-second delay goes through mHandler, so it is cleared on destroy.
        if (goNext) {
            mHandler?.postDelayed({ getAdjoinWorkStatus(year, month) }, 1000)
        }
    }

    private fun getAdjoinWorkStatus(year: Int, month: Int) {
        // Wraps across years, for example January 2025 fetches December 2024 and February 2025.
        var lastYear = year
        var lastMonth = month - 1
        if (month == 1) {
            lastYear = year - 1
            lastMonth = 12
        }
        var nextYear = year
        var nextMonth = month + 1
        if (month == 12) {
            nextYear = year + 1
            nextMonth = 1
        }

        getDayWorkStatus(lastYear, lastMonth, false)
        getDayWorkStatus(nextYear, nextMonth, false)
    }

    /**
     * Builds the same range as getDayWorkStatus but skips the cache check and the canGetStatus
     * gate, so the month is always requested again.
     */
    private fun refreshDayStatus(year: Int, month: Int) {
        val cal = java.util.Calendar.getInstance()
        cal.set(year, month - 1, 1)
        sb.clear()
        sb.append(year).append("-")
        if (month < 10) {
            sb.append("0")
        }
        sb.append(month)
        sb.append("-")
        val startDate = sb.toString()
        sb.append("01")
        val startTime = sb.toString()
        sb.clear()
        sb.append(startDate).append(cal.getActualMaximum(java.util.Calendar.DAY_OF_MONTH))
        val endTime = sb.toString()
        homeWorkViewModel.getDayWorkStatus(startTime, endTime, mSubjectID)
    }

    override fun onCalendarOutOfRange(calendar: Calendar) {

    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_home_work_list_group
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventEntity: EventEntity) {
        // After a submission event the selected date's month is refetched so counts and schemes
        // reflect the change.
        when (eventEntity.key) {
            "homework_submit",
            "homework_submit_exercise"
            -> {
                val info = TimeUtil.getYMDInfo(mDate)
                refreshDayStatus(info.year, info.month)
            }
        }
    }
    override fun onWeekChange(weekCalendars: MutableList<Calendar>) {
        CalendarViewUtil.updateSwitchView(calendar_view, iv_pre_calendar, iv_next_calendar)
    }

    override fun onDestroy() {
        // Drops the pending gate message and any delayed neighbour fetches so they cannot run
        // after the fragment is destroyed.
        mHandler?.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
