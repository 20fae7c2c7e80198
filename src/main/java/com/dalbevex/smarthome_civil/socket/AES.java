/*
 * Encrypts and decrypts message text with AES/ECB/PKCS5Padding under a fixed built-in key, and
 * carries the ciphertext as one Base64 line. encrypt turns UTF-8 text into cipher bytes and then
 * into Base64. decrypt reverses this, first trimming surrounding whitespace such as a leftover
 * line terminator.
 */
package com.dalbevex.smarthome_civil.socket;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 报文加解密：AES/ECB/PKCS5Padding，密文为一行Base64（不含回车换行），
 * 以符合SocketUtils按行收发的格式；服务端使用同一个类。
 */
public class AES {
	// 128位密钥
	private static final byte[] KEY = "SmartHomeLineKey".getBytes(StandardCharsets.UTF_8);
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	// 加密
	public static String encrypt(String content) {
		byte[] data = doFinal(Cipher.ENCRYPT_MODE, content.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(data);
	}

	// 解密（密文不是合法的Base64或AES数据时抛出IllegalArgumentException）
	public static String decrypt(String content) {
		byte[] data = doFinal(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(content.trim()));
		return new String(data, StandardCharsets.UTF_8);
	}

	/**
	 * A new Cipher is built on every call, so no cipher state is shared between callers; checked
	 * security errors surface as IllegalArgumentException.
	 */
	private static byte[] doFinal(int mode, byte[] input) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(mode, new SecretKeySpec(KEY, "AES"));
			return cipher.doFinal(input);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
