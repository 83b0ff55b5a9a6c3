/*
 * Static Base64 helpers that run one shared Base64Engine into an in-memory ByteArrayOutputStream
 * and return the collected bytes.
 */
package com.skplanet.payplanet.internal.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base64 {
	
	private static final Base64Engine engine = new Base64Engine();
	
    public static byte[] encode(byte[] in) throws IOException {
    	// Padded output size: each started group of three bytes gives four characters, so 5 bytes
    	// give (5+2)/3 = 2 groups, shifted left by 2 to 8.
    	int resultLength = (in.length + 2) / 3 << 2;
    	ByteArrayOutputStream bos = new ByteArrayOutputStream(resultLength);
    	try {
    		engine.encode(in, 0, in.length, bos);
    	} finally {
    		bos.close();
    	}
    	return bos.toByteArray();
    }

    public static byte[] decode(String in) throws IOException {
    	int resultLength = in.length() / 4 * 3;
    	ByteArrayOutputStream bos = new ByteArrayOutputStream(resultLength);
    	try {
    		engine.decode(in, bos);
    	} finally {
    		bos.close();
    	}
    	return bos.toByteArray();
    }
}
