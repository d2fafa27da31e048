/*
 * Unit tests of HomeWorkUtil.getForbidStatus. Each homework bean has its dates set relative to
 * TimeUtil.getServerTime(), formatted in GMT+8. A result of 0 lets the homework be submitted, 1
 * marks a rejected homework past its deadline, 2 an early submission before its day, and 3 a
 * homework whose bound live has not started. The last case shows that the rules are checked in
 * order.
 */
package com.dallalor.zenratia.ui.homework

import com.dallalor.core.util.TimeUtil
import com.dallalor.zenratia.entity.HomeWorkDetailBean
import com.dallalor.zenratia.entity.LiveInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.TimeZone

/** The homework submit rule: which homework the answer page refuses, and why (HomeWorkUtil.getForbidStatus). */
@RunWith(RobolectricTestRunner::class)
class HomeWorkForbidStatusTest {
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private val oneDay = 24 * 3600 * 1000L

    /**
     * Formats server time plus an offset in a fixed GMT+8 zone, so the date strings don't depend
     * on the machine's zone; at(oneDay, "yyyy-MM-dd") gives tomorrow's date.
     */
    private fun at(offset: Long, pattern: String = "yyyy-MM-dd HH:mm:ss"): String =
        SimpleDateFormat(pattern).apply { timeZone = TimeZone.getTimeZone("GMT+8") }.format(TimeUtil.getServerTime() + offset)

    /**
     * Every bean starts with today's day and a deadline one day ahead. init runs last, so a test
     * overrides only the fields its case needs.
     */
    private fun work(init: HomeWorkDetailBean.() -> Unit) = HomeWorkDetailBean().apply {
        day = at(0, "yyyy-MM-dd")
        submitEndAt = at(oneDay)
        init()
    }

    @Test
    fun aRejectedHomeworkPastItsDeadlineIsClosedButNotBefore() {
        assertEquals(1, HomeWorkUtil.getForbidStatus(work { repairStatus = 2; submitEndAt = at(-oneDay) }))
        assertEquals(0, HomeWorkUtil.getForbidStatus(work { repairStatus = 2; submitEndAt = at(oneDay) }))
        // Past the deadline but not rejected: the page still takes it (as a late submission).
        assertEquals(0, HomeWorkUtil.getForbidStatus(work { submitEndAt = at(-oneDay) }))
        // A rejected homework without a deadline stays open.
        assertEquals(0, HomeWorkUtil.getForbidStatus(work { repairStatus = 2; submitEndAt = null }))
    }

    @Test
    fun anEarlySubmissionWaitsForTheHomeworksDay() {
        // aheadStatus 2 with the homework's day tomorrow gives 2; the same flag on today's day, or
        // aheadStatus 1 on tomorrow's day, gives 0.
        assertEquals(2, HomeWorkUtil.getForbidStatus(work { aheadStatus = 2; day = at(oneDay, "yyyy-MM-dd") }))
        assertEquals(0, HomeWorkUtil.getForbidStatus(work { aheadStatus = 2 }))
        assertEquals(0, HomeWorkUtil.getForbidStatus(work { aheadStatus = 1; day = at(oneDay, "yyyy-MM-dd") }))
    }

    @Test
    fun aHomeworkBoundToALiveWaitsForTheLive() {
        // The live begins an hour after server time with livingStatus 2, which gives 3. The
        // started live below begins an hour earlier with livingStatus 1, which gives 0.
        val notStarted = LiveInfo().apply { useBeginTime = at(TimeUtil.HOUR); livingStatus = 2 }
        assertEquals(3, HomeWorkUtil.getForbidStatus(work { bingLiveArr = arrayListOf(notStarted) }))
        val started = LiveInfo().apply { useBeginTime = at(-TimeUtil.HOUR); livingStatus = 1 }
        assertEquals(0, HomeWorkUtil.getForbidStatus(work { bingLiveArr = arrayListOf(started) }))
        // The first rule that matches wins: a closed rejected homework reports 1, not 3.
        assertEquals(1, HomeWorkUtil.getForbidStatus(work { repairStatus = 2; submitEndAt = at(-oneDay); bingLiveArr = arrayListOf(notStarted) }))
    }
}
