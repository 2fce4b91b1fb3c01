package com.rallerex.android.sdk.security.crypto;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;

import com.rallerex.android.sdk.util.Logger;

public class PublicKeyCipher {

	private static Cipher createCipher(int mode, byte[] key) throws Exception {

		Cipher cipher = null;

		try {

			KeyFactory keyFactory = KeyFactory.getInstance(STRING_2);
			PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(key));

			cipher = Cipher.getInstance(keyFactory.getAlgorithm());
			cipher.init(mode, publicKey);

			return cipher;

		} catch(Exception exc) {
			throw exc;
		}
	}

	public static byte[] decrypt(byte[] key, byte[] data) throws Exception {
		
		Cipher cipher = null;
		byte[] bytes = null;
		
		try {

			cipher = createCipher(Cipher.DECRYPT_MODE, key);
			bytes = cipher.doFinal(data);
			
			return bytes;			
		
		} catch(BadPaddingException exc) {
			Logger.logError(STRING_0 + exc.getMessage());
		} catch(RuntimeException exc) {
			Logger.logError(STRING_1 + exc.getMessage());
		} catch(Exception exc) {
			throw exc;
		}

		return bytes;
	}

	public static byte[] encrypt(byte[] key, byte[] data) throws Exception {
		
		Cipher cipher = null;
		byte[] bytes = null;
		
		try {

			cipher = createCipher(Cipher.ENCRYPT_MODE, key);
			bytes = cipher.doFinal(data);
			
			return bytes;			
		
		} catch(BadPaddingException exc) {
			Logger.logError(STRING_3 + exc.getMessage());
		} catch(RuntimeException exc) {
			Logger.logError(STRING_4 + exc.getMessage());
		} catch(Exception exc) {
			throw exc;
		}

		return bytes;
	}

	// Reverses the XOR masking of the embedded strings
	private static String decode(String encoded) {

		char[] chars = encoded.toCharArray();

		for(int index = 0; index < chars.length; index++) {
			int mask;
			switch(index % 5) {
				case 0:
					mask = 9;
					break;
				case 1:
					mask = 18;
					break;
				case 2:
					mask = 104;
					break;
				case 3:
					mask = 9;
					break;
				default:
					mask = 38;
					break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}

		return new String(chars).intern();
	}

	//region Private variables

	private static final String STRING_0;
	private static final String STRING_1;
	private static final String STRING_2;
	private static final String STRING_3;
	private static final String STRING_4;

	static {
		STRING_0 = decode("");
		STRING_1 = decode("");
		STRING_2 = decode("[A)");
		STRING_3 = decode("");
		STRING_4 = decode("");
	}
	//endregion
}
