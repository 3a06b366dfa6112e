/*
 * Formats epoch milliseconds as year-month-day hours:minutes in the default time zone, creating a
 * new formatter on each call.
 */
package com.gartedor.free2017.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * 毫秒时间戳转为 yyyy-MM-dd HH:mm
     */
    public static String timeStamp2Time(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date(millis));
    }
}
