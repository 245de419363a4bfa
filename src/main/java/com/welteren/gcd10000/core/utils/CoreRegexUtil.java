/*
 * Matches whole strings against regular expressions, compiling the pattern on every call.
 */
package com.welteren.gcd10000.core.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CoreRegexUtil {
    /**
     * Accepts one or more word or printable ASCII characters other than space, so empty SSIDs and
     * SSIDs with spaces fail.
     */
    public static final String REGEX_WIFI_SSID = "^[\\w\\x21-\\x7e]+$";

    /**是否匹配*/
    public static boolean matches(String regex, String text) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);
        return matcher.matches();
    }

    /** 验证WIFI的SSID信息是否合法 */
    public static boolean isStandardWifi(String ssid) {
        return matches(REGEX_WIFI_SSID, ssid);
    }
}
