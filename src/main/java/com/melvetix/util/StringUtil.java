package com.melvetix.util;

import java.util.regex.Pattern;

public class StringUtil {

    /**
     * Mainland mobile number: 11 digits starting with 1 and a second digit from 3 to 9.
     */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * True for null and "" only: no trimming, and "null" is not empty. UrlUtil decides with this
     * which values join the sign.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isMobile(String s) {
        return s != null && MOBILE_PATTERN.matcher(s).matches();
    }
}
