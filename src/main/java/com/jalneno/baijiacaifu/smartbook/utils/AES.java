/*
 * encrypt and decrypt share one cipher setup. The key and iv strings are turned into UTF-8 bytes,
 * so the key must come to 16, 24 or 32 bytes and the iv to exactly 16. encrypt throws on any
 * failure; decrypt catches the failure, prints the stack trace and returns null.
 */
package com.jalneno.baijiacaifu.smartbook.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求与返回报文的加解密：AES/CBC/PKCS5Padding，密文为不换行的 Base64
 */
public class AES {

	public static String encrypt(String key, String iv, String plain) throws Exception {
		byte[] bytes = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	/**
	 * 解密失败时返回 null
	 */
	public static String decrypt(String key, String iv, String cipherText) {
		try {
			// Decoding with Base64.DEFAULT also accepts line breaks, so wrapped input decodes the
			// same as the single-line output of encrypt.
			byte[] bytes = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(cipherText, Base64.DEFAULT));
			return new String(bytes, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Cipher cipher(int mode, String key, String iv) throws Exception {
		// A new Cipher is built on every call, so calls share no cipher state.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
		return cipher;
	}
}
