/*
 * Validates an ID number by its length after trimming and upper-casing it, so a lower-case x is
 * accepted. An 18-character number must be 17 digits plus a digit or X. It must also have a real
 * birth date at positions 6 to 13 and end with the check character computed from its first 17
 * digits. A 15-digit number has only its six-digit date checked, read with "19" in front.
 */
package com.dallalor.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks a mainland Chinese resident identity card number: 18 characters (17 digits and a check
 * character, ISO 7064 MOD 11-2) or the old 15 digits, with a real birth date that is not in the
 * future.
 */
public class IdcardValidator {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean isValid(String idcard) {
        if (idcard == null) {
            return false;
        }
        String id = idcard.trim().toUpperCase(Locale.ROOT);
        if (id.length() == 18) {
            // The regex runs before checkCode, so the charAt arithmetic only ever sees digits in
            // the first 17 positions.
            return id.matches("\\d{17}[\\dX]") && isDate(id.substring(6, 14))
                    && id.charAt(17) == checkCode(id);
        }
        if (id.length() == 15) {
            return id.matches("\\d{15}") && isDate("19" + id.substring(6, 12));
        }
        return false;
    }

    private static char checkCode(String id) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // The weighted sum modulo 11 picks the expected character; for example, a sum of 167 gives
        // 167 % 11 = 2, and CHECK_CODES[2] is 'X'.
        return CHECK_CODES[sum % 11];
    }

    private static boolean isDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        // Strict parsing rejects a date such as 19990230 instead of rolling it over into March.
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            // Birth dates after the current moment or before the year 1900 fail.
            return date != null && !date.after(new Date()) && Integer.parseInt(yyyyMMdd.substring(0, 4)) >= 1900;
        } catch (ParseException e) {
            return false;
        }
    }
}
