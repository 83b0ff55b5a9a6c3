/*
 * Defines the result codes returned by the validators and the request handler, zero for success
 * and -1 through -6 for failures, with a message for each code. getBundleResultMessage builds each
 * message at call time with decode from MESSAGE_DATA, choosing a size and offset per code. A code
 * outside the switch gets the same decode arguments as -1, and so the same message.
 */
package com.skplanet.payplanet.dodo;

public class IapValidationConstant {
	
	public static final int BUNDLE_CODE_SUCCESS = 0;
	/**
	 * The request handler returns -1 for a null callback.
	 */
	public static final int BUNDLE_CODE_M1 = -1;
	public static final int BUNDLE_CODE_M2 = -2;
	public static final int BUNDLE_CODE_M3 = -3;
	public static final int BUNDLE_CODE_M4 = -4;
	public static final int BUNDLE_CODE_M5 = -5;
	/**
	 * -6 covers two checks: the runtime permission check on API 23 and up, and the general
	 * permission check.
	 */
	public static final int BUNDLE_CODE_M6 = -6;

	
	public static final String BUNDLE_MESSAGE_SUCCESS = "Request success";
	public static final String BUNDLE_MESSAGE_M1 = "Request failed : Internal error";
	public static final String BUNDLE_MESSAGE_M2 = "Request failed : Please check IapWeb activity in AndroidManifest.xml";
	public static final String BUNDLE_MESSAGE_M3 = "Request failed : Please check meta-data in AndroidManifest.xml";
	public static final String BUNDLE_MESSAGE_M4 = "Request failed : Network is unavailable please configure the network first";
	public static final String BUNDLE_MESSAGE_M5 = "Request failed : Validation error";
	public static final String BUNDLE_MESSAGE_M6 = "Request failed : Please check essential permissions in this device";
	private static final byte[] MESSAGE_DATA = {61, 83, 60, 80, -21, -14, -6, 14, -16, -3, 82, -72, 3, -10, -5, 5, -1, 66, -28, 24, -50, -30, 5, 2, -20, 12, 67, -69, -7, 1, 0, -10, 73, -71, -16, -2, 12, -11, -8, 9, 6, -13, 74, -82, 9, -15, 3, 2, -12, -2, 8, -8, -1, -7, 81, -75, -7, 76, -86, 10, -3, -12, 81, -70, -3, -19, 11, 4, -4, -21, -14, -6, 14, -16, -3, 82, -72, 3, -10, -5, 5, -1, 66, -28, 24, -50, -30, 5, 2, -20, 12, 67, -69, -7, 1, 0, -10, 73, -43, -26, -17, 23, -16, 1, 64, -67, -4, -19, 9, -15, 11, -13, -7, 87, -75, -7, 76, -35, -47, 8, -16, 1, 4, 3, 21, -22, -15, 3, 1, -1, -16, -3, 68, -76, 9, -1, -21, -14, -6, 14, -16, -3, 82, -72, 3, -10, -5, 5, -1, 66, -28, 24, -50, -30, 5, 2, -20, 12, 67, -69, -7, 1, 0, -10, 73, -79, 6, -17, 17, 50, -57, 1, -21, 17, 63, -75, -7, 76, -35, -47, 8, -16, 1, 4, 3, 21, -22, -15, 3, 1, -1, -16, -3, 68, -76, 9, -1, -21, -14, -6, 14, -16, -3, 82, -72, 3, -10, -5, 5, -1, 66, -28, 24, -48, -25, -17, -5, 6, -5, 5, 73, -75, -12, 81, -87, 5, 11, -23, 19, -10, -5, 9, -3, -12, 5, 67, -82, 2, 5, 2, -20, 12, 67, -69, -14, -1, 6, -5, 0, -16, 1, 11, 67, -86, 10, 1, 67, -80, 7, -17, -5, 6, -5, 5, 73, -72, -5, -11, -3, -3, -21, -14, -6, 14, -16, -3, 82, -85, -4, 16, -2, -4, -16, -2, -21, -14, -6, 14, -16, -3, 82, -72, 3, -10, -5, 5, -1, 66, -28, 24, -56, -13, -13, 1, 3, 1, -21, 9, -8, -1, 76, -71, -15, -2, 1, -5, -21, -14, -6, 14, -16, -3, 82, -72, 3, -10, -5, 5, -1, 66, -28, 24, -43, -39, -8, 13, -15, 2, 11, -13, 74, -71, -15, -2, 1, -5};
	/**
	 * Read by the M2 to M4 cases and masked or shifted into decode arguments. For example, M4
	 * passes 237 >>> 2 = 59 as size and 237 & 0x3d3 = 193 as offset, so it reads
	 * MESSAGE_DATA[197..269].
	 */
	private static int messageSeed = 237;

    public static String getBundleResultMessage(int code) {
        String msg;

        // Every case passes MESSAGE_DATA[30] as seed, so all messages share the same first
        // character rule and differ only in size and offset.
        switch (code) {
        case BUNDLE_CODE_SUCCESS:
            msg = decode(MESSAGE_DATA[30], (short) (MESSAGE_DATA[30] | 0x10a), MESSAGE_DATA[30]);
        	break;
            
        case BUNDLE_CODE_M1:
            msg = decode(MESSAGE_DATA[279], (short) (MESSAGE_DATA[279] | 0x128), MESSAGE_DATA[30]);
            break;
            
        case BUNDLE_CODE_M2:
            msg = decode((short) 53, (short) (messageSeed & 0x153), MESSAGE_DATA[30]);
            break;
            
        case BUNDLE_CODE_M3:
            msg = decode((byte) -MESSAGE_DATA[118], (short) (messageSeed & 0x396), MESSAGE_DATA[30]);
            break;
            
        case BUNDLE_CODE_M4:
            msg = decode((byte) (messageSeed >>> 2), (short) (messageSeed & 0x3d3), MESSAGE_DATA[30]);
            break;
            
        case BUNDLE_CODE_M5:
            msg = decode((byte) (MESSAGE_DATA[228] - 1), 280, MESSAGE_DATA[30]);
            break;
            
        case BUNDLE_CODE_M6:
            msg = decode((byte) (MESSAGE_DATA[169] + 1), MESSAGE_DATA[30], MESSAGE_DATA[30]);
            break;

        default:
            // These are the same arguments as the -1 case, so an unknown code yields the
            // internal-error message.
            msg = decode(MESSAGE_DATA[279], (short) (MESSAGE_DATA[279] | 0x128), MESSAGE_DATA[30]);
            break;
        }

        return msg;
    }

	// MESSAGE_DATA에 인코딩된 문자열을 복원함
	private static String decode(short size, int offset, int seed) {
		// Produces size + 15 characters. The first is 82 + 3 * seed, and each next one subtracts
		// MESSAGE_DATA[index] + 2. It reads MESSAGE_DATA[offset + 4] through [offset + size + 17], which
		// must stay inside the array; e.g. size 2, offset 0 gives 17 characters from indices
		// 4..19.
		byte[] buf = new byte[size + 15];
		// The index starts at -1 because it is incremented before each write, so the first byte
		// lands at index 0.
		int i = -1;
		int index = 4 + offset;
		int value = 82 + 3 * seed;
		int last = size + 14;
		while (true) {
			i++;
			buf[i] = (byte)value;
			if (i == last)
				return new String(buf, 0).intern();
			// Each later byte subtracts the current table entry plus 2, and then the read index
			// moves on.
			value -= MESSAGE_DATA[index];
			index++;
			value -= 2;
		}
	}
}
