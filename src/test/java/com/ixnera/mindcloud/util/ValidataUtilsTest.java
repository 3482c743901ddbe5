/*
 * Runs each ValidataUtils predicate over lists of values through check, naming the failing value.
 * The values probe mobile prefixes and lengths, resident ID dates, area codes and check digits,
 * and the shapes of travel permits, permanent residence numbers and passports.
 */
package com.ixnera.mindcloud.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The registration checks: mainland mobile and the five document types of RegisterActivity. */
public class ValidataUtilsTest {

    /**
     * Lets each predicate be passed to check as a method reference.
     */
    private interface Rule {
        boolean test(String value);
    }

    /**
     * Every value must give expected; the value is the assertion message.
     */
    private static void check(Rule rule, boolean expected, String... values) {
        for (String value : values) {
            assertEquals(value, expected, rule.test(value));
        }
    }

    @Test
    public void mainlandMobileNumbers() {
        check(ValidataUtils::isMobileNo, true, "13800138000", "19912345678", "16600000000", "14500000000");
        // Rejected: second digit 2 or 0, first digit 2, 10 or 12 digits, a letter, a country
        // prefix, a leading space and empty.
        check(ValidataUtils::isMobileNo, false, "12800138000", "10800138000", "23800138000", "1380013800",
                "138001380001", "1380013800a", "+8613800138000", " 13800138000", "");
    }

    @Test
    public void residentIdNumbersWithBirthDateAndCheckDigit() {
        // The check digit X is accepted in either case; the last value is 29 February of a leap
        // year.
        check(ValidataUtils::isIDCard, true, "330106199003071236", "11010519491231002X", "11010519491231002x",
                "330106200002291232");
        check(ValidataUtils::isIDCard, false,
                "330106199003071237",   // wrong check digit
                "11010519491231002Y", "110105194912310021",
                "330106199002301239",   // 30 February, with its check digit
                "330106190002291236",   // 1900 was no leap year
                "330106190013011236",   // month 13
                "330106179901011237",   // 18th century
                "030106199003071235",   // no area code starts with 0
                "33010619900307123", "3301061990030712366", "33010619900307123A6", "");
    }

    @Test
    public void travelPermitsPermanentResidenceAndPassports() {
        // H or M in either case followed by 8 or 10 digits passes; 7 or 9 digits, another letter
        // or no letter fails.
        check(ValidataUtils::isHKMacao, true, "H12345678", "M12345678", "h12345678", "H1234567890");
        check(ValidataUtils::isHKMacao, false, "X12345678", "H1234567", "H123456789", "12345678", "HM2345678");
        check(ValidataUtils::isTaiwan, true, "12345678", "1234567890");
        check(ValidataUtils::isTaiwan, false, "1234567", "123456789", "T12345678", "1234567a");
        // Three letters in either case and 12 digits pass; two letters, 11 or 13 digits fail.
        check(ValidataUtils::isPermanent, true, "USA110000000001", "chn123456789012");
        check(ValidataUtils::isPermanent, false, "US1100000000001", "USA11000000000", "USA1100000000012", "US4110000000001");
        // Passports pass at 5 to 17 letters or digits; 4 or 18 characters, a hyphen, a space or
        // empty fail.
        check(ValidataUtils::isPassport, true, "E12345678", "G1234567", "12345", "AB1234567890CDEFG");
        check(ValidataUtils::isPassport, false, "E123", "E1234567-", "E 1234567", "AB1234567890CDEFGH", "");
    }
}
