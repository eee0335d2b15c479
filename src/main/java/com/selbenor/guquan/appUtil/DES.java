/*
 * Encrypts strings to Base64 text and decrypts them back with DES in CBC mode and PKCS5 padding.
 * Each call builds a fresh Cipher through cipher(), so text produced by encrypt always decrypts
 * with decrypt.
 */
package com.selbenor.guquan.appUtil;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加解密（CBC，PKCS5填充，Base64文本）
 */
public class DES {
	private static final byte[] KEY = "guquan01".getBytes();

	public String encrypt(String text) {
		try {
			// Every checked failure, and a null text, is wrapped in IllegalStateException, so
			// callers need no try block.
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String decrypt(String text) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
	}

	private Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY, "DES"), new IvParameterSpec(KEY));
		return cipher;
	}
}
