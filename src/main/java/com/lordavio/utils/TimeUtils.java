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
     * This one formatter is shared by every method, so each method re-applies its own pattern
     * before formatting or parsing.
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
        // Null or empty input returns null, and so does unparsable text.
        if ((dateStr != null) && (!"".equals(dateStr))) {
            try {
                date = dateFormat.parse(dateStr);
            } catch (ParseException localParseException) {
            }
        }
        return date;
    }

    public static String getShowTimeString(Date paramDate) {
        long now = System.currentTimeMillis();
        Date localDate = new Date(now);
        long delta = now - paramDate.getTime();
        // l2 is the start of today in local time: now minus the time elapsed since midnight. At
        // 10:30:00 that is now minus 37,800,000 ms; l3 is one day earlier.
        long l2 = now - (localDate.getHours() * 3600 + localDate.getMinutes()
                * 60 + localDate.getSeconds())
                * 1000;
        long l3 = l2 - ONEDAYMILLIS;
        // Under 1 minute gives "刚刚", under 1 hour gives minutes, under 3 hours gives whole hours
        // (150 minutes gives "2小时前"); older times fall back to today, yesterday or a full date.
        if (delta < 1000 * 60) {
            return "刚刚";
        } else if (delta < 1000 * 60 * 60) {
            return delta / 60000L + "分钟前";
        } else if (delta < 1000 * 60 * 60 * 3) {
            return delta / (60 * 60000L) + "小时前";
        } else if (paramDate.getTime() > l2) {
            return "今天 " + getSimpleDateFormat("HH:mm", paramDate);
        } else if (paramDate.getTime() > l3) {
            return "昨天 " + getSimpleDateFormat("HH:mm", paramDate);
        } else {
            return getSimpleDateFormat("yyyy-MM-dd HH:mm", paramDate);
        }
    }

    public static String getSimpleDateFormat(String paramString,
                                             Date paramDate) {
        dateFormat.applyPattern(paramString);
        return dateFormat.format(paramDate);
    }

}
