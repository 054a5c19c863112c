package com.cmstopcloud.librarys.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * String checks and splitting.
 */
public class StringUtils {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * True for null and for the empty string.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * True for an 11-digit mainland mobile number: 1, then 3-9, then nine digits.
     */
    public static boolean isMobileNO(String number) {
        return number != null && MOBILE.matcher(number.trim()).matches();
    }

    /**
     * Cuts text into pieces of at most length characters, in order; null or empty text gives an
     * empty list.
     */
    public static List<String> splitStringToList(String text, int length) {
        List<String> pieces = new ArrayList<String>();
        if (isEmpty(text) || length <= 0) {
            return pieces;
        }
        for (int start = 0; start < text.length(); start += length) {
            pieces.add(text.substring(start, Math.min(text.length(), start + length)));
        }
        return pieces;
    }
}
