/*
 * Static helpers for SHA-1 digests and HMAC-SHA1 codes over strings or bytes, mirroring the MD5
 * helpers. Strings are encoded as UTF-8, and algorithm or encoding exceptions are wrapped in
 * PincheException.
 */
package com.zallavik.pinche.util;

import com.zallavik.pinche.PincheException;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SHA1 {
	public static final boolean isEqual(byte[] digesta, byte[] digestb) {
		return MessageDigest.isEqual(digesta,digestb);
	}

	/**
	 * 使用UTF-8编码
	 */
	public static byte[] encrypt(String data) throws PincheException {
		try {
			return data == null ? null : encrypt(data.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new PincheException(e);
		}
	}
	
	/**
	 * Returns the 20-byte SHA-1 digest of the bytes. Only the String overloads map null to null.
	 */
	public static byte[] encrypt(byte[] data) throws PincheException {
		try {
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			sha1.reset();
			sha1.update(data);
			return sha1.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new PincheException(e);
		}
	}
	
	public static byte[] encrypt(String data, byte[] key) throws PincheException {
		try {
			// A null string returns null before the key is used.
			return data == null ? null : encrypt(data.getBytes("UTF-8"),key);
		} catch (UnsupportedEncodingException e) {
			throw new PincheException(e);
		}
	}
	
	public static byte[] encrypt(byte[] data, byte[] key) throws PincheException {
		try {
			// The key bytes are the HMAC-SHA1 secret, and the code returned is 20 bytes long.
			SecretKeySpec secretKey = new SecretKeySpec(key,"HmacSHA1");
			Mac mac = Mac.getInstance("HmacSHA1");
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
