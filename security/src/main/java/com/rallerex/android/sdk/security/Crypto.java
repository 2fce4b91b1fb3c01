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
    public static String decryptString(String key0, String key1) throws Exception {

        byte[] bytes = null;

        try {

            if (Validator.isValid(key1)) {
                bytes = ByteUtils.toBytes(key1);
            }

            return decrypt(key0, bytes);

        } catch (Exception exc) {
            throw exc;
        }
    }

    // Encrypts a string using a key String
    public static String encryptString(String key0, String key1) throws Exception {

        byte[] bytes = null;

        try {

            if (Validator.isValid(key1)) {
                bytes = ByteUtils.toBytes(key1);
            }

            return encrypt(key0, bytes);

        } catch (Exception exc) {
            throw exc;
        }
    }

    // Decrypts a Base64 string with key bytes
    public static String decrypt(String key0, byte[] key1) throws Exception {

        String value = "";
        byte[] bytes = null;

        try {

            if (Validator.isValid(key0) && key1 != null) {
                bytes = FileCipher.decrypt(key1, Base64.decode(key0, Base64.DEFAULT));
            }
            if (bytes != null) {
                value = new String(bytes, STRING_0);
            }

            return value;

        } catch (Exception exc) {
            throw exc;
        }
    }

    // Encrypts a string with key bytes and returns a Base64 string
    public static String encrypt(String key0, byte[] key1) throws Exception {

        String value = "";
        byte[] bytes = null;

        try {

            if (Validator.isValid(key0) && key1 != null) {
                bytes = FileCipher.encrypt(key1, key0.getBytes());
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
    public static String decryptWithPublicKey(String key0, String key1) throws Exception {
        return decryptWithPublicKeyBytes(key0, Base64.decode(key1, Base64.DEFAULT));
    }

    // Decrypts a Base64 string using public key bytes
    public static String decryptWithPublicKeyBytes(String key0, byte[] key1) throws Exception {

        String value = "";
        byte[] bytes = null;

        try {

            if (Validator.isValid(key0) && key1 != null) {
                bytes = PublicKeyCipher.decrypt(key1, Base64.decode(key0, Base64.DEFAULT));
            }
            if (bytes != null) {
                value = new String(bytes, STRING_1);
            }

            return value;

        } catch (Exception exc) {
            throw exc;
        }
    }

    // Encrypts a string using a Base64 encoded public key and returns a Base64 string
    public static String encryptWithPublicKey(String key0, String key1) throws Exception {
        return encryptWithPublicKeyBytes(key0, Base64.decode(key1, Base64.DEFAULT));
    }

    // Encrypts a string using public key bytes and returns a Base64 string
    public static String encryptWithPublicKeyBytes(String key0, byte[] key1) throws Exception {

        boolean previous = flag;
        String value = "";
        byte[] bytes = null;

        try {

            if (Validator.isValid(key0) && key1 != null) {
                bytes = PublicKeyCipher.encrypt(key1, key0.getBytes());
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
    public static boolean decryptFile(File file0, File file1, byte[] key1) throws Exception {
        return FileCipher.processFile(file0, file1, Cipher.DECRYPT_MODE, key1);
    }

    // Encrypts a file with key bytes
    public static boolean encryptFile(File file0, File file1, byte[] key1) throws Exception {
        return FileCipher.processFile(file0, file1, Cipher.ENCRYPT_MODE, key1);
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

    private static final String STRING_0;
    private static final String STRING_1;

    static {
        STRING_0 = decode("/Y\u000fAG");
        STRING_1 = decode("/Y\u000fAG");
    }

    //endregion
}
