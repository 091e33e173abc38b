package com.galtevel.core.common;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The auth protocol's encryption. Each instance makes a fresh AES key (16 letters and digits) that
 * the request sends RSA-encrypted, so the auth server can read what encryptAESToString wrote with
 * it. AES texts are Base64 (standard, no line breaks) of a random 16-byte IV followed by the
 * AES/CBC/PKCS5Padding cipher text; RSA texts are Base64 of RSA/ECB/PKCS1Padding with the auth
 * server's public key. The web texts use a fixed key shared with the auth web pages.
 */
public class Crypto {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final String WEB_KEY = "Wq7Lm2Xc9Rt4Vb6N";
	private static final String AUTH_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtOg2bwKtn19asrJQdKY01lXUFhJAcEKxcZaqvIR8zF9mQza/tkxBZ6OwdkY1WtjrerslYa1fgxQhT3bUROrA8ikQTG5BxmbaaOEEJa+fvmKdCzWV1YnAxIimpdG/FvicChmJMDwWjbqeEBoV7ho55hYJc+kp56imHUJ8Cwyuuu5JnlKAQxBGbN+YB5I/S9M73ZzTu9J0vITqjrADeQ6gdquSfN5FnQqlCtPu3DNBVl5cJkyx9/pAWx6uAgtok8tSKufqg2iVuWXc6ifCsV0GKLvgOvzIczkZd/ib0nkIJhGYjW+TgQhoExPQ9IaCCtoPZt0t2bGBN/zF4LY1AGLpTQIDAQAB";

	private final SecureRandom random = new SecureRandom();
	private final String mRandomKey;

	public Crypto() {
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			key.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		mRandomKey = key.toString();
	}

	public String getRandomKey() {
		return mRandomKey;
	}

	public String encryptAESToString(String text) {
		return encryptAES(mRandomKey, text);
	}

	public String encryptWebAESToString(String text) {
		return encryptAES(WEB_KEY, text);
	}

	/** Gives "" when the text is not one that encryptWebAESToString made. */
	public String decryptWebAESToString(String text) {
		try {
			byte[] data = Base64.decode(text, Base64.DEFAULT);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(WEB_KEY.getBytes(UTF8), "AES"), new IvParameterSpec(data, 0, 16));
			return new String(cipher.doFinal(data, 16, data.length - 16), UTF8);
		} catch (Exception e) {
			CLog.e("Crypto", "decryptWebAESToString : " + e);
			return "";
		}
	}

	public String encryptRSAToString(String text) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(AUTH_PUBLIC_KEY, Base64.DEFAULT)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.encodeToString(cipher.doFinal(text.getBytes(UTF8)), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private String encryptAES(String key, String text) {
		try {
			byte[] iv = new byte[16];
			random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(UTF8), "AES"), new IvParameterSpec(iv));
			byte[] body = cipher.doFinal(text.getBytes(UTF8));
			byte[] out = new byte[16 + body.length];
			System.arraycopy(iv, 0, out, 0, 16);
			System.arraycopy(body, 0, out, 16, body.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
