package com.ralrebex.mikecrm.util;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

public class DesUtils {
	private static final String SECRET_KEY = "MikeCRM1";

	/** DES/ECB/PKCS5Padding of data with the 8-byte key, as Base64 (NO_WRAP). */
	public static String encryptDes(byte[] data, byte[] key) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 8, "DES"));
			return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The key as text; callers take its bytes (US-ASCII, 8 bytes). */
	public static String getSecretKey() {
		return SECRET_KEY;
	}
}
