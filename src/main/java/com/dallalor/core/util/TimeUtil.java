/*
 * Converts between epoch milliseconds, calendar fields and date strings, mostly in the GMT+8 zone.
 * Each formatting method lazily creates one static SimpleDateFormat fixed to GMT+8 and reuses it
 * on later calls, and getTimeFromyMd shares the yyyy-MM-dd formatter with getyMdForamtStr. Day and
 * month arithmetic, year, month and weekday extraction, and the recent-day check instead build a
 * fresh Calendar in the device's default zone. getFirstSecondInDay(long) works through the single
 * shared calendar from getCalendar, so that calendar's fields change with each such call. The
 * parsing methods return 0 instead of throwing when input is empty or cannot be parsed.
 */
package com.dallalor.core.util;

import com.dallalor.core.CoreConfig;
import com.dallalor.core.data.TimeInfo;
import com.dallalor.core.data.YMDInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 时间处理工具类
 */
public class TimeUtil {

    /**
     * Lazily created GMT+8 calendar handed to every caller of getCalendar;
     * getFirstSecondInDay(long) clears and resets it, so anything a caller set on it is
     * overwritten by the next such call.
     */
    private static Calendar sCalendar;
    /**
     * Each formatter below stays null until its method first runs, is then set to GMT+8 and reused
     * by that method on every later call.
     */
    private static SimpleDateFormat yMdFormat;// 格式:2015-01-11
    private static SimpleDateFormat yMFormat;// 格式:2015-01
    private static SimpleDateFormat yMdHmsFormat;// 格式:yyyy-MM-dd HH:mm:ss
    private static SimpleDateFormat yMdHmFormat;// 格式:yyyy-MM-dd HH:mm
    private static SimpleDateFormat HmFromat;// 格式 HH:mm
    private static SimpleDateFormat MdFormat;// 格式 MM-dd
    private static SimpleDateFormat MdHmFormat;// 格式 MM-dd HH:mm
    private static SimpleDateFormat HmsFormat;// 格式 HH:mm:ss

    /**
     * Millisecond units used by getTimeInfo to split a duration; MONTH is a flat 30 days and YEAR
     * is 12 such months, 360 days, not calendar lengths.
     */
    private static final long SECOND =  1000;
    private static final long MINUTE = 60 *  SECOND;
    public static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final long MONTH = 30 * DAY;
    private static final long YEAR = 12 * MONTH;

    /**获取东8区日历*/
    public static Calendar getEast8Calendar() {
        // Unlike getCalendar, this builds a new instance on each call, so the caller can change it
        // without affecting anyone else.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return calendar;
    }

    public static Calendar getCalendar() {
        // The calendar is created on the first call only; later calls return the same object, with
        // whatever fields the previous user left set.
        if (sCalendar == null) {
            sCalendar = Calendar.getInstance();
            sCalendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        }
        return sCalendar;
    }

    public static long getFirstSecondInDay(long time) {
        // Goes through the shared GMT+8 calendar, so the day boundary is midnight in GMT+8
        // whatever the device zone is.
        return getFirstSecondInDay(getCalendar(),time);
    }

