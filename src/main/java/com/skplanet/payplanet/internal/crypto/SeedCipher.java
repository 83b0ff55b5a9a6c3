/*
 * Static SEED cipher helpers. CryptoInitializer.apply must have registered the BouncyCastle
 * provider first.
 */
package com.skplanet.payplanet.internal.crypto;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * SEED in ECB mode with PKCS5 padding: text in the given charset, cipher text as Base64.
 */
public class SeedCipher {

	public static String encrypt(String text, String key, String charset) throws IOException {
		// The cipher text is Base64-encoded and returned as US-ASCII text.
		byte[] out = run(Cipher.ENCRYPT_MODE, text.getBytes(charset), key, charset);
		return new String(Base64.encode(out), "US-ASCII");
	}

	public static String decrypt(String text, String key, String charset) throws IOException {
		return new String(run(Cipher.DECRYPT_MODE, Base64.decode(text), key, charset), charset);
	}

	private static byte[] run(int mode, byte[] input, String key, String charset) throws IOException {
		try {
			Cipher cipher = Cipher.getInstance("SEED/ECB/PKCS5Padding", BouncyCastleProvider.PROVIDER_NAME);
			// The key is the key string's bytes in the given charset, so it must encode to the
			// cipher's key length. An unknown charset fails as an IOException.
			cipher.init(mode, new SecretKeySpec(key.getBytes(charset), "SEED"));
			return cipher.doFinal(input);
		} catch (GeneralSecurityException e) {
			// Errors such as a missing provider, bad key length or bad padding come out as
			// IOException.
			throw new IOException(e);
		}
	}
}
