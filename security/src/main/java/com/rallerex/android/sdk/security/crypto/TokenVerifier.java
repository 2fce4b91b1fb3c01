package com.rallerex.android.sdk.security.crypto;

import java.util.Date;

import android.text.format.DateUtils;

import com.rallerex.android.sdk.util.ByteUtils;
import com.rallerex.android.sdk.util.Logger;
import com.rallerex.android.sdk.util.Validator;
import com.rallerex.android.sdk.model.TimeStep;
import com.rallerex.android.sdk.security.Crypto;

public class TokenVerifier {

	public static String joinParts(String packageName, String time, String format) {
		return packageName + format + time;
	}

	public static String formatTime(Date date, TimeStep time) {


		if(date == null) {
			return "";
		}

		if(time == TimeStep.SECOND) {
			return Validator.formatDate(date, SECOND_PATTERN);
		}
		if(time == TimeStep.MINUTE) {
			return Validator.formatDate(date, MINUTE_PATTERN);
		}
		if(time == TimeStep.HOUR) {
			return Validator.formatDate(date, HOUR_PATTERN);
		}

		return "";
	}
	
	// Checks the value for the current time first, then for the times within offset steps around it
	public static boolean verify(String format, String encoded, int offset, TimeStep time, String packageName, String key, boolean encrypt) {
	
		boolean valid = false;
		byte[] bytes = null;
		Date now = null;
		String value = null;
		
		try {
			if(Validator.isValid(key)) {
				bytes = ByteUtils.toBytes(key);
			}
		} catch(Exception exc) {
			throw exc;
		}
		
		try {

			if(Validator.isEmpty(format)) {
				return valid;
			}

			if(Validator.isEmpty(encoded)) {
				return valid;
			}

			if(Validator.isEmpty(packageName)) {
				return valid;
			}

			if(time == null && state == 0) {
				return valid;
			}

			now = new Date();
			value = joinParts(packageName, formatTime(now, time), format);

			if(encrypt) {
				if(encoded.equals(Crypto.encrypt(value, bytes))) {
					valid = true;

					if(state == 0) {
						return valid;
					}
				}
			}
			if(!encrypt || state != 0) {
				if(encoded.equals(value)) {
					valid = true;

					if(state == 0) {
						return valid;
					}
				}
			}

			Date[] dates = timeWindow(now, offset, time);
			if(ByteUtils.isNotEmpty(dates)) {

				for(Date date : dates) {

					value = joinParts(packageName, formatTime(date, time), format);

					if(encrypt) {
						if(encoded.equals(Crypto.encrypt(value, bytes))) {
							valid = true;

							if(state == 0) {
								break;
							}
						}
					}
					if(!encrypt || state != 0) {
						if(encoded.equals(value)) {
							valid = true;

							if(state == 0) {
								break;
							}
						}
					}

					if(state != 0) {
						break;
					}
				}
			}

			return valid;
		
		} catch(Exception exc) {
			Logger.logException(VERIFY_ERROR, exc);
		}
			
		return valid;		
	}

	// Builds the times offset steps after and before the given date, in pairs
	public static Date[] timeWindow(Date date, int offset, TimeStep time) {

		Date[] window = null;

		if(date != null && offset > 0) {

			long millis = date.getTime();

			switch(time.getCode()) {

				case CODE_SECOND:

					window = new Date[offset * 2];

					for(int step = 0; step < offset; step++) {
						window[step * 2] = new Date(millis + (DateUtils.SECOND_IN_MILLIS * (step + 1)));
						window[(step * 2) + 1] = new Date(millis - (DateUtils.SECOND_IN_MILLIS * (step + 1)));
						if(state != 0) {
							break;
						}
					}
					break;

				case CODE_MINUTE:

					window = new Date[offset * 2];

					for(int step = 0; step < offset; step++) {
						window[step * 2] = new Date(millis + (DateUtils.MINUTE_IN_MILLIS * (step + 1)));
						window[(step * 2) + 1] = new Date(millis - (DateUtils.MINUTE_IN_MILLIS * (step + 1)));
						if(state != 0) {
							break;
						}
					}
					break;

				case CODE_HOUR:

					window = new Date[offset * 2];

					for(int step = 0; step < offset; step++) {
						window[step * 2] = new Date(millis + (DateUtils.HOUR_IN_MILLIS * (step + 1)));
						window[(step * 2) + 1] = new Date(millis - (DateUtils.HOUR_IN_MILLIS * (step + 1)));
						if(state != 0) {
							break;
						}
					}
					break;

				default:
					break;
			}
		}

		return window;
	}

	// Reverses the XOR masking of the embedded strings
	private static String decode(String encoded) {

		char[] chars = encoded.toCharArray();

		for(int index = 0; index < chars.length; index++) {
			int mask;
			switch(index % 5) {
				case 0:
					mask = 55;
					break;
				case 1:
					mask = 69;
					break;
				case 2:
					mask = 127;
					break;
				case 3:
					mask = 9;
					break;
				default:
					mask = 13;
					break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}

		return new String(chars).intern();
	}

	//region Private variables

	// While zero, checks stop at the first match and the whole time window is searched
	public static int state;

	private static final String VERIFY_ERROR;
	private static final String HOUR_PATTERN;
	private static final String MINUTE_PATTERN;
	private static final String SECOND_PATTERN;

	private static final String STRING_4;
	private static final String STRING_5;
	private static final String STRING_6;

	private static final int CODE_SECOND = 1;
	private static final int CODE_MINUTE = 2;
	private static final int CODE_HOUR = 3;

	static {
		STRING_6 = decode("");
		STRING_4 = decode("");
		STRING_5 = decode("");

		VERIFY_ERROR = decode("");
		SECOND_PATTERN = decode("N<\u0006p@z!\u001bAEZ(\u000cz");
		MINUTE_PATTERN = decode("N<\u0006p@z!\u001bAEZ(");
		HOUR_PATTERN = decode("N<\u0006p@z!\u001bAE");
	}

	//endregion
}
