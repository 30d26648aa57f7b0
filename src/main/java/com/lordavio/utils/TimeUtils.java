/*
 * Formats and parses dates through one shared static SimpleDateFormat, so each method applies its
 * own pattern before formatting or parsing. getShowTimeString turns a past moment into a relative
 * label, or into a clock or date label for older times.
 */
package com.lordavio.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    private static final String DEFAULT_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String FULL_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";
    // 1 天（24小时）的毫秒数
    public static long ONEDAYMILLIS = 1000 * 60 * 60 * 24;

    /**
     * Shared by every method here; its pattern is whatever the last call applied, which is why
     * each call re-applies one.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat();

    public static Date getNow() {
        return Calendar.getInstance().getTime();
    }

    public static String getNowString() {
        Date now = Calendar.getInstance().getTime();
        dateFormat.applyPattern(DEFAULT_DATE_PATTERN);
        return dateFormat.format(now);
    }

    /**
     * 通过字符串格式与日期字符串获取日期对象
     *
     * @param datePattern 日期格式（对象）
     * @param dateStr     日期字符串
     * @return 日期对象
     */
    public static Date getDateByString(String datePattern, String dateStr) {
        Date date = null;
        dateFormat.applyPattern(datePattern);
        // Null or empty input skips parsing, and a parse failure is swallowed, so null is returned
        // in all three cases.
        if ((dateStr != null) && (!"".equals(dateStr))) {
            try {
                date = dateFormat.parse(dateStr);
            } catch (ParseException e) {
            }
        }
        return date;
    }

    public static String getShowTimeString(Date date) {
        long now = System.currentTimeMillis();
        Date nowDate = new Date(now);
        long delta = now - date.getTime();
        // Start of today: subtracts the hours, minutes and seconds elapsed since midnight; the
        // leftover milliseconds stay, so it lands less than a second after midnight.
        long todayStart = now - (nowDate.getHours() * 3600 + nowDate.getMinutes()
                * 60 + nowDate.getSeconds())
                * 1000;
        long yesterdayStart = todayStart - ONEDAYMILLIS;
        // A future date gives a negative delta and also lands here.
        if (delta < 1000 * 60) {
            return "刚刚";
        } else if (delta < 1000 * 60 * 60) {
            return delta / 60000L + "分钟前";
        } else if (delta < 1000 * 60 * 60 * 3) {
            // Integer division truncates: 2.5 hours (9,000,000 ms) shows as 2小时前.
            return delta / (60 * 60000L) + "小时前";
        } else if (date.getTime() > todayStart) {
            return "今天 " + getSimpleDateFormat("HH:mm", date);
        } else if (date.getTime() > yesterdayStart) {
            return "昨天 " + getSimpleDateFormat("HH:mm", date);
        } else {
            return getSimpleDateFormat("yyyy-MM-dd HH:mm", date);
        }
    }

    public static String getSimpleDateFormat(String pattern,
                                             Date date) {
        dateFormat.applyPattern(pattern);
        return dateFormat.format(date);
    }

}
