/*
 * Builds the parameter strings for payment and command calls. makePaymentParams joins four
 * name-value pairs into one string, using key and separator pieces from decodeString.
 * makeCommandParams produces JSON holding a command type and a nested object with the result URL,
 * a one-element product array and an optional referer. Every key and separator is built by
 * decodeString over decodeTable.
 */
package com.skplanet.payplanet.dodo.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParameterBuilder {
	/**
	 * Values are appended exactly as given, with no escaping, and StringBuilder.append writes a
	 * null value as the text null.
	 */
	public static String makePaymentParams(String itemCode, String convertCode,
			String channelInfo, String menuCode) {
		StringBuilder sb = new StringBuilder();

		// decodeTable[36] − 1 is 0, so the offset-55 and offset-78 calls each yield one character.
		// One goes just before each value and the other just after it.
		sb.append(decodeString((byte) decodeTable[7], (byte) decodeTable[4], (byte) -decodeTable[8])).append(decodeString(55,(byte)(decodeTable[36]-1),(byte)(decodeTable[36]-1))).append(itemCode)
				.append(decodeString(78,(byte)(decodeTable[36]-1),(byte)((decodeTable[36]-1) | 0x1f))).append(decodeString((byte) decodeTable[4], (byte) decodeTable[40], (byte) 40)).append(decodeString(55,(byte)(decodeTable[36]-1),(byte)(decodeTable[36]-1))).append(convertCode)
				.append(decodeString(78,(byte)(decodeTable[36]-1),(byte)((decodeTable[36]-1) | 0x1f))).append(decodeString((byte) decodeTable[4], (byte) -decodeTable[25], (byte) ((byte) -decodeTable[25] | 0x10)))
				.append(decodeString(55,(byte)(decodeTable[36]-1),(byte)(decodeTable[36]-1))).append(channelInfo)
				.append(decodeString(78,(byte)(decodeTable[36]-1),(byte)((decodeTable[36]-1) | 0x1f))).append(decodeString((byte)(decodeTable[36]-1),(byte)decodeTable[29],(byte)decodeTable[29])).append(decodeString(55,(byte)(decodeTable[36]-1),(byte)(decodeTable[36]-1))).append(menuCode);

		return sb.toString();
	}

	public static String makeCommandParams(String resultUrl, String itemCode,
			String commandType) {
		return buildCommandJson(resultUrl, itemCode, commandType, null);
	}

	/**
	 * Same as the three-argument form but passes cp_referer through, and the referer key is only
	 * added when it is non-null.
	 */
	public static String makeCommandParams(String resultUrl, String itemCode,
			String commandType, String cp_referer) {
		return buildCommandJson(resultUrl, itemCode, commandType, cp_referer);
	}

	/**
	 * A JSONException is only logged, and the method then returns whatever JSON was built up to
	 * that point.
	 */
	private static String buildCommandJson(String resultUrl, String productCode,
			String commandTypeName, String referer) {
		JSONObject json = new JSONObject();
		JSONObject cmdsJson = new JSONObject();
		JSONArray productArray = new JSONArray();

		try {
			json.put(decodeString((byte)(decodeTable[35]-1), (byte) -decodeTable[1], (byte) (-decodeTable[1] + 2)), commandTypeName);

			cmdsJson.put(decodeString((byte) decodeTable[7], (byte) decodeTable[4], (byte) -decodeTable[8]), resultUrl);
			productArray.put(productCode);
			cmdsJson.put(decodeString((byte) decodeTable[4], (byte) decodeTable[40], (byte) 40), productArray);

			// With a null referer the key is omitted entirely rather than stored as JSON null.
			if (referer != null) {
				cmdsJson.put(decodeString((byte) decodeTable[7], (byte) -decodeTable[1], (byte) decodeTable[11]), referer);
			}

			json.put(decodeString((byte) decodeTable[4], (byte) decodeTable[4],
					(byte) (decodeTable[4] | 0x1b)), cmdsJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * The table has 44 entries (indices 0–43), and decodeString reads it as running differences of
	 * (entry − 2).
	 */
	private static final byte[] decodeTable = { 109, -5, -84, -61, 4, -1, -9,
			19, -16, 19, -19, 12, -3, -13, 19, -15, 14, 4, -1, -9, 19, -16,
			19, -19, 17, -11, 14, -6, 17, 2, -5, -3, 4, 19, -9, 8, 1, -6,
			17, -10, 9, -9, -9, -3 };

    // Decodes an obfuscated string from the table.
    private static String decodeString(int offset,byte key, byte subtracter)
    {
        int length = key;
        // The result has key + 1 bytes, and the first byte is 116 − offset.
        byte[] newBytes = new byte[length + 1];
        int index = 0;
        int c = 116 - offset;
        // The first index read is 44 − subtracter. With key 0 the loop returns before any read, so
        // subtracter 0 is allowed only then.
        int position = 43 - subtracter;
        while (true) {
            position++;
            newBytes[index] = (byte) c;
            if (index == length)
                return new String(newBytes, 0).intern();
            index++;
            c = c + decodeTable[position] - 2;
        }
    }
}
