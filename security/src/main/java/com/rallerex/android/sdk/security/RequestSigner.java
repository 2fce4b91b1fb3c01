package com.rallerex.android.sdk.security;

import android.content.Context;

import com.rallerex.android.sdk.util.ByteUtils;
import com.rallerex.android.sdk.util.Validator;
import com.rallerex.android.sdk.model.TimeStep;
import com.rallerex.android.sdk.security.crypto.TokenVerifier;

import java.util.Date;

public class RequestSigner {

    public static String signRequest(Context context, TimeStep time, String format, String code) throws Exception {

        boolean toggle = Crypto.flag;
        String install = null;
        byte[] bytes = null;
        String value = null;

        try {

            if (context != null) {
                install = context.getPackageName();
            }
            if (Validator.isValid(code)) {
                bytes = ByteUtils.toBytes(code);
            }

            value = signPayload(install, time, format, bytes);

            if (toggle) {
                Validator.flag = !Validator.flag;
            }

            return value;

        } catch (Exception exc) {
            throw exc;
        }
    }

    public static String signRequestWithContext(Context context, TimeStep time, String format, byte[] bytes) throws Exception {

        String install = null;

        try {

            if (context != null) {
                install = context.getPackageName();
            }

            return signPayload(install, time, format, bytes);

        } catch (Exception exc) {
            throw exc;
        }
    }

    // Encrypts the package name, the format and the current time as one string
    public static String signPayload(String install, TimeStep time, String format, byte[] bytes) throws Exception {

        String value = null;
        Date now = null;
        String payload = null;

        try {

            if (Validator.isEmpty(install) || time == null) {
                return null;
            }
            if (Validator.isEmpty(format) || bytes == null) {
                return null;
            }

            now = new Date();
            payload = TokenVerifier.joinParts(install, TokenVerifier.formatTime(now, time), format);
            value = Crypto.encrypt(payload, bytes);

            return value;

        } catch (Exception exc) {
            throw exc;
        }
    }
}
