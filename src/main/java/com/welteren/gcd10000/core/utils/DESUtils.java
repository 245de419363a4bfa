/*
 * Encrypts and decrypts text with Triple DES in ECB mode with PKCS5 padding, using the UTF-8 bytes
 * of a password as the key and Base64 for the ciphertext. It also picks the newer of two tokens by
 * the number after their first underscore.
 */
package com.welteren.gcd10000.core.utils;

import com.velleno.commons.codec.binary.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class DESUtils {

	/**
	 * A null str returns null. Otherwise str is Base64-decoded, decrypted, and read back as UTF-8.
	 */
	public static String decrypt(String str, String password) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		if (str == null) {
			return null;
		}

		byte[] strbyte = Base64.decodeBase64(str.getBytes());
		byte[] pwdbyte = password.getBytes("UTF-8");
		byte[] strdebyte = decrypt(strbyte, pwdbyte);
		return new String(strdebyte, "UTF-8");
	}

	private static byte[] decrypt(byte[] datasource, byte[] pwd) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		SecureRandom random = new SecureRandom();
		// DESedeKeySpec takes the first 24 key bytes and throws InvalidKeyException if fewer are
		// given.
		DESedeKeySpec desKey = new DESedeKeySpec(pwd);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
		SecretKey securekey = keyFactory.generateSecret(desKey);
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, securekey, random);
		return cipher.doFinal(datasource);
	}

	/**
	 * Example: "a_100" against "b_200" returns "b_200", and equal stamps keep nowToken. A token
	 * with no second part or a non-numeric stamp throws inside the try, so nowToken is kept.
	 */
	public static String replaceTokenByTimestamp(String nowToken, String saveToken) {
		String out = nowToken;
		if (nowToken.contains("_") && saveToken.contains("_")) {
			try {
				String[] nowTokenSplit = nowToken.split("_");
				String[] saveTokenSplit = saveToken.split("_");
				String nowTimeStamp = nowTokenSplit[1];
				String saveTimeStamp = saveTokenSplit[1];
				long nowLong = Long.parseLong(nowTimeStamp);
				long saveLong = Long.parseLong(saveTimeStamp);
				if (saveLong > nowLong) {
					out = saveToken;
				}
			} catch (Exception e) {
			}
		}
		return out;
	}

	/**
	 * Note the argument order, key first, unlike decrypt. Any failure, including a key shorter
	 * than 24 bytes, prints the message and returns null.
	 */
	public static String encrypt(String key, String data) {
		try {
			byte[] bdata = data.getBytes("utf-8");
			DESedeKeySpec spec = new DESedeKeySpec(key.getBytes("utf-8"));

			SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
			SecretKey deskey = keyfactory.generateSecret(spec);

			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, deskey);
			byte[] ret = cipher.doFinal(bdata);
			String result = new String(Base64.encodeBase64(ret), "utf-8");

			return result;
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

		return null;
	}
}
