/*
 * String and date helpers: a blank check, UTF-8 decoding of response bytes, and formatting and
 * subtracting times in one fixed pattern. Each date call creates its own SimpleDateFormat, because
 * that class is not thread-safe.
 */
package com.ixnera.mindcloud.util;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 字符串操作工具包
 */
public class StringUtils {

    /**
     * getDateString output and calDateDifferent input share this pattern, so strings from one can
     * be passed to the other.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * 判断给定字符串是否空白串。空白串是指由空格、制表符、回车符、换行符组成的字符串；
     * 输入为null或空串时返回true
     */
    public static boolean isEmpty(String input) {
        if (input == null || "".equals(input))
            return true;

        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // Only these four characters count as blank, so a string made only of full-width
            // spaces is not empty.
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                return false;
            }
        }
        return true;
    }

    /**
     * 把HTTP响应的字节按UTF-8转成字符串；null（没有响应体）给出空串
     */
    public static String byte2String(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(bytes);
        }
    }

    /**
     * 日期转成 "yyyy-MM-dd HH:mm:ss"（本地时区）
     */
    public static String getDateString(Date date) {
        return new SimpleDateFormat(DATE_FORMAT).format(date);
    }

    /**
     * 两个 "yyyy-MM-dd HH:mm:ss" 时间之差：endDate 减 startDate，单位毫秒
     * （startDate 早于 endDate 时为正）。无法解析时返回0
     */
    public static long calDateDifferent(String startDate, String endDate) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        try {
            // Two times 1 minute 30 seconds apart give 90000, or -90000 in reverse order. Both are
            // parsed in the local time zone, so a daylight-saving change between them shifts the
            // result by an hour.
            return format.parse(endDate).getTime() - format.parse(startDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // Zero also means equal times, so callers cannot tell a parse failure from no
            // difference.
            return 0;
        }
    }
}
