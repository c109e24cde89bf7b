package com.dallavan.kayou.utils;

/**
 * Masks card numbers, phone numbers and names for display, keeping a few leading and trailing
 * characters: (6, 4) for cards, (3, 4) for phones, (1, 0) for names.
 */
public class HideNumberUtil {

    private HideNumberUtil() {
    }

    /**
     * @param front how many leading characters stay visible
     * @param end   how many trailing characters stay visible
     * @param s     the text; null gives ""
     */
    public static String hideCardNo(int front, int end, String s) {
        if (s == null) {
            return "";
        }
        int len = s.length();
        if (front + end >= len) {
            return s;
        }
        StringBuilder sb = new StringBuilder(len);
        sb.append(s, 0, front);
        for (int i = front; i < len - end; i++) {
            sb.append('*');
        }
        sb.append(s, len - end, len);
        return sb.toString();
    }
}
