/*
 * Checks TimeUtil's parsing, formatting and countdown split in GMT+8 and its server-time offset,
 * then StringUtil's money formatting, mainland mobile-number check and empty test.
 */
package com.dallalor.core.util

import com.dallalor.core.CoreConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The date, money and phone helpers as the app's screens use them (dates in GMT+8). */
@RunWith(RobolectricTestRunner::class)
class TimeAndStringUtilTest {

    @After
    fun resetClock() {
        // deltaTime is shared static state; zeroing it keeps the 60 s offset from leaking into
        // later tests.
        CoreConfig.deltaTime = 0
    }

    @Test
    fun datesParseAndFormatInChinaTime() {
        val t = TimeUtil.date2TimeStamp("2024-03-01 08:00:00")
        // 08:00 in GMT+8 is 00:00 UTC, so the stamp is midnight UTC on 2024-03-01.
        assertEquals(1709251200000L, t)
        assertEquals("2024-03-01", TimeUtil.getyMdForamtStr(t))
        assertEquals("2024-02-29", TimeUtil.getyMdForamtStr(TimeUtil.addDay(t, -1)))
        assertEquals(0L, TimeUtil.date2TimeStamp(""))
        assertEquals(0L, TimeUtil.date2TimeStamp("not a date"))

        val info = TimeUtil.getYMDInfo("2024-03-01")
        assertEquals(listOf(2024, 3, 1), listOf(info.year, info.month, info.day))

        val left = TimeUtil.getTimeInfo(90061000L)
        // 90061000 ms is 90061 s: 86400 s make one day, and the remaining 3661 s split into 3600 +
        // 60 + 1 for one hour, one minute and one second.
        assertEquals(listOf(1, 1, 1, 1), listOf(left.day, left.hour, left.minutes, left.seconds))

        CoreConfig.deltaTime = 60_000
        // Server time is expected to trail the device clock by the offset, with a second of slack
        // either way.
        assertTrue(System.currentTimeMillis() - TimeUtil.getServerTime() in 59_000..61_000)
    }

    @Test
    fun pricesAndPhoneNumbers() {
        assertEquals("12.50", StringUtil.formatTwoDecimal("12.5"))
        assertEquals("0.00", StringUtil.formatTwoDecimal(""))
        assertEquals("12345.68", StringUtil.formatDot("12345.678", 2))
        assertEquals("0", StringUtil.formatDot("abc", 2))
        assertTrue(StringUtil.isChinaMobile("13812345678"))
        assertFalse(StringUtil.isChinaMobile("2381234567"))
        assertTrue(StringUtil.isEmpty(null))
        assertTrue(StringUtil.isEmpty(""))
        assertFalse(StringUtil.isEmpty("a"))
    }
}
