package com.dallalor.core.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Utils {

    /**
     * MD5 of the UTF-8 text as 32 lower-case hex digits ("" for null).
     */
    public static String getMD5(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True when the text holds an emoji face or another pictographic symbol (characters outside
     * the basic plane, or symbols of the "other symbol" class such as ☺); then the toast, when
     * given, tells the user.
     */
    public static boolean checkInvalidFace(String text, String toast) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            if (Character.isSupplementaryCodePoint(cp) || Character.getType(cp) == Character.OTHER_SYMBOL) {
                if (toast != null && !toast.isEmpty()) {
                    ToastUtil.showToastShort(toast);
                }
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }
}
