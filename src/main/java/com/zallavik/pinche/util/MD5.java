/*
 * Static helpers for MD5 digests and HMAC-MD5 codes over strings or bytes. Strings are encoded as
 * UTF-8 first, and algorithm and encoding exceptions are wrapped in PincheException.
 */
package com.zallavik.pinche.util;

import com.zallavik.pinche.PincheException;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MD5 {
	/**
	 * MessageDigest.isEqual compares the two arrays byte by byte and is true only when their
	 * length and content are equal.
	 */
	public static final boolean isEqual(byte[] digesta, byte[] digestb) {
		return MessageDigest.isEqual(digesta,digestb);
	}

	/**
	 * 使用UTF-8编码
	 */
	public static byte[] encrypt(String data) throws PincheException {
		try {
			// A null string gives null instead of a digest.
			return data == null ? null : encrypt(data.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new PincheException(e);
		}
	}
	
	public static byte[] encrypt(byte[] data) throws PincheException {
		byte[] ret = null;
		if(data != null) {
			try {
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				md5.reset();
				md5.update(data);
				ret = md5.digest();
			} catch (NoSuchAlgorithmException e) {
				throw new PincheException(e);
			}
		}
		
		return ret;
	}
	
	public static byte[] encrypt(String data, byte[] key) throws PincheException {
		try {
			return data == null ? null : encrypt(data.getBytes("UTF-8"),key);
		} catch (UnsupportedEncodingException e) {
			throw new PincheException(e);
		}
	}
	
	public static byte[] encrypt(byte[] data, byte[] key) throws PincheException {
		try {
			// The key bytes are used as the HMAC-MD5 secret. The result is 16 bytes, the same
			// length as a plain MD5 digest.
			SecretKeySpec secretKey = new SecretKeySpec(key,"HmacMD5");
			Mac mac = Mac.getInstance("HmacMD5");
			mac.init(secretKey);
			mac.update(data);
			return mac.doFinal();
		} catch (NoSuchAlgorithmException e) {
			throw new PincheException(e);
		} catch (InvalidKeyException e) {
			throw new PincheException(e);
		}
	}
}
