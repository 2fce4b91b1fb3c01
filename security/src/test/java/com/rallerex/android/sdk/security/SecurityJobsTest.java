/*
 * Tests the security module through its results: symmetric string and file encryption round trips,
 * RSA encryption in both directions with keys generated here, request signing, and time-windowed
 * token checks. Each test feeds known inputs into Crypto, RequestSigner or TokenVerifier and
 * asserts on the output or on a round trip back to the input. It also covers the inputs that must
 * fail: a wrong key, a foreign key pair, a token outside the window, and a token for another
 * package.
 */
package com.rallerex.android.sdk.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.rallerex.android.sdk.model.TimeStep;
import com.rallerex.android.sdk.security.crypto.TokenVerifier;
import com.rallerex.android.sdk.util.ByteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class SecurityJobsTest {

    /**
     * 64 hex digits decode to a 32-byte key, and the mixed letter case also exercises toBytes.
     */
    private static final String HEX = "000102030405060708090a0b0c0d0e0f101112131415161718191A1B1C1D1E1F";
    /**
     * Same length with different bytes, serving as the wrong key.
     */
    private static final String OTHER_HEX = "ffeeddccbbaa99887766554433221100ffeeddccbbaa99887766554433221100";
    /**
     * One hour in milliseconds, used to shift token times.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    /**
     * Generates a fresh 1024-bit RSA pair on each call, so two calls give unrelated keys.
     */
    private static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    /**
     * Encrypts with the private key, producing the kind of data that decryptWithPublicKey is
     * expected to read back.
     */
    private static String privateEncrypt(PrivateKey key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.DEFAULT);
    }

    private static String publicKey(KeyPair pair) {
        // getEncoded gives the standard X.509 form of the public key, passed on as Base64 text.
        return Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT);
    }

    @Test
    public void secretKeyEncryptionGivesTextsBack() throws Exception {
        byte[] key = ByteUtils.toBytes(HEX);
        // Covers a one-byte text, multibyte UTF-8 characters and a text spanning more than one AES
        // block.
        for (String text : new String[] {"a", "Grüße, 你好 🙂", "a text longer than one block of sixteen bytes"}) {
            assertEquals(text, Crypto.decryptString(Crypto.encryptString(text, HEX), HEX));
            assertEquals(text, Crypto.decrypt(Crypto.encrypt(text, key), key));
        }
        // A wrong key is expected to give an empty string, not an exception, and empty input
        // likewise encrypts to an empty string.
        assertEquals("", Crypto.decryptString(Crypto.encryptString("secret", HEX), OTHER_HEX));
        assertEquals("", Crypto.encryptString("", HEX));
    }

    @Test
    public void publicKeyEncryptsForThePrivateKey() throws Exception {
        KeyPair pair = keyPair();
        byte[] data = Base64.decode(Crypto.encryptWithPublicKey("Grüße 123", publicKey(pair)), Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertEquals("Grüße 123", new String(cipher.doFinal(data), "UTF-8"));
    }

    @Test
    public void publicKeyDecryptsOnlyItsPrivateKeysData() throws Exception {
        KeyPair pair = keyPair();
        assertEquals("Grüße 123", Crypto.decryptWithPublicKey(privateEncrypt(pair.getPrivate(), "Grüße 123"), publicKey(pair)));
        // Data from an unrelated private key must yield an empty string.
        assertEquals("", Crypto.decryptWithPublicKey(privateEncrypt(keyPair().getPrivate(), "Grüße 123"), publicKey(pair)));
    }

    @Test
    public void fileEncryptionGivesTheBytesBack() throws Exception {
        byte[] key = ByteUtils.toBytes(HEX);
        // 5000 is not a multiple of the 16-byte block, so padding is exercised.
        byte[] data = new byte[5000];
        Arrays.fill(data, (byte) 7);
        File plain = File.createTempFile("plain", ".bin");
        File encrypted = File.createTempFile("encrypted", ".bin");
        File decrypted = File.createTempFile("decrypted", ".bin");
        Files.write(plain.toPath(), data);

        assertTrue(Crypto.encryptFile(plain, encrypted, key));
        assertFalse(Arrays.equals(data, Files.readAllBytes(encrypted.toPath())));
        assertTrue(Crypto.decryptFile(encrypted, decrypted, key));
        assertArrayEquals(data, Files.readAllBytes(decrypted.toPath()));
        // Decrypting with the wrong key must report false rather than throw.
        assertFalse(Crypto.decryptFile(encrypted, decrypted, ByteUtils.toBytes(OTHER_HEX)));
    }

    @Test
    public void signedRequestHoldsPackageFormatAndTime() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Reading the time both before and after signing lets the test pass when the minute
        // changes in between.
        String before = TokenVerifier.formatTime(new Date(), TimeStep.MINUTE);
        String signed = RequestSigner.signRequest(context, TimeStep.MINUTE, "json", HEX);
        String after = TokenVerifier.formatTime(new Date(), TimeStep.MINUTE);

        // The signed value is expected to decrypt to the package name, the format and the
        // formatted time, concatenated.
        String payload = Crypto.decryptString(signed, HEX);
        String prefix = context.getPackageName() + "json";
        assertTrue(payload, payload.equals(prefix + before) || payload.equals(prefix + after));
        // A null step or an empty format must make signRequest return null.
        assertNull(RequestSigner.signRequest(context, null, "json", HEX));
        assertNull(RequestSigner.signRequest(context, TimeStep.MINUTE, "", HEX));
    }

    // Verifies, with an offset of one hour, a token made for the given shift from now and package
    private static boolean verify(long shift, String packageName, boolean encrypt) throws Exception {
        // shift moves the token time away from now in milliseconds, and the HOUR step formats that
        // time to the hour.
        String time = TokenVerifier.formatTime(new Date(System.currentTimeMillis() + shift), TimeStep.HOUR);
        String token = TokenVerifier.joinParts(packageName, time, "json");
        token = encrypt ? Crypto.encrypt(token, ByteUtils.toBytes(HEX)) : token;
        // Uses offset 1, the HOUR step and the expected package app.one. encrypt says whether the
        // token arrives encrypted with the HEX key.
        return TokenVerifier.verify("json", token, 1, TimeStep.HOUR, "app.one", HEX, encrypt);
    }

    @Test
    public void tokenIsValidWithinTheWindowOnly() throws Exception {
        for (boolean encrypt : new boolean[] {false, true}) {
            // Now and one hour ahead pass, while three hours back and another package fail, in
            // both plain and encrypted form.
            assertTrue(verify(0, "app.one", encrypt));
            assertTrue(verify(HOUR, "app.one", encrypt));
            assertFalse(verify(-3 * HOUR, "app.one", encrypt));
            assertFalse(verify(0, "app.two", encrypt));
        }
        // A payload signed by RequestSigner must pass the same verification.
        String signed = RequestSigner.signPayload("app.one", TimeStep.HOUR, "json", ByteUtils.toBytes(HEX));
        assertTrue(TokenVerifier.verify("json", signed, 1, TimeStep.HOUR, "app.one", HEX, true));
    }
}
