/*
 * Encrypts and decrypts strings with javax.crypto ciphers and turns results into hex, Base64 or
 * URL-encoded text. It chooses a built-in key by IapClientConfig's sandbox flag. Algorithm names,
 * the charset name, the hex digits and both encoded keys are rebuilt at run time by
 * decodeStringTable from stringTable. The entry points without a key fetch and Base64-decode a
 * key, then delegate to the two-argument overloads, which call seedEncryptBytes or
 * seedDecryptBytes. desCipher is a separate path that uses the caller's own key.
 */
package com.skplanet.payplanet.internal.crypto;

import com.skplanet.payplanet.iap.client.IapClientConfig;

import java.io.IOException;
import java.net.URLEncoder;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtils
{
    /**
     * Each entry is a step between consecutive characters of a rebuilt string. Changing any entry
     * changes every string whose range spans it.
     */
    private final static byte stringTable[] = { 69, 5, -1, 45, -6, -16, -3, -16, -3,
            -3, -3, -3, -3, -3, -3, -3, -3, -10, -3, -3, -3, -3, -3, -3,
            -16, 34, -24, 0, -1, 17, -35, 3, 6, -18, 28, -29, 13, -5, -2,
            -7, -7, 5, -1, 12, 23, -13, 10, 32, -69, 20, -14, 30, -31, 16,
            -22, 17, 35, -39, 38, -56, -12, 35, 7, 1, -56, 40, -6, 18, -2,
            28, -51, 70, -52, 8, -18, -9, 19, 17, -43, -10, 20, 25, -20, -33,
            41, 7, -41, -16, 42, -6, 18, -2 };

    /**
     * Start position for the production key string. Because this static is not final, changing it
     * alters the key used by every method that has no key parameter.
     */
    private static int       keyOffset   = 64;

    public static String seedEncrypt(String plainText)
    {
        String key        =null;
        String result    = null;

        try
        {
            // Sandbox and production keys are separate Base64 strings. The decoded bytes become
            // the key String with the platform default charset.
            if(IapClientConfig.getInstance().getSandboxMode()){
            	key = new String(Base64.decode(decodeStringTable((byte)-stringTable[38],(byte)stringTable[27],(byte)stringTable[84])));
            }
            else{
            	key = new String(Base64.decode(decodeStringTable((byte)stringTable[27],(byte)stringTable[27],(byte)keyOffset)));
            }

            // The third argument is the same rebuilt charset name passed to URLEncoder below and
            // to getBytes elsewhere in this class.
            result = SeedCipher.encrypt(plainText, key,decodeStringTable((byte)stringTable[53],(byte)stringTable[76],(byte)(stringTable[58] - 1)));
            // URL-encodes the result so that the cipher text can travel as a query or form value.
            result = URLEncoder.encode(result, decodeStringTable((byte)stringTable[53],(byte)stringTable[76],(byte)(stringTable[58] - 1)));

        } catch (IOException e)
        {
            // On IOException the stack trace is printed and null is returned instead of an
            // exception.
            e.printStackTrace();
        }

        return result;
    }

    public static String seedDecrypt(String cipherText)
    {
        String key        =null;
        String result    = null;

        try
        {

            if(IapClientConfig.getInstance().getSandboxMode()){
            	key = new String(Base64.decode(decodeStringTable((byte)-stringTable[38],(byte)stringTable[27],(byte)stringTable[84])));
            }
            else{
            	key = new String(Base64.decode(decodeStringTable((byte)stringTable[27],(byte)stringTable[27],(byte)keyOffset)));
            }

            result = SeedCipher.decrypt(cipherText, key,decodeStringTable((byte)stringTable[53],(byte)stringTable[76],(byte)(stringTable[58] - 1)));
        }
        catch (IOException e)
        {
            // Failure is reported as a null result, as in seedEncrypt.
            e.printStackTrace();
        }
        return result;
    }

    public static String desEncryptEcb128(String key, String input)
    {
        // Returns null whenever desCipher fails. Otherwise the raw cipher bytes become a String
        // with the platform default charset.
        byte output[] = desCipher(Cipher.ENCRYPT_MODE, key, input);
        if (output == null)
        {
            return null;
        }

        return new String(output);
    }

    public static String desDecryptEcb128(String key, String input)
    {
        byte output[] = desCipher(Cipher.DECRYPT_MODE, key, input);
        if (output == null)
        {
            return null;
        }

        return new String(output);
    }

    /**
     * mode is Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE, passed straight to init.
     */
    private static byte[] desCipher(int mode, String key, String input)
    {
        byte cipher[] = null;
        byte keySrc[] = null;
        byte inputSrc[] = null;

        try
        {
            // Key and input are both encoded with the rebuilt charset name, so the key's byte
            // length depends on that charset and must suit the chosen algorithm.
            keySrc      = key.getBytes(decodeStringTable((byte)stringTable[53],(byte)stringTable[76],(byte)(stringTable[58] - 1)));
            inputSrc    = input.getBytes(decodeStringTable((byte)stringTable[53],(byte)stringTable[76],(byte)(stringTable[58] - 1)));

            // The transformation and the key algorithm name come from different table ranges and
            // are both rebuilt on each call.
            Cipher c = Cipher.getInstance(decodeStringTable((byte)-stringTable[83],(byte)(stringTable[1] - 1),(byte)stringTable[67]));
            c.init(mode, new SecretKeySpec(keySrc, decodeStringTable((byte)-stringTable[83],(byte)(stringTable[49] + 1),(byte)stringTable[63])));
            cipher = c.doFinal(inputSrc);

        }
        catch (Exception e)
        {
            // Any failure, such as an unknown algorithm, a bad key length or bad padding, is
            // swallowed and reported as null.
            cipher = null;
        }
        return cipher;
    }
    

    public static String decrypt(String cipherText) throws Exception
    {
        String key = null;
        
        // This is the same sandbox or production key choice as in seedEncrypt, repeated in each
        // method that has no key parameter.
        if(IapClientConfig.getInstance().getSandboxMode()){
        	key = new String(Base64.decode(decodeStringTable((byte)-stringTable[38],(byte)stringTable[27],(byte)stringTable[84])));
        }
        else{
        	key = new String(Base64.decode(decodeStringTable((byte)stringTable[27],(byte)stringTable[27],(byte)keyOffset)));
        }

        // Expects hex text, which toByte turns back into bytes.
        return decrypt(key, cipherText);
    }

    public static String decryptToByteArray(byte[] cipherBytes) throws Exception
    {
        String key = null;
        
        if(IapClientConfig.getInstance().getSandboxMode()){
        	key = new String(Base64.decode(decodeStringTable((byte)-stringTable[38],(byte)stringTable[27],(byte)stringTable[84])));
        }
        else{
        	key = new String(Base64.decode(decodeStringTable((byte)stringTable[27],(byte)stringTable[27],(byte)keyOffset)));
        }

        return decryptToByteArray(key, cipherBytes);
    }
    /**
     * Returns Base64 of the raw cipher bytes from encryptToByteArray, whereas encrypt returns hex.
     */
    public static String getFullCipherText(String plainText) throws Exception{

        byte[] encBase64 = encryptToByteArray(plainText);
        encBase64 = Base64.encode(encBase64);

        return new String(encBase64);
    }

    public static String encrypt(String plainText) throws Exception
    {
    	
    	String key = null;
    	
    	if(IapClientConfig.getInstance().getSandboxMode()){
    		key = new String(Base64.decode(decodeStringTable((byte)-stringTable[38],(byte)stringTable[27],(byte)stringTable[84])));
    			
    	}	
    	else{
    		key = new String(Base64.decode(decodeStringTable((byte)stringTable[27],(byte)stringTable[27],(byte)keyOffset))); 
    	}

        return encrypt(key, plainText);
    }
    
    public static byte[] encryptToByteArray(String plainText) throws Exception
    {
    	String key = null;
    	
    	if(IapClientConfig.getInstance().getSandboxMode()){
    		key = new String(Base64.decode(decodeStringTable((byte)-stringTable[38],(byte)stringTable[27],(byte)stringTable[84])));
    			
    	}	
    	else{
    		key = new String(Base64.decode(decodeStringTable((byte)stringTable[27],(byte)stringTable[27],(byte)keyOffset))); 
    	}

        return encryptToByteArray(key, plainText);
    }
    
    public static String encrypt(String key, String plainText) throws Exception
    {
        // Uses the platform default charset for both key and plain text.
        // encryptToByteArray(String, String) instead encodes the plain text with the rebuilt
        // charset name, so the two methods can give different cipher text for non-ASCII input.
        return toHex(seedEncryptBytes(key.getBytes(), plainText.getBytes()));
    }
    
    public static byte[] encryptToByteArray(String key, String plainText) throws Exception
    {
        return seedEncryptBytes(key.getBytes(), plainText.getBytes(decodeStringTable((byte)stringTable[53],(byte)stringTable[76],(byte)(stringTable[58] - 1))));
    }
    public static String decrypt(String key, String cipherText) throws Exception
    {
        // Hex-decodes the cipher text, decrypts it, and builds the result with the platform
        // default charset.
        return new String(seedDecryptBytes(key.getBytes(), toByte(cipherText)));
    }

    public static String decryptToByteArray(String key, byte[] cipherBytes) throws Exception
    {
        // Decodes the plain text with the same charset name that encryptToByteArray uses, so the
        // two round-trip.
        return new String(seedDecryptBytes(key.getBytes(), cipherBytes), decodeStringTable((byte)stringTable[53],(byte)stringTable[76],(byte)(stringTable[58] - 1)));
    }

    private static byte[] seedEncryptBytes(byte[] userKey, byte[] plainTextBytes) throws Exception
    {
        SecretKeySpec seedKeySpec = null;
        Cipher seedCipher = null;

        // Key spec and Cipher use the same rebuilt name. seedDecryptBytes passes identical table
        // arguments, so encryption and decryption stay in step.
        seedKeySpec = new SecretKeySpec(userKey, decodeStringTable((byte)(stringTable[56] + 1),(byte)(stringTable[49] + 1),(byte)stringTable[2]));
        seedCipher = Cipher.getInstance(decodeStringTable((byte)(stringTable[56] + 1),(byte)(stringTable[49] + 1),(byte)stringTable[2]));

        seedCipher.init(Cipher.ENCRYPT_MODE, seedKeySpec);
        return seedCipher.doFinal(plainTextBytes);
    }

    private static byte[] seedDecryptBytes(byte[] userKey, byte[] cipherTextBytes) throws Exception
    {
        SecretKeySpec seedKeySpec = null;
        Cipher seedCipher = null;

        seedKeySpec = new SecretKeySpec(userKey, decodeStringTable((byte)(stringTable[56] + 1),(byte)(stringTable[49] + 1),(byte)stringTable[2]));
        seedCipher = Cipher.getInstance(decodeStringTable((byte)(stringTable[56] + 1),(byte)(stringTable[49] + 1),(byte)stringTable[2]));

        seedCipher.init(Cipher.DECRYPT_MODE, seedKeySpec);
        return seedCipher.doFinal(cipherTextBytes);
    }


    public static String toHex(String text)
    {
        // Encodes the text with the platform default charset before the hex conversion.
        return toHex(text.getBytes());
    }

    public static String fromHex(String hex)
    {
        return new String(toByte(hex));
    }

    public static byte[] toByte(String hexString)
    {
        // Reads two hex digits per byte. An odd trailing digit is ignored, and a non-hex pair
        // throws NumberFormatException. byteValue wraps, so "ff" parses as 255 and becomes -1.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        return result;
    }

    public static String toHex(byte[] data)
    {
        // Null gives an empty string rather than an exception.
        if (data == null)
        {
            return "";
        }

        StringBuffer stringBuffer = new StringBuffer(2 * data.length);

        for (int i = 0; i < data.length; i++)
        {
            // Each byte gives two characters, high nibble first. Masking with 0x0f keeps the index
            // in 0..15 even for negative bytes: for example, -1 >> 4 is -1, which masks to 15. The
            // digit string is rebuilt twice per byte.
            stringBuffer.append(decodeStringTable((byte)53,(byte)stringTable[73],(byte)stringTable[31]).charAt((data[i] >> 4) & 0x0f)).append(decodeStringTable((byte)53,(byte)stringTable[73],(byte)stringTable[31]).charAt((data[i]) & 0x0f));
        }

        return stringBuffer.toString();
    }

    // Rebuilds an obfuscated string from the running offsets stored in stringTable.
    private static String decodeStringTable(byte first, byte lengthOffset, short start){

    	// The first byte is 101 minus first. Each later byte is the previous one minus the table
    	// entry at pos minus 2. For example, with first 0 and a step of 3, the bytes run 101, 96.
    	int pos = start;
    	int value = 101 - first;

    	int count = 0;
    	// Gives the string length. It must be at least 1, or str[0] throws, and a negative value
    	// throws NegativeArraySizeException.
    	int len = 24 - lengthOffset;

    	// pos is raised by 4 here and by 1 before each byte, so the first step read is
    	// stringTable[start + 5].
    	pos += 4;

    	byte str[] = new byte[len];

    	while (true) {

    		pos++;

    		// The cast keeps only the low eight bits of value.
    		str[count] = (byte) value;

    		if (++count == len) {
    			// The byte-array constructor with a high byte of 0 maps each byte b to the char b
    			// & 0xff. intern returns one shared instance for equal strings.
    			return new String(str,0).intern();
    		}

    		value = value - stringTable[pos] - 2;
    	}
    }


}
