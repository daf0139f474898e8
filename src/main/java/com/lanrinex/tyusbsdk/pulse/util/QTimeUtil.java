/*
 * Converts between millisecond timestamps, Date, Calendar and fixed-pattern strings, all in the
 * device's default locale and time zone. Each method builds its own SimpleDateFormat or Calendar,
 * so no formatter state is shared between calls or threads. Parsers built on SimpleDateFormat
 * print the ParseException and return null, while the string splitters and strToHourMin assume a
 * fixed shape and throw on anything else. The current-time getters take a fresh clock reading per
 * call.
 */
package com.lanrinex.tyusbsdk.pulse.util;

import android.util.Log;

import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * 日期时间的解析工具类
 **/
public class QTimeUtil {

    /**
     * Computed in int and then widened; 86,400,000 stays well under Integer.MAX_VALUE, so there is
     * no overflow.
     */
    public final static long MS_PER_DAY = 1000 * 60 * 60 * 24;

    public final static long MS_PER_HOUR = 1000 * 60 * 60;

    public final static long MS_PER_MINUTE = 1000 * 60;

    public final static long MS_PER_SEC = 1000;

    /**
     * 获取指定时间当天零点的GregorianCalendar表示
     *
     * @param timeInMs
     */
    public static Calendar toCalendarNoHour(long timeInMs) {
        // Midnight is taken in the default time zone, so the result depends on the device zone; a
        // stamp at 15:42 local time becomes 00:00:00.000 of that same local day.
        Calendar c = new GregorianCalendar();
        c.setTimeInMillis(timeInMs);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * 不要时和分
     *
     * @param timeInMs
     */
    public static Date toDateNoHour(long timeInMs) {
        return new Date(toCalendarNoHour(timeInMs).getTimeInMillis());
    }

    /**
     * 将字符串转化为日期时间型
     *
     * @param timeStr
     */
    public static Date strToDatetime(String timeStr) {
        // DateFormat.parse(String) needs only a leading match, so a trailing ":59" after the
        // minutes is ignored; the format is also lenient, so out-of-range fields roll over instead
        // of failing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        try {
            return sdf.parse(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 将字符串转化为日期对象
     *
     * @param timeStr 仅包含日期部分
     */
    public static Date strToYMD(String timeStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = null;
        try {
            // On a parse failure date stays null, and that null is returned.
            date = sdf.parse(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 将字符串转化为日期对象（字符窜可以是：“2000-01-01 01:00”和”2000-01-01”
     *
     * @param timeStr
     */
    public static Date strToDate(String timeStr) {
        // Any colon means a date and time. No colon, no dot and at most 16 characters means a date
        // only. Anything else is cut to at most its first 16 characters. timeStr must be non-null.
        if (timeStr.contains(":")) {
            return strToDatetime(timeStr);
        } else if ((!timeStr.contains(".")) && (timeStr.length() <= 16)) {
            return strToYMD(timeStr);
        } else {
            // For example, a 19-character value with dots and no colon is cut to its first 16
            // characters and handed to strToDatetime, which returns null unless those match the
            // dashed pattern.
            timeStr = timeStr.substring(0, Math.min(16, timeStr.length()));
            return strToDatetime(timeStr);
        }
    }

    /**
     * 将字符串转化为时间对象（字符串中仅含：小时和时间）
     *
     * @param timeStr 小时:分，
     */
    public static Time strToHourMin(String timeStr) {
        // Only the first two tokens are read, so "08:30" and "08:30:15" both give 08:30:00; a
        // missing minute throws NoSuchElementException and non-digits throw NumberFormatException.
        StringTokenizer st = new StringTokenizer(timeStr, ":");
        int hour = Integer.parseInt(st.nextToken());
        int min = Integer.parseInt(st.nextToken());
        return new Time(hour, min, 0);
    }


    public static String toHourStr(long stamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return sdf.format(new Date(stamp));
    }

    public static String toHourStr(Date stamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return sdf.format(stamp);
    }

    /**
     * 将日期时间对象转换为:”yyyy-MM-dd HH:mm:ss”形式的时间字符串
     *
     * @param stamp
     */
    public static String toDatetimeStr(long stamp) {
        // Only the default-locale formatter's result is returned; the second formatter and both
        // format calls here only write warnings to the log on each call.
        Log.w("QTimeUtil", "stamp:" + stamp);
        SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Log.w("QTimeUtil", sdfs.format(new Date(stamp)));
        Log.w("QTimeUtil", sdf.format(new Date(stamp)));
        return sdfs.format(new Date(stamp));
    }

    /**
     * 将日期时间对象转换为“yyyy年MM月dd日 HH:mm:ss”
     * @param stamp
     */
    public static String toDatetimeStrYMD(long stamp){
        SimpleDateFormat sdfs = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.getDefault());
        return sdfs.format(new Date(stamp));
    }


    public static String toDatetimeStr() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date());
    }

    public static String toDatetimeStr1(long stamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return sdf.format(new Date(stamp));
    }

    public static String toDateTimeStr2(long stamp) {
        // Uses dashes instead of colons and has no spaces, so the result contains no colon.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HH-mm-ss", Locale.getDefault());
        return sdf.format(new Date(stamp));
    }

    /**
     *  不要时和分
     * @param stamp
     */
    public static String toYMDString(long stamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(new Date(stamp));
    }
    public static String toYMDString(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(date);
    }

    public static String toDatetimeStr(Date stamp) {
        return toDatetimeStr(stamp.getTime());
    }

    public static String toYMDString(String str) {
        // Parsing and reformatting normalizes the value: a single-digit month or day gets a
        // leading zero and anything after the date, such as a time, is dropped; unparsable input
        // returns null.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            Date d = df.parse(str);
            return df.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String toYMDHMSString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
        return sdf.format(new Date());
    }


    public static String toYMDHMString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());
        return sdf.format(new Date());
    }

    public static String toYMDHMS1String() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date());
    }

    /**
     * 将“yyyy-MM-dd HH:mm”形式的时间转为“yyyy年M月d日 HH:mm”
     *
     * @param datetimeStr
     */
    public static String toYMDHMString(String datetimeStr) {
        // The date part loses leading zeros while the time keeps them: month "03", day "07" and
        // time "09:05" become "3月7日 09:05" after the year.
        String date = toYMD(datetimeStr);
        String time = toHM(datetimeStr);
        return date + " " + time;
    }

    public static String toYMD(String string) {
        if (string.contains(" ")) {
            // Anything after the first space is dropped; the rest must have at least three
            // dash-separated parts, or indexing throws ArrayIndexOutOfBoundsException.
            string = string.split(" ")[0];
        }
        String[] split = string.split("-");
        String year = split[0];
        String month = split[1];
        // replace removes every "0" but only runs for a leading zero: "03" becomes "3" while "10"
        // is untouched; "00" would become empty.
        if (month.startsWith("0")) {
            month = month.replace("0", "");
        }
        String day = split[2];
        if (day.startsWith("0")) {
            day = day.replace("0", "");
        }
        return year + "年" + month + "月" + day + "日";
    }

    public static String toYMD() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Same digit stripping as toYMD(String), applied to today's date in the default zone.
        String string = sdf.format(new Date());
        if (string.contains(" ")) {
            string = string.split(" ")[0];
        }
        String[] split = string.split("-");
        String year = split[0];
        String month = split[1];
        if (month.startsWith("0")) {
            month = month.replace("0", "");
        }
        String day = split[2];
        if (day.startsWith("0")) {
            day = day.replace("0", "");
        }
        return year + "年" + month + "月" + day + "日";
    }

    /**
     * 获取当前时间得年月 格式yyyyMM
     */
    public static String toYMSplit() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM", Locale.getDefault());
        return sdf.format(new Date());
    }

    public static String toHM(String string) {
        if (string.contains(" ")) {
            // With a space the second field is taken; without one the whole string is used. Only
            // hour and minute are kept, so "01:00:59" gives "01:00".
            string = string.split(" ")[1];
        }
        String[] split = string.split(":");
        String hour = split[0];
        String minute = split[1];
        return hour + ":" + minute;
    }

    /**
     * Each of these getters reads the clock separately, so calling several in a row can straddle a
     * minute, hour or day boundary.
     */
    public static int intYear() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        return c.get(Calendar.YEAR);
    }

    public static int intMonth() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        // Calendar.MONTH counts from 0, so one is added to give 1 to 12.
        return c.get(Calendar.MONTH) + 1;
    }

    public static int intDay() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        return c.get(Calendar.DAY_OF_MONTH);
    }

    public static int intHour() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        return c.get(Calendar.HOUR_OF_DAY);
    }

    public static int intMin() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        return c.get(Calendar.MINUTE);
    }

    /**
     * 获取当前时区
     */
    public static String getTimeZone() {
        Date now = new Date();
        // 时区
        SimpleDateFormat zoneformat = new SimpleDateFormat("ZZZZ", Locale.getDefault());
        // Any "GMT" in the formatted zone text is replaced with "UTC"; the offset digits are kept.
        return zoneformat.format(now).replace("GMT", "UTC");
    }

}
