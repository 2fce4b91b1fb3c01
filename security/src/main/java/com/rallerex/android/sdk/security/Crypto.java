package com.rallerex.android.sdk.security;

import android.util.Base64;

import com.rallerex.android.sdk.util.ByteUtils;
import com.rallerex.android.sdk.util.Validator;
import com.rallerex.android.sdk.security.crypto.FileCipher;
import com.rallerex.android.sdk.security.crypto.PublicKeyCipher;

import java.io.File;

import javax.crypto.Cipher;

public class Crypto {

    // Decrypts a string using a key String
    public static String decryptString(String text, String key) throws Exception {

        byte[] bytes = null;

        try {

            if (Validator.isValid(key)) {
                bytes = ByteUtils.toBytes(key);
            }

            return decrypt(text, bytes);

        } catch (Exception exc) {
            throw exc;
        }
    }

    // Encrypts a string using a key String
    public static String encryptString(String text, String key) throws Exception {

        byte[] bytes = null;

        try {

            if (Validator.isValid(key)) {
                bytes = ByteUtils.toBytes(key);
            }

            return encrypt(text, bytes);

        } catch (Exception exc) {
            throw exc;
        }
    }

    // Decrypts a Base64 string with key bytes
    public static String decrypt(String text, byte[] key) throws Exception {

        String value = "";
        byte[] bytes = null;

        try {

            if (Validator.isValid(text) && key != null) {
                bytes = FileCipher.decrypt(key, Base64.decode(text, Base64.DEFAULT));
            }
            if (bytes != null) {
                value = new String(bytes, CHARSET);
            }

            return value;

        } catch (Exception exc) {
            throw exc;
        }
    }

    // Encrypts a string with key bytes and returns a Base64 string
    public static String encrypt(String text, byte[] key) throws Exception {

        String value = "";
        byte[] bytes = null;

        try {

            if (Validator.isValid(text) && key != null) {
                bytes = FileCipher.encrypt(key, text.getBytes());
            }
            if (bytes != null) {
                value = Base64.encodeToString(bytes, Base64.DEFAULT);
            }

            return value;

        } catch (Exception exc) {
            throw exc;
        }
    }

    // Decrypts a Base64 string using a Base64 encoded public key
    public static String decryptWithPublicKey(String text, String key) throws Exception {
        return decryptWithPublicKeyBytes(text, Base64.decode(key, Base64.DEFAULT));
    }

    // Decrypts a Base64 string using public key bytes
    public static String decryptWithPublicKeyBytes(String text, byte[] key) throws Exception {

        String value = "";
        byte[] bytes = null;

        try {

            if (Validator.isValid(text) && key != null) {
                bytes = PublicKeyCipher.decrypt(key, Base64.decode(text, Base64.DEFAULT));
            }
            if (bytes != null) {
                value = new String(bytes, PUBLIC_KEY_CHARSET);
            }

            return value;

        } catch (Exception exc) {
            throw exc;
        }
    }

    // Encrypts a string using a Base64 encoded public key and returns a Base64 string
    public static String encryptWithPublicKey(String text, String key) throws Exception {
        return encryptWithPublicKeyBytes(text, Base64.decode(key, Base64.DEFAULT));
    }

    // Encrypts a string using public key bytes and returns a Base64 string
    public static String encryptWithPublicKeyBytes(String text, byte[] key) throws Exception {

        boolean previous = flag;
        String value = "";
        byte[] bytes = null;

        try {

            if (Validator.isValid(text) && key != null) {
                bytes = PublicKeyCipher.encrypt(key, text.getBytes());
            }
            if (bytes != null) {
                value = Base64.encodeToString(bytes, Base64.DEFAULT);
            }
            if (Validator.flag) {
                flag = !previous;
            }

            return value;

        } catch (Exception exc) {
            throw exc;
        }
    }

    // Decrypts a file with key bytes
    public static boolean decryptFile(File input, File output, byte[] key) throws Exception {
        return FileCipher.processFile(input, output, Cipher.DECRYPT_MODE, key);
    }

    // Encrypts a file with key bytes
    public static boolean encryptFile(File input, File output, byte[] key) throws Exception {
        return FileCipher.processFile(input, output, Cipher.ENCRYPT_MODE, key);
    }

    // Reverses the XOR masking of the embedded strings
    private static String decode(String encoded) {

        char[] chars = encoded.toCharArray();

        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 122;
                    break;
                case 1:
                    mask = 13;
                    break;
                case 2:
                    mask = 73;
                    break;
                case 3:
                    mask = 108;
                    break;
                default:
                    mask = 127;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }

        return new String(chars).intern();
    }

    //region Private variables

    // Flipped by encryptWithPublicKeyBytes while Validator.flag is set
    public static boolean flag;

    private static final String CHARSET;
    private static final String PUBLIC_KEY_CHARSET;

    static {
        CHARSET = decode("/Y\u000fAG");
        PUBLIC_KEY_CHARSET = decode("/Y\u000fAG");
    }

    //endregion
}
