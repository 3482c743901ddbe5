/*
 * Chooses one of three formats for a call-record time by comparing it with the current moment in
 * the default time zone.
 */
package com.ixnera.mindcloud.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 通话记录的时间显示
 */
public class DateFormatUtils {

    /**
     * 今天的只显示时间（按系统的12/24小时设置），今年的显示 "MM-dd HH:mm"，更早的显示 "yyyy-MM-dd HH:mm"
     */
    public static String timestampToHumanDate(Calendar cal, Context context) {
        Calendar now = Calendar.getInstance();
        if (now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
            // The year is checked first because DAY_OF_YEAR alone would match the same date in
            // other years; 1 January of any year gives day 1.
            if (now.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
                return DateFormat.getTimeFormat(context).format(cal.getTime());
            }
            // For another day in the same year, 3 July 14:05 gives "07-03 14:05", always in
            // 24-hour form, unlike the today branch.
            return new SimpleDateFormat("MM-dd HH:mm").format(cal.getTime());
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(cal.getTime());
    }
}
