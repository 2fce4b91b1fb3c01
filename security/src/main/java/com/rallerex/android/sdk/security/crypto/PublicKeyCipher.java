/*
 * Encrypts and decrypts byte arrays with a public key through the JCA. createCipher reads the key
 * bytes as an X.509-encoded public key and builds a Cipher in the requested mode. decrypt and
 * encrypt each build a new cipher per call and run doFinal over all the data at once. Padding
 * errors and runtime exceptions are logged and give null, while other checked exceptions, such as
 * an invalid key spec or block size, are thrown to the caller.
 */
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

			KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
			PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(key));

			// getAlgorithm returns the name the factory was requested with, so key and cipher
			// share one algorithm; with no mode or padding named, the provider's defaults apply.
			cipher = Cipher.getInstance(keyFactory.getAlgorithm());
			cipher.init(mode, publicKey);

			return cipher;

		} catch(Exception exc) {
			throw exc;
		}
	}

	public static byte[] decrypt(byte[] key, byte[] data) throws Exception {
		
		byte[] bytes = null;
		
		try {

			// Input longer than the cipher takes in one block throws IllegalBlockSizeException,
			// which is a checked exception and is rethrown by the last catch.
			bytes = createCipher(Cipher.DECRYPT_MODE, key).doFinal(data);
			
			return bytes;			
		
		} catch(BadPaddingException exc) {
			// After logging, control falls through to return bytes, which is still null because
			// the assignment never completed.
			Logger.logError(DECRYPT_PADDING_ERROR + exc.getMessage());
		} catch(RuntimeException exc) {
			Logger.logError(DECRYPT_ERROR + exc.getMessage());
		} catch(Exception exc) {
			throw exc;
		}

		return bytes;
	}

	public static byte[] encrypt(byte[] key, byte[] data) throws Exception {
		
		byte[] bytes = null;
		
		try {

			bytes = createCipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
			
			return bytes;			
		
		} catch(BadPaddingException exc) {
			Logger.logError(ENCRYPT_PADDING_ERROR + exc.getMessage());
		} catch(RuntimeException exc) {
			Logger.logError(ENCRYPT_ERROR + exc.getMessage());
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
			// The mask repeats every five characters, chosen by the character's index modulo five.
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

	private static final String DECRYPT_PADDING_ERROR;
	private static final String DECRYPT_ERROR;
	private static final String ALGORITHM;
	private static final String ENCRYPT_PADDING_ERROR;
	private static final String ENCRYPT_ERROR;

	static {
		// The static block runs when the class is first used, so these constants are set before
		// any cipher is created.
		DECRYPT_PADDING_ERROR = decode("");
		DECRYPT_ERROR = decode("");
		ALGORITHM = decode("[A)");
		ENCRYPT_PADDING_ERROR = decode("");
		ENCRYPT_ERROR = decode("");
	}
	//endregion
}
