/*
 * Each public method tests one whole string against a precompiled pattern with matches(), so
 * nothing may come before or after the number. isIDCard is the only method that goes further:
 * after the pattern it checks that the birth date is a real calendar date and that the last
 * character equals the weighted check code. The other card checks look at format only.
 */
package com.ixnera.mindcloud.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

/**
 * 注册信息校验：手机号，以及 RegisterActivity 的五种证件号码
 * （居民身份证、港澳居民来往内地通行证、台湾居民来往大陆通行证、外国人永久居留身份证、护照）
 */
public class ValidataUtils {

    /** 大陆手机号：1开头，第二位3-9，共11位 */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** 居民身份证：6位地区码，8位出生日期，3位顺序码，1位校验码（0-9或X） */
    private static final Pattern ID_CARD = Pattern.compile("^[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[0-9Xx]$");

    /** 校验码计算用的前17位加权因子 */
    private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /** 加权和模11为0..10时对应的校验码 */
    private static final char[] ID_CARD_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /** 港澳居民来往内地通行证：H（香港）或M（澳门）加8位或10位数字 */
    private static final Pattern HK_MACAO = Pattern.compile("^[HMhm]\\d{8}(\\d{2})?$");

    /** 台湾居民来往大陆通行证：8位数字（旧证10位） */
    private static final Pattern TAIWAN = Pattern.compile("^\\d{8}(\\d{2})?$");

    /** 外国人永久居留身份证：3位国籍字母代码加12位数字 */
    private static final Pattern PERMANENT = Pattern.compile("^[A-Za-z]{3}\\d{12}$");

    /** 护照：5到17位字母或数字 */
    private static final Pattern PASSPORT = Pattern.compile("^[A-Za-z0-9]{5,17}$");

    /**
     * Second digit 3 to 9 and exactly 11 digits, so a 10 or 12 digit string or one starting 12 is
     * refused.
     */
    public static boolean isMobileNo(String mobile) {
        return MOBILE.matcher(mobile).matches();
    }

    /**
     * 18位居民身份证号：格式、出生日期是真实日期、末位校验码正确
     */
    public static boolean isIDCard(String idCard) {
        // The pattern fixes the length at 18 and makes the first 17 characters digits, so the
        // substring and digit arithmetic below cannot go out of range.
        if (!ID_CARD.matcher(idCard).matches()) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // The pattern allows day 31 in any month, so a strict parse is needed: with leniency on,
        // February 30 would roll over into March instead of throwing.
        format.setLenient(false);
        try {
            format.parse(idCard.substring(6, 14));
        } catch (ParseException e) {
            return false;
        }
        // Weighted sum of the first 17 digits; for example a sum of 167 gives 167 % 11 = 2, so the
        // last character must be X.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
        }
        // Upper-casing lets a lower-case x pass as X.
        return Character.toUpperCase(idCard.charAt(17)) == ID_CARD_CHECK_CODES[sum % 11];
    }

    /**
     * 9 or 11 characters in all; the leading letter may be either case.
     */
    public static boolean isHKMacao(String card) {
        return HK_MACAO.matcher(card).matches();
    }

    public static boolean isTaiwan(String card) {
        return TAIWAN.matcher(card).matches();
    }

    public static boolean isPermanent(String card) {
        return PERMANENT.matcher(card).matches();
    }

    public static boolean isPassport(String card) {
        return PASSPORT.matcher(card).matches();
    }
}
