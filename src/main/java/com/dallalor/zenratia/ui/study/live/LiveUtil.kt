/*
 * Builds scheme markers for a CalendarView from per-day status data and a selected date. Both
 * public functions write into the caller's shared schemeDateMap and then push the whole map to the
 * view. setSchemeSelectDate later moves the selection suffix inside that same map.
 */
package com.dallalor.zenratia.ui.study.live

import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.entity.WorkStatusBean

object LiveUtil {

    val sb = StringBuilder()

    /**
     * 设置状态日期
     */
    fun setSchemeStatusDate(
        calendar_view: CalendarView,
        schemeDateMap: HashMap<String, Calendar>,
        schemeMap: HashMap<String, WorkStatusBean>, selectDate: String
    ) {
        for ((k, v) in schemeMap) {
            setSchemeStatusDate(schemeDateMap, selectDate, k, v)
        }
        calendar_view.setSchemeDate(schemeDateMap)
    }

    /**
     * 设置状态日期
     */
    private fun setSchemeStatusDate(
        schemeDateMap: HashMap<String, Calendar>, selectDate: String,
        day: String, statusBean: WorkStatusBean
    ) {
        val calendar = Calendar()
        // Expects year-month-day text split on hyphens. Fewer than three parts throws
        // IndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
        val list = day.split("-")
        calendar.year = list[0].toInt()
        calendar.month = list[1].toInt()
        calendar.day = list[2].toInt()
        // Only days with liveNum above zero get the main color. Other days leave schemeColor
        // unset.
        var str = if (statusBean.liveNum > 0) {
            calendar.schemeColor = HlsApp.mainColor
            "有事件"
        } else{
            "没任务"
        }
        if (day == selectDate) {
            str += "选中"
        }
        calendar.scheme = str
        // Entries are keyed by calendar.toString(), so a repeated day overwrites its earlier
        // entry. setSchemeSelectDate uses the same key for its lookup.
        schemeDateMap[calendar.toString()] = calendar

    }

    /**
     * 设置自己选中的日期
     */
    fun setSchemeSelectDate(
        calendar_view: CalendarView,
        schemeDateMap: HashMap<String, Calendar>, selectDate: String
    ) {
        //自己选择的日期
        val calendar = Calendar()
        val list = selectDate.split("-")
        calendar.year = list[0].toInt()
        calendar.month = list[1].toInt()
        calendar.day = list[2].toInt()

        // Removes the suffix from every entry first, so only one day keeps it afterwards.
        for (mutableEntry in schemeDateMap) {
            mutableEntry.value.scheme = mutableEntry.value.scheme?.replace("选中", "")
        }

        //如果本地也存在
        schemeDateMap[calendar.toString()]?.let {
            it.scheme = it.scheme + "选中"
        } ?: kotlin.run {
            calendar.scheme = "选中"
            schemeDateMap[calendar.toString()] = calendar
        }

        calendar_view.setSchemeDate(schemeDateMap)
    }
}
