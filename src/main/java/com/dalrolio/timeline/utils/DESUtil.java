/*
 * Encrypts a string and decrypts bytes with DES. Each call builds a fresh key from the same fixed
 * key spec through SecretKeyFactory, so bytes from encode are meant to go back through decode.
 */
package com.dalrolio.timeline.utils;

import java.security.InvalidAlgorithmParameterException;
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
import javax.crypto.spec.DESKeySpec;

public class DESUtil {
	/**
	 * Converts mes with the platform default charset, so decode output must be turned back into
	 * text with that same charset. Every crypto failure reaches the caller as a checked exception.
	 */
	public static byte[] encode(String mes) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException,	BadPaddingException,
			IllegalBlockSizeException, InvalidKeySpecException, InvalidAlgorithmParameterException {
		Cipher cipher;
		SecureRandom sr = new SecureRandom();
		DESKeySpec sck = new DESKeySpec("".getBytes());
		SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
		SecretKey secretKey = skf.generateSecret(sck);
		// The bare DES name leaves the mode and padding to the provider's default, and decode uses
		// the same name to match.
		cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, sr);
		return cipher.doFinal(mes.getBytes());
	}
	public static byte[] decode(byte[] encodeBytes) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
			NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException {		
		Cipher cipher;
		SecureRandom sr = new SecureRandom();
		DESKeySpec sck = new DESKeySpec("".getBytes());
		SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
		SecretKey secretKey = skf.generateSecret(sck);
		cipher = Cipher.getInstance("DES");
		// The SecureRandom does not shape the key, which comes only from the key spec; that is why
		// encode and decode agree.
		cipher.init(Cipher.DECRYPT_MODE, secretKey, sr);
		return cipher.doFinal(encodeBytes);
	}
}
