package com.bellator.ActiveLock.security;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Ties the licence store to this install: values are AES-encrypted with a key made from the salt,
 * the package name and the device id, and carry their preference key, so a value copied from
 * another device or to another key does not read back.
 */
public class LicenseParams {
	static final byte[] IV = { 16, 74, 71, -80, 32, 101, -47, 72, 117, -14, 0, -29, 70, 65, -12, 74 };
	static final String header = "com.bellator.ActiveLock.license|";
	final String deviceId;
	final SecretKeySpec key;

	public LicenseParams(byte[] salt, String packageName, String deviceId) {
		this.deviceId = deviceId == null ? "" : deviceId;
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			PBEKeySpec spec = new PBEKeySpec((packageName + this.deviceId).toCharArray(), salt, 1024, 256);
			key = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
		} catch (Exception e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}

	Cipher cipher(int mode) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, key, new IvParameterSpec(IV));
		return c;
	}

	String obfuscate(String value, String prefKey) {
		try {
			byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal((header + prefKey + value).getBytes("UTF-8"));
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}

	/** The value, or null when it was not stored by this install under this key. */
	String unobfuscate(String stored, String prefKey) {
		try {
			String s = new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(stored, Base64.DEFAULT)), "UTF-8");
			return s.startsWith(header + prefKey) ? s.substring(header.length() + prefKey.length()) : null;
		} catch (Exception e) {
			return null;
		}
	}
}
