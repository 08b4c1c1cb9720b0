/*
 * Turns millisecond timestamps into short Chinese time labels, using the default time zone and
 * locale through Calendar and SimpleDateFormat. formatRelativeTime compares the target with the
 * current time and picks one of several label shapes. The formatting itself is left to formatTime,
 * formatWithPattern or formatWithYearPattern, and WEEKDAY_NAMES supplies the weekday labels. Each
 * formatter is created inside its call, and nothing changes between calls.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间通用工具类
 * 提供各种时间格式化方法
 */
public class TimeFormatter {
    
    
    /**
     * 格式化时间
     *
     * @param timestamp 时间戳（毫秒）
     * @return 格式化后的时间字符串
     */
    public static String formatTime(long timestamp) {
        Date date = new Date(timestamp);
        // Hours are 24-hour and zero-padded, so 9:05 in the evening prints as 21:05.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(date);
    }
    
    /**
     * 相对时间格式化
     * 规则：
     * 1. 今天只显示时间，昨天显示 "昨天 时间"
     * 2. 同月内 2~6 天前且在同一周（周日除外）显示星期几和时间
     * 3. 其余同年的时间显示月日、时间段（凌晨、早上、中午、下午、晚上）和时间
     * 4. 不是当前年份时再加上年份
     *
     * @param timestamp 目标时间戳（毫秒）
     * @return 相对时间字符串（如 "14:30"、"昨天 14:30"、"周一 14:30"、"10月15日 下午14:30"、"2024年10月15日 下午14:30"）
     */
    public static String formatRelativeTime(long timestamp) {
        Calendar now = Calendar.getInstance();
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(timestamp);
        
        // 判断是否为当前年份
        boolean isSameYear = now.get(Calendar.YEAR) == target.get(Calendar.YEAR);
        
        // 确定时间段描述词
        String dayPeriod = "";
        // HOUR_OF_DAY always lies in 0 to 23, so exactly one branch sets the period: 0-5, 6-11,
        // 12, 13-17 or 18-23.
        int hour = target.get(Calendar.HOUR_OF_DAY);
        if (hour >= 0 && hour < 6) {
            dayPeriod = "凌晨";
        } else if (hour >= 6 && hour < 12) {
            dayPeriod = "早上";
        } else if (hour == 12) {
            dayPeriod = "中午";
        } else if (hour > 12 && hour < 18) {
            dayPeriod = "下午";
        } else if (hour >= 18) {
            dayPeriod = "晚上";
        }
        
        // 格式化日期和时间（不带年份）
        String datePattern = "M月d日 " + dayPeriod + "HH:mm";
        // 格式化日期和时间（带年份）
        String datePatternWithYear = "yyyy年M月d日 " + dayPeriod + "HH:mm";
        
        // The period words contain no ASCII letters, so SimpleDateFormat copies them as literal
        // text inside the patterns built above.
        if (isSameYear) {
            // 同一年份
            // 检查是否是同一个月
            boolean isSameMonth = now.get(Calendar.MONTH) == target.get(Calendar.MONTH);
            
            if (isSameMonth) {
                // 同一个月，比较天数
                int dayDiff = now.get(Calendar.DAY_OF_MONTH) - target.get(Calendar.DAY_OF_MONTH);
                
                // dayDiff is a plain day-of-month difference within one month, so a future date in
                // this month gives a negative value and lands in default.
                switch (dayDiff) {
                    case 0: // 同一天
                        return formatTime(timestamp);
                    case 1: // 昨天
                        return "昨天 " + formatTime(timestamp);
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    // For targets 2 to 6 days back, the week check uses the default locale's first
                    // day of week. A Sunday target in the same week skips the inner return and
                    // falls through to the default date pattern.
                    case 6:
                        // 检查是否是同一周的时间
                        if (target.get(Calendar.WEEK_OF_YEAR) == now.get(Calendar.WEEK_OF_YEAR)) {
                            // 同一周，返回星期几
                            if (target.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                                // DAY_OF_WEEK counts from SUNDAY = 1, so Monday (2) maps to index
                                // 1, the Monday label.
                                int weekDay = target.get(Calendar.DAY_OF_WEEK) - 1;
                                return WEEKDAY_NAMES[weekDay] + " " + formatTime(timestamp);
                            }
                        }else {
                            // 前几天，显示日期和时间（不带年份）
                            return formatWithPattern(timestamp, datePattern);
                        }
                    default:
                        // 更久之前，显示日期和时间（不带年份）
                        return formatWithPattern(timestamp, datePattern);
                }
            } else {
                // 不同月份，显示日期和时间（不带年份）
                return formatWithPattern(timestamp, datePattern);
            }
        } else {
            // 不同年份，显示完整日期和时间（带年份）
            return formatWithYearPattern(timestamp, datePatternWithYear);
        }
    }
    
    /**
     * 星期几的中文名称
     */
    static String[] WEEKDAY_NAMES = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    
    /**
     * 格式化时间（自定义格式）
     *
     * @param timestamp 目标时间戳（毫秒）
     * @param pattern 格式模式，如 "M月d日 HH:mm"
     * @return 格式化后的时间字符串
     */
    public static String formatWithPattern(long timestamp, String pattern) {
        Date date = new Date(timestamp);
        // A new formatter per call means no SimpleDateFormat instance is shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }
    

    
    /**
     * 格式化时间（带完整年份）
     *
     * @param timestamp 目标时间戳（毫秒）
     * @param pattern 格式模式，如 "yyyy年M月d日 HH:mm"
     * @return 格式化后的时间字符串
     */
    public static String formatWithYearPattern(long timestamp, String pattern) {
        Date date = new Date(timestamp);
        // Formats exactly like formatWithPattern; the year appears only through the pattern the
        // caller passes.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }
}
