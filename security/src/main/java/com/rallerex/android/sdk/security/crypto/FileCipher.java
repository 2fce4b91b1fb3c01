/*
 * Encrypts and decrypts byte arrays and whole files with AES under a raw key. createCipher builds
 * a fresh ECB cipher with PKCS5 padding for each call, and encrypt and decrypt run it over a full
 * array. processFile reads a file wholly into memory, picks one of them by mode and writes the
 * result. A padding failure during decryption, the usual outcome of a wrong key, is logged and
 * becomes a null result instead of an exception.
 */
package com.rallerex.android.sdk.security.crypto;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.rallerex.android.sdk.util.Logger;

public class FileCipher {

	// AES with the key bytes as given and no random IV, so the same text always gives the same bytes
	private static Cipher createCipher(int mode, byte[] key) throws Exception {

		Cipher cipher = null;

		try {

			cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			// init throws InvalidKeyException unless the key is 16, 24 or 32 bytes long.
			cipher.init(mode, new SecretKeySpec(key, "AES"));

			return cipher;

		} catch(Exception exc) {
			throw exc;
		}
	}

	public static byte[] decrypt(byte[] key, byte[] data) throws Exception {

		byte[] bytes = null;

		try {

			// BadPaddingException returns null after logging, while every other exception
			// propagates to the caller.
			bytes = createCipher(Cipher.DECRYPT_MODE, key).doFinal(data);

			return bytes;

		} catch(BadPaddingException exc) {
			Logger.logError("Decryption failed: " + exc.getMessage());
		} catch(Exception exc) {
			throw exc;
		}

		return bytes;
	}

	public static byte[] encrypt(byte[] key, byte[] data) throws Exception {

		try {

			return createCipher(Cipher.ENCRYPT_MODE, key).doFinal(data);

		} catch(Exception exc) {
			throw exc;
		}
	}

	// Encrypts or decrypts a whole file into another; false when the output was not written
	public static boolean processFile(File input, File output, int mode, byte[] key) throws Exception {

		// The whole file is held in memory, and its length is cast to int.
		byte[] bytes = new byte[(int) input.length()];

		try {

			try(DataInputStream in = new DataInputStream(new FileInputStream(input))) {
				in.readFully(bytes);
			}

			// Any mode other than DECRYPT_MODE encrypts. Output is padded up to whole 16-byte
			// blocks, so 5000 bytes become 5008.
			bytes = mode == Cipher.DECRYPT_MODE ? decrypt(key, bytes) : encrypt(key, bytes);
			// null comes only from a decryption padding failure, and the output file is then left
			// unwritten.
			if(bytes == null) {
				return false;
			}

			try(OutputStream out = new FileOutputStream(output)) {
				out.write(bytes);
			}

			return true;

		} catch(Exception exc) {
			throw exc;
		}
	}
}