    public static long getFirstSecondInDay(Calendar calendar, long time) {
        calendar.clear();
        calendar.setTimeInMillis(time);
        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH);
        int d = calendar.get(Calendar.DAY_OF_MONTH);
        // The second clear zeroes milliseconds and all other fields, so set(y,m,d,0,0,0) gives
        // exact midnight in the calendar's zone; with the GMT+8 calendar, 2015-01-11 18:30:45.123
        // becomes 2015-01-11 00:00:00.000.
        calendar.clear();
        calendar.set(y,m,d,0,0,0);
        return calendar.getTimeInMillis();
    }

    public static long getServerTime() {
        // Shifts the local clock by CoreConfig.deltaTime: a delta of 5000 returns a time 5 seconds
        // earlier than System.currentTimeMillis().
        return System.currentTimeMillis() - CoreConfig.deltaTime;
    }


    public static String getyMForamtStr(long timeMillis) {
        Date d = new Date(timeMillis);
        // Output is the GMT+8 year and month, so an instant late on the last day of a month in UTC
        // can already show the next month.
        if (yMFormat == null) {
            yMFormat = new SimpleDateFormat("yyyy-MM");
            yMFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        }
        return yMFormat.format(d);
    }

    /**格式化日期 2015-01-01*/
    public static String getyMdForamtStr(long timeMillis) {
        Date d = new Date(timeMillis);
        // getTimeFromyMd parses with this same instance, so formatting and parsing agree on GMT+8
        // days.
        if (yMdFormat == null) {
            yMdFormat = new SimpleDateFormat("yyyy-MM-dd");
            yMdFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        }
        return yMdFormat.format(d);
    }

    /**
     * 格式化 yyyy-MM-dd HH:mm:ss
     */
    public static String getyMdHmsFormatStr(long timeMillis) {
        Date d = new Date(timeMillis);
        if (yMdHmsFormat == null) {
            yMdHmsFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            yMdHmsFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        }
        return yMdHmsFormat.format(d);
    }

    /**
     * 获取格式化日期 2015-01-11 18:30
     */
    public static String getyMdHmFormatStr(long timeMillis) {
        Date d = new Date(timeMillis);
        if (yMdHmFormat == null) {
            yMdHmFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            yMdHmFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        }
        return yMdHmFormat.format(d);
    }

    public static String getHmFormatStr(long timeMillis) {
        Date d = new Date(timeMillis);
        if (HmFromat == null) {
            HmFromat = new SimpleDateFormat("HH:mm");
            HmFromat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        }
        return HmFromat.format(d);
    }

    public static String getMdFormatStr(long timeMillis) {
        Date d = new Date(timeMillis);
        if (MdFormat == null) {
            MdFormat = new SimpleDateFormat("MM-dd");
            MdFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        }
        return MdFormat.format(d);
    }

    public static String getMdHmFormatStr(long timeMillis) {
        Date d = new Date(timeMillis);
        if (MdHmFormat == null) {
            MdHmFormat = new SimpleDateFormat("MM-dd HH:mm");
            MdHmFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        }
        return MdHmFormat.format(d);
    }

    /**
     * 获取格式化时间 HH:mm:ss
     */
    public static String getHmsFormat(long timeMillis) {
        Date d = new Date(timeMillis);
        if (HmsFormat == null) {
            HmsFormat = new SimpleDateFormat("HH:mm:ss");
            HmsFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        }
        return HmsFormat.format(d);
    }

    /**
     * 获取当前时间是否在今天之前的serveralDay天之内
     */
    public static boolean isInServeralDay(
            final Date date, int serveralDay) {
        // The sign of serveralDay is ignored: -3 and 3 both look three days back.
        int realServeralDay;
        if (serveralDay < 0) {
            realServeralDay = serveralDay * -1;
        } else {
            realServeralDay = serveralDay;
        }
        // 今天
        Calendar todayCal = Calendar.getInstance();
        // Both calendars use the device's default zone, not GMT+8, so days are compared as the
        // device sees them.
        todayCal.setTime(new Date(System.currentTimeMillis()));
        final int todayYear = todayCal.get(Calendar.YEAR);
        final int todayMonth = todayCal.get(Calendar.MONTH);
        final int todayDay = todayCal.get(Calendar.DAY_OF_MONTH);
        Calendar serviceTime = Calendar.getInstance();
        serviceTime.setTime(date);
        final int serviceYear = serviceTime.get(Calendar.YEAR);
        final int serviceMonth = serviceTime.get(Calendar.MONTH);
        final int serviceDay = serviceTime.get(Calendar.DAY_OF_MONTH);

        // A date on the same calendar day as today is always inside the window, even when
        // serveralDay is 0.
        if (todayYear == serviceYear && todayMonth == serviceMonth
                && todayDay == serviceDay) {
            return true;
        }

        // Both times are moved to midnight of their day so that whole days are compared; e.g.
        // today the 10th, date the 8th, serveralDay 3 gives a cutoff of the 7th, which is not
        // after the 8th, so true; with serveralDay 1 the cutoff is the 9th, so false.
        todayCal.set(todayYear, todayMonth, todayDay, 0, 0, 0);
        long daybegantime = todayCal.getTimeInMillis();
        serviceTime.set(serviceYear, serviceMonth, serviceDay, 0, 0, 0);
        long serverlbegantime = serviceTime.getTimeInMillis();
        // Only dates on an earlier day than today are checked further; a date on a later day falls
        // through to false.
        if (serverlbegantime < daybegantime) {
            // 说明今天 在 服务时间之后
            todayCal.add(Calendar.DATE, -realServeralDay);
            final int newTodayYear = todayCal.get(Calendar.YEAR);
            final int newTodayMonth = todayCal.get(Calendar.MONTH);
            final int newTodayDay = todayCal.get(Calendar.DAY_OF_MONTH);
            // A date landing exactly on the cutoff day is accepted by its fields before the
            // millisecond comparison runs.
            if (newTodayYear == serviceYear && newTodayMonth == serviceMonth
                    && newTodayDay == serviceDay) {
                return true;
            }
            long newDayBeganTime = todayCal.getTimeInMillis();
            if (newDayBeganTime <= serverlbegantime) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInServeralDay(
            final long timeMillis, int serveralDay) {
        return isInServeralDay(new Date(timeMillis),serveralDay);
    }

    /**格式化照片时间*/
    public static String formatPhotoDate(String path) {
        // Uses the file's last-modified time as a GMT+8 day; a path that does not exist yields the
        // fixed epoch-day string instead of null.
        File file = new File(path);
        if (file.exists()) {
            return getyMdForamtStr(file.lastModified());
        } else {
            return "1970-01-01";
        }
    }

    /**返回当月的天数*/
    public static int getMonthOfDay(int year,int month) {
        // Month is 1-based here (1 = January) and any value outside 1-12 returns 0; February
        // follows the Gregorian rule, so 2000 gives 29, 1900 gives 28 and 2024 gives 29.
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            case 2:
                boolean isLeapYear = year % 4 == 0 && year % 100 != 0 ||
                        year % 400 == 0;
                return isLeapYear ? 29 : 28;
            default:
                return 0;
        }
    }

    public static long addMonth(long time,int month) {
        // Calendar.add clamps to the last day of the target month, so January 31 plus one month
        // gives February 28 or 29; a negative count steps back. The device default zone applies.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.add(Calendar.MONTH,month);
        return calendar.getTimeInMillis();
    }
    
    //将 yyyy-MM-dd 转为 long
    public static long getTimeFromyMd(String yMd) {
        // Creates the shared yyyy-MM-dd formatter here too, because this method may run before
        // getyMdForamtStr has built it.
        if (yMdFormat == null) {
            yMdFormat = new SimpleDateFormat("yyyy-MM-dd");
            yMdFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        }
        try {
            return yMdFormat.parse(yMd).getTime();
        } catch (final Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 日期转时间戳
     * @param date 字符串日期
     */
    public static long date2TimeStamp(final String date) {
        // The default pattern is read as a GMT+8 local time.
        return date2TimeStamp(date, "yyyy-MM-dd HH:mm:ss");
    }

    /**格式转时间戳*/
    public static long date2TimeStamp(final String date, final String format) {
        if (!StringUtil.isEmpty(date)) {
            try {
                // A new formatter on each call allows any pattern; an invalid pattern throws
                // IllegalArgumentException, which the catch turns into 0 just like a parse
                // failure.
                SimpleDateFormat sdf = new SimpleDateFormat(
                        format);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                return sdf.parse(date).getTime();
            } catch (final Exception e) {
                e.printStackTrace();
                return 0;
            }
        } else {
            return 0;
        }
    }

    public static int getYear(long time) {
        // Reads the year in the device default zone, not GMT+8, so near midnight on New Year it
        // can differ from the formatted strings above.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.YEAR);
    }

    /**返回1-12的月份*/
    public static int getMonth(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Calendar.MONTH is 0-based, hence the +1.
        return calendar.get(Calendar.MONTH) + 1;
    }

    public static long addDay(long time,int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Adding days rolls over month and year ends: December 31 plus 1 gives January 1 of the
        // next year.
        calendar.add(Calendar.DAY_OF_MONTH,day);
        return calendar.getTimeInMillis();
    }

    public static String getWeekOfDate(long time) {
        String[] weekDays = {"星期日","星期一","星期二","星期三","星期四","星期五",
                "星期六"};
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes the array
        // from Sunday; the guard clamps anything below to Sunday.
        int w = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }
        return weekDays[w];
    }

    public static int getDaysOfMonth(int y,int m) {
        Calendar calendar = Calendar.getInstance();
        // Day 0 of a 0-based month rolls back to the last day of the month before it, so m acts as
        // 1-based: getDaysOfMonth(2024, 2) sets March 0, which is February 29, and returns 29.
        calendar.set(y,m,0);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static TimeInfo getTimeInfo(long timeOut) {
        TimeInfo timeInfo = new TimeInfo();
        // Zero or negative durations return the TimeInfo with its fields as constructed.
        if (timeOut > 0) {
            // Example: 90061000 ms gives 1 day, remainder 3661000 gives 1 hour, 61000 gives 1
            // minute and 1000 gives 1 second; days are not capped, so 40 days stay 40.
            int day = (int) (timeOut / DAY);
            // 计算差多少小时
            int hour = (int) (timeOut % DAY / HOUR);
            // 计算差多少分钟
            int min = (int) (timeOut % HOUR / MINUTE);
            // 计算差多少秒
            int sec = (int) (timeOut % MINUTE / SECOND);

            timeInfo.day = day;
            timeInfo.hour = hour;
            timeInfo.minutes = min;
            timeInfo.seconds = sec;
        }
        return timeInfo;
    }

    /***
     * 时间戳转年月日信息 YMDInfo
     * @param time 时间戳
     */
    public static YMDInfo getYMDInfo(long time) {
        // Formats in GMT+8 first, so the parts are the GMT+8 calendar date of the instant.
        return getYMDInfo(TimeUtil.getyMdForamtStr(time));
    }

    public static YMDInfo getYMDInfo(String yMd) {
        YMDInfo ymdInfo = new YMDInfo();
        if (!StringUtil.isEmpty(yMd)) {
            try {
                // All three parts are parsed before any field is assigned, so a string with fewer
                // than three parts or a non-number leaves every field as constructed instead of
                // half filled.
                String[] array = yMd.split("-");
                int year = Integer.parseInt(array[0]);
                int month = Integer.parseInt(array[1]);
                int day = Integer.parseInt(array[2]);
                ymdInfo.year = year;
                ymdInfo.month = month;
                ymdInfo.day = day;
            } catch (Exception e) {

            }
        }
        return ymdInfo;
    }

    public static boolean isEmptyDate(String date) {
        // The all-zero datetime string counts the same as an empty value.
        return StringUtil.isEmpty(date) || "0000-00-00 00:00:00".equals(date);
    }
}
