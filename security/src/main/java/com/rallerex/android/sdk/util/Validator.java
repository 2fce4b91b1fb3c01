/*
 * String presence checks and date formatting helpers.
 */
package com.rallerex.android.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Validator {

    // Flipped by RequestSigner.signRequest while Crypto.flag is set
    public static boolean flag;

    public static boolean isValid(String value) {
        // Unlike isEmpty, this rejects strings of only whitespace, so "  " is invalid here but not
        // empty there.
        return value != null && value.trim().length() > 0;
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static String formatDate(Date date, String pattern) {
        // Builds a new formatter per call in the default locale, and an invalid pattern throws
        // IllegalArgumentException.
        return new SimpleDateFormat(pattern).format(date);
    }
}
