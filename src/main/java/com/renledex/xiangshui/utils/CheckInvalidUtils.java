/*
 * Validates account input with two fixed regular expressions. Each check returns false for null
 * instead of throwing.
 */
package com.renledex.xiangshui.utils;

import java.util.regex.Pattern;

/**
 * Input checks of accounts.
 */
public class CheckInvalidUtils {
    /** mainland mobile number, optionally written with the "+86 " prefix the login adds */
    private static final Pattern PHONE = Pattern.compile("^(\\+86 )?1[3-9]\\d{9}$");
    /** 6 to 16 visible characters */
    private static final Pattern PASSWORD = Pattern.compile("^\\S{6,16}$");

    public static boolean checkPhoneNumber(String phone) {
        // Surrounding spaces are trimmed first, so a number typed with a trailing space still
        // passes. Any other space, except the one after "+86", makes it fail.
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    public static boolean checkPassword(String password) {
        // Unlike the phone check, nothing is trimmed here, so whitespace anywhere, even at the
        // ends, makes the password fail.
        return password != null && PASSWORD.matcher(password).matches();
    }
}
