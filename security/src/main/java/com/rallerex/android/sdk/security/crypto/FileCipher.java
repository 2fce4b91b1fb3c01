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
			cipher.init(mode, new SecretKeySpec(key, "AES"));

			return cipher;

		} catch(Exception exc) {
			throw exc;
		}
	}

	public static byte[] decrypt(byte[] key0, byte[] key1) throws Exception {

		byte[] bytes = null;

		try {

			bytes = createCipher(Cipher.DECRYPT_MODE, key0).doFinal(key1);

			return bytes;

		} catch(BadPaddingException exc) {
			Logger.logError("Decryption failed: " + exc.getMessage());
		} catch(Exception exc) {
			throw exc;
		}

		return bytes;
	}

	public static byte[] encrypt(byte[] key0, byte[] key1) throws Exception {

		try {

			return createCipher(Cipher.ENCRYPT_MODE, key0).doFinal(key1);

		} catch(Exception exc) {
			throw exc;
		}
	}

	// Encrypts or decrypts a whole file into another; false when the output was not written
	public static boolean processFile(File file0, File file1, int mode, byte[] key1) throws Exception {

		byte[] bytes = new byte[(int) file0.length()];

		try {

			try(DataInputStream input = new DataInputStream(new FileInputStream(file0))) {
				input.readFully(bytes);
			}

			bytes = mode == Cipher.DECRYPT_MODE ? decrypt(key1, bytes) : encrypt(key1, bytes);
			if(bytes == null) {
				return false;
			}

			try(OutputStream output = new FileOutputStream(file1)) {
				output.write(bytes);
			}

			return true;

		} catch(Exception exc) {
			throw exc;
		}
	}
}
