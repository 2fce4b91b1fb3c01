/*
 * Builds a time-bound request token. signRequest and signRequestWithContext take the package name
 * from the Context, and signRequest first turns a string key into bytes. signPayload joins package
 * name, format and the current time at the given TimeStep, in that order, and encrypts the result
 * with Crypto.encrypt, giving a Base64 string. signRequest also reads the shared Crypto.flag and,
 * when it is set, inverts the static Validator.flag after signing, which later callers see.
 */
package com.rallerex.android.sdk.security;

import android.content.Context;

import com.rallerex.android.sdk.util.ByteUtils;
import com.rallerex.android.sdk.util.Validator;
import com.rallerex.android.sdk.model.TimeStep;
import com.rallerex.android.sdk.security.crypto.TokenVerifier;

import java.util.Date;

public class RequestSigner {

    public static String signRequest(Context context, TimeStep time, String format, String key) throws Exception {

        boolean toggle = Crypto.flag;
        // A null Context leaves the package name null, so signPayload returns null instead of
        // throwing.
        String packageName = null;
        byte[] bytes = null;
        String value = null;

        try {

            if (context != null) {
                packageName = context.getPackageName();
            }
            if (Validator.isValid(key)) {
                // An invalid key leaves bytes null, which also makes signPayload return null.
                bytes = ByteUtils.toBytes(key);
            }

            value = signPayload(packageName, time, format, bytes);

            if (toggle) {
                Validator.flag = !Validator.flag;
            }

            return value;

        } catch (Exception exc) {
            throw exc;
        }
    }

    public static String signRequestWithContext(Context context, TimeStep time, String format, byte[] key) throws Exception {

        String packageName = null;

        try {

            if (context != null) {
                packageName = context.getPackageName();
            }

            return signPayload(packageName, time, format, key);

        } catch (Exception exc) {
            throw exc;
        }
    }

    // Encrypts the package name, the format and the current time as one string
    public static String signPayload(String packageName, TimeStep time, String format, byte[] key) throws Exception {

        String payload = null;

        try {

            // Any missing input returns null rather than throwing, so callers must handle a null
            // token.
            if (Validator.isEmpty(packageName) || time == null) {
                return null;
            }
            if (Validator.isEmpty(format) || key == null) {
                return null;
            }

            // The time comes from new Date() formatted at the TimeStep unit, so the token changes
            // each time that unit rolls over.
            payload = TokenVerifier.joinParts(packageName, TokenVerifier.formatTime(new Date(), time), format);

            return Crypto.encrypt(payload, key);

        } catch (Exception exc) {
            throw exc;
        }
    }
}
