/*
 * Round-trips text through CipherUtils in both client modes, each set by rebuilding the
 * IapClientConfig singleton, and the two modes must give different hex for the same text. It then
 * checks that the DES helper is repeatable and sensitive to its key, and covers the hex and Base64
 * helpers.
 */
package com.skplanet.payplanet.internal.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.skplanet.payplanet.iap.client.IapClientConfig;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class CipherUtilsTest {

    @Test
    public void roundTripsInBothModes() throws Exception {
        CryptoInitializer.apply();
        String text = "item=0910001&price=1000&tid=42";
        String[] hex = new String[2];
        for (int m = 0; m < 2; m++) {
            // The first pass runs in sandbox mode, the second in the other mode.
            mode(m == 0);
            hex[m] = CipherUtils.encrypt(text);
            assertEquals(text, CipherUtils.decrypt(hex[m]));
            // getFullCipherText returns Base64, which is decoded here before the raw bytes are
            // decrypted.
            byte[] full = Base64.decode(CipherUtils.getFullCipherText(text));
            assertEquals(text, CipherUtils.decryptToByteArray(full));
            String seed = CipherUtils.seedEncrypt(text);
            // The seed result is URL-encoded, so it is decoded before decrypting.
            assertEquals(text, CipherUtils.seedDecrypt(URLDecoder.decode(seed, StandardCharsets.US_ASCII)));
        }
        assertFalse(hex[0].equals(hex[1]));

        // The DES text is the cipher bytes read in the default charset, so it cannot decrypt back.
        String des = CipherUtils.desEncryptEcb128("key-8-by", text);
        assertEquals(des, CipherUtils.desEncryptEcb128("key-8-by", text));
        assertFalse(des.equals(CipherUtils.desEncryptEcb128("key-8-bz", text)));
        // A five-character key makes both DES calls return null.
        assertNull(CipherUtils.desEncryptEcb128("key-5", text));
        assertNull(CipherUtils.desDecryptEcb128("key-5", des));

        // Covers every hex digit, bytes above 0x7f and a zero byte, so hex must keep leading zero
        // digits and not carry sign bits.
        byte[] bytes = {0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xab, (byte) 0xcd, (byte) 0xef, 0};
        assertArrayEquals(bytes, CipherUtils.toByte(CipherUtils.toHex(bytes)));
        assertEquals(text, CipherUtils.fromHex(CipherUtils.toHex(text)));
        // Lengths 1 to 5 cover every Base64 padding case, since 1 to 5 mod 3 gives 1, 2, 0, 1, 2.
        // Each is checked against the JDK encoder.
        for (int n = 0; n < 5; n++) {
            byte[] in = Arrays.copyOf(bytes, n + 1);
            assertEquals(java.util.Base64.getEncoder().encodeToString(in), new String(Base64.encode(in)));
            assertArrayEquals(in, Base64.decode(new String(Base64.encode(in))));
        }
    }

    /** A fresh client in the given mode, as getPlugin's first request makes it. */
    private static void mode(boolean sandbox) throws Exception {
        Field instance = IapClientConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        IapClientConfig.initPayplanetContext(null, sandbox);
        assertEquals(sandbox, IapClientConfig.getInstance().getSandboxMode());
    }
}
