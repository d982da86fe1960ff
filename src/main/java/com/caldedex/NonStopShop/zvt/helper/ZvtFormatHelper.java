/*
 * Static helpers that convert ZVT bytes to and from numbers: hex-string output, packed BCD
 * decoding to int, long or string, two- and three-digit length prefixes read from lower nibbles,
 * and int encoding to packed BCD. Decoding goes through the hex string, so a nibble above nine
 * becomes a letter and parsing fails, and each numeric method catches that and returns a fixed
 * fallback.
 */
package com.caldedex.NonStopShop.zvt.helper;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZvtFormatHelper {
	private static final Logger log = LoggerFactory.getLogger(ZvtFormatHelper.class);

	public static String bytesAsHexString(byte data) {
		return bytesAsHexString(new byte[] {data}, "");
	}
	
	public static String bytesAsHexString(byte[] bytes) {
		return bytesAsHexString(bytes, "");
	}
	
	/**
	 * Formats each byte as two uppercase hex digits, negative bytes included (0xF1 gives "F1"),
	 * and appends the separator after every byte, including the last.
	 */
	public static String bytesAsHexString(byte[] bytes, String separator) {
		StringBuilder builder = new StringBuilder();
		for(byte b : bytes) {
			builder.append(String.format("%02X" + separator, b));
		}
		
		return builder.toString();
	}
	
	/**
	 * Example: bytes 12 34 read as "1234" and give 1234; a letter nibble, an empty range or a
	 * value beyond int range returns -1.
	 */
	public static int BCDToInt(byte[] data, int offset, int len) {
		try {
			return Integer.parseInt(BCDToString(data, offset, len));
		}
		catch(NumberFormatException e) {
			log.error("Error parsing number from ZVT response: + " + data[offset]);
		}
		
		return -1;
	}
	
	public static long BCDToLong(byte[] data, int offset, int len) {
		try {
			return Long.parseLong(BCDToString(data, offset, len));
		}
		catch(NumberFormatException e) {
			log.error("Error parsing number from ZVT response: + " + data[offset]);
		}
		
		return -1;
	}
	
	public static String BCDToString(byte[] data, int offset, int len) {
		return bytesAsHexString(Arrays.copyOfRange(data, offset, offset + len));
	}

	/**
	 * Example: F1 F5 packs to 0x15 and reads as 15; returns 1 when either nibble is above nine.
	 */
	public static int LLVARlen2(byte[] data, int offset) {
		try {
			byte packed = (byte)(
					((data[offset] & 0x0f) << 4) | // Lower nibble of first byte
					(data[offset + 1] & 0x0f) // Lower nibble of second byte
			);
			return Integer.parseInt(bytesAsHexString(packed));
		}
		catch(NumberFormatException e) {
			log.error("Error parsing number from ZVT response for LLVAR length: + " + data[offset]);
		}
		
		return 1;
	}

	public static int LLVARlen3(byte[] data, int offset) {
		try {
			int val = 0;
			val += 100 * Integer.parseInt(bytesAsHexString((byte)(data[offset] & 0x0f))); // Lower nibble of first byte
			val += 10 * Integer.parseInt(bytesAsHexString((byte)(data[offset + 1] & 0x0f))); // Lower nibble of second byte
			val += Integer.parseInt(bytesAsHexString((byte)(data[offset + 2] & 0x0f))); // Lower nibble of third byte
			return val;
		}
		catch(NumberFormatException e) {
			log.error("Error parsing number from ZVT response for LLVAR length: + " + data[offset]);
		}
		
		return 1;
	}

	/**
	 * Example: 123 fills digits 3, 2, 1 into [0x23, 0x01], and the reversal then gives [0x01,
	 * 0x23]; zero and negative values return an empty array.
	 */
	public static byte[] intToBCD(int value) {
		if(value < 0) {
			return new  byte[0];
		}

		int digits = 0;
		long temp = value;

		while (temp != 0) {
			digits++;
			temp /= 10;
		}

		boolean isOdd = (digits % 2) != 0; // Needs one more byte in the odd case, since 2 digits for each byte.
		int byteLen = !isOdd ? digits / 2 : (digits + 1) / 2;
		
		byte[] bcd = new byte[byteLen];

		for (int i = 0; i < digits; i++) {
			byte tmp = (byte)(value % 10);

			if (i == (digits - 1) && isOdd) {
				bcd[i / 2] = tmp;
			} else if (i % 2 == 0) {
				bcd[i / 2] = tmp;
			} else {
				bcd[i / 2] |= (byte) (tmp << 4);
			}

			value /= 10;
		}

		// Turn BCD representation around.
		for(int i = 0; i < (byteLen / 2); i++) {
			byte tmp = bcd[i];
			bcd[i] = bcd[byteLen - i - 1];
			bcd[byteLen - i - 1] = tmp;
		}

		return bcd;
	}
	
}
