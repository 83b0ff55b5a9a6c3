package com.skplanet.payplanet.internal.crypto;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Makes the provider of the SEED cipher available. Run it once before any cipher.
 */
public class CryptoInitializer {

	public static synchronized void apply() {
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}
}
