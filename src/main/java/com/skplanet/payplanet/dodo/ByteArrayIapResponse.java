/*
 * Holds a response body as a byte array together with the charset name used to turn it back into
 * text. getContent, getContentLength and getContentToString all read that same array. The String
 * constructors encode with the given charset and fall back to the platform default when the name
 * is unsupported.
 */
package com.skplanet.payplanet.dodo;

import com.skplanet.dodo.IapResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class ByteArrayIapResponse implements IapResponse {

    private byte[] contentBytes;

    private String charsetName;

    public ByteArrayIapResponse(byte[] content, String charSet) {
        this.contentBytes = content;
        this.charsetName = charSet;
    }

    public ByteArrayIapResponse(String str) {
        // The charset name comes from decodeString(−1), a five-character string built from
        // keyBytes.
        this(str, decodeString(-1).intern());
    }

    public ByteArrayIapResponse(String str, String charSet) {

        try {
            // The charset name is still stored when this falls back, so getContentToString falls
            // back to the default charset as well.
            this.contentBytes = str.getBytes(charSet);
        } catch (UnsupportedEncodingException e) {
            this.contentBytes = str.getBytes();
        }

        this.charsetName = charSet;
    }

    @Override
    public InputStream getContent() throws IOException {
        return new ByteArrayInputStream(contentBytes);
    }

    @Override
    public long getContentLength() {
        // Counts bytes, not characters, so multi-byte text gives a larger number than its String
        // length.
        return contentBytes.length;
    }

    @Override
    public String getContentToString() {
        String str;
        try {
            str = new String(contentBytes, charsetName);
        } catch (UnsupportedEncodingException e) {
            str = new String(contentBytes);
        }

        return str;
    }

    @Override
    public String getContentEncoding() {
        return charsetName;
    }

    private final static byte[] keyBytes = new byte[]{
        49,16,-127,-93,65,61,-84,110
    };

    // Decodes an obfuscated five-byte string from the key table.
    private static String decodeString(int offset)
    {
        // Always five bytes: the first is 117, and each later one adds keyBytes[offset+5 …
        // offset+8] − 23. Offset −1 therefore reads indices 4 to 7 of the eight-byte table.
        byte[] newBytes = new byte[5];
        int index = 0;
        int c = 117;
        offset += 4;
        while (true) {
            offset++;
            newBytes[index] = (byte) c;
            if (index == 4)
                return new String(newBytes, 0);
            index++;
            c = c + keyBytes[offset] - 23;
        }
    }
}
