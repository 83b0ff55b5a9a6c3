/*
 * Checks a payment request before launch and returns zero when every check passes, or the negative
 * code of the first check that fails. The checks run in this order: the runtime permission check
 * on API 23 and up, then the payment activity (-2), metadata (-3), network state (-4), mandatory
 * fields (-5) and permissions (-6). Unlike the command validator, it checks for the payment
 * activity and validates mandatory fields instead of checking JSON.
 */
package com.skplanet.payplanet.dodo;

import android.app.Activity;
import android.os.Build;

public class PaymentRequestValidator extends AbstractPaymentValidator
{

	public PaymentRequestValidator(Activity activity, String parameter)
	{
		this.activity = activity;
		this.parameter = parameter;
	}

	@Override
	public int validate()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkPermissionForAndroidM()) {
			return IapValidationConstant.BUNDLE_CODE_M6;
		} else if (!hasPaymentActivity()) {
			decode((short) 53, 13, (byte) -STRING_DATA[12]);
			decode(STRING_DATA[46], STRING_DATA[57], STRING_DATA[46]);
            return IapValidationConstant.BUNDLE_CODE_M2;
        } else if (!checkMetadata()) {
			decode((short) 53, 13, (byte) -STRING_DATA[12]);
			decode((byte) -STRING_DATA[12], STRING_DATA[6], STRING_DATA[38]);
			return IapValidationConstant.BUNDLE_CODE_M3;
		} else if (!checkNetworkState()) {
			decode((short) 53, 13, (byte) -STRING_DATA[12]);
			decode((byte) -STRING_DATA[12], STRING_DATA[46], STRING_DATA[10]);
			return IapValidationConstant.BUNDLE_CODE_M4;
		} else if (!validateMandatory()) {
			decode((short) 53, 13, (byte) -STRING_DATA[12]);
			decode(STRING_DATA[46], STRING_DATA[46], (byte) (STRING_DATA[46] | 0x3d));
			return IapValidationConstant.BUNDLE_CODE_M5;
		} else if (!checkPermission()) {
			decode((short) 53, 13, (byte) -STRING_DATA[12]);
			decode((byte) -STRING_DATA[12], STRING_DATA[33], 45);
			return IapValidationConstant.BUNDLE_CODE_M6;
		}
		
		return IapValidationConstant.BUNDLE_CODE_SUCCESS;
	}

	private static final byte[] STRING_DATA = { 15, 78, -100, 64, 22, -10, 4, 6, 4, -18, 16, 25, -19, -12,
			11, 4, -18, 6, -2, -6, -4, 4, 3, -7, 28, -20, -12, 6, 5, -9, 1, 11, -5, 2, -4, 4,
			3, -7, 31, -23, -14, 20, -2, 4, -18, 20, 0, 0, 0, -4, 4, 3, -7, 30, -22, -14, -2, 9,
			-2, 8, 25, -32, 20, -18, 16, 22, -10, 4, 6, 4, -18, 16 };

	// STRING_DATA에 인코딩된 문자열을 복원함
	private static String decode(short seed, int length, int offset)
	{
		// Returns 17 - length chars, so length must be below 17, or the first write or the array
		// allocation throws. The first char is 118 - seed, and each later char subtracts
		// STRING_DATA[j] - 1, with j starting at 65 - offset. For example, length 13 gives 4 chars
		// read from indices 65 - offset through 67 - offset.
		byte[] arrayOfByte = new byte[17 - length];
		int i = 0;
		int j = 64 - offset;
		int k = 118 - seed;
		int size = 17 - length;
		while (true)
		{
			j++;
			arrayOfByte[i++] = ((byte)k);
			if (i == size)
				break;
			int m = STRING_DATA[j];
			k = k - m + 1;
		}
		// The hibyte 0 constructor maps each byte to one char in 0..255, and intern returns the
		// shared pooled instance.
		return new String(arrayOfByte, 0).intern();
	}
}
