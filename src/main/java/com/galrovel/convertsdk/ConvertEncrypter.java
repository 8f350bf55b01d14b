/*
 * Hashes a string with MD5 into lowercase hex, turning any checked failure into an unchecked
 * exception.
 */
package com.galrovel.convertsdk;

import java.math.BigInteger;
import java.security.MessageDigest;

public class ConvertEncrypter {
	/** MD5 of the UTF-8 bytes, as 32 lowercase hex digits. */
	public static String doMD5EncodeWithLowercase(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			// Signum 1 keeps the number non-negative, and %032x puts back the leading zeros
			// BigInteger drops, so a digest starting with 0x0a still gives 32 digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
