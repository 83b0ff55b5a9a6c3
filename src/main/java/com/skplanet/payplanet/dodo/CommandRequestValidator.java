/*
 * Checks a command request against device and app preconditions and returns zero when every check
 * passes, or the negative code of the first check that fails. The checks run in a fixed order: the
 * runtime permission check on API 23 and up, then metadata, network state, JSON content and
 * permissions. A request that fails several checks therefore gets the code of the earliest one.
 */
package com.skplanet.payplanet.dodo;

import android.app.Activity;
import android.os.Build;

public class CommandRequestValidator extends AbstractPaymentValidator
{

	public CommandRequestValidator(Activity activity, String parameter)
	{
		this.activity = activity;
		this.parameter = parameter;
	}

	@Override
	public int validate()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkPermissionForAndroidM()) {

            decode(0, (short) 0, (short) 1).intern();
            byte offset = (byte) (STRING_DATA[0] - 1);
            decode(offset, offset, (byte) (offset - 1)).intern();
            return IapValidationConstant.BUNDLE_CODE_M6;
            
        } else if (!checkMetadata()) {
			return IapValidationConstant.BUNDLE_CODE_M3;
		} else if (!checkNetworkState()) {

			return IapValidationConstant.BUNDLE_CODE_M4;

		} else if (!checkJsonValidation()) {

			return IapValidationConstant.BUNDLE_CODE_M5;

		} else if (!checkPermission()) {

			return IapValidationConstant.BUNDLE_CODE_M6;

		}

		return IapValidationConstant.BUNDLE_CODE_SUCCESS;
	}
	
	private static final byte[] STRING_DATA = { 2, -57, -57, -3, -5, -29, -11, -12, -26, -16, -6, -22, -15, 62, -49, -61,
			-6, -30, -13, -10, -11, 7, -17, -17, -17 };

	// STRING_DATA에 인코딩된 문자열을 복원함
	private static String decode(int count, short seed, short offset)
	{
		// Builds count * 15 + 4 bytes. The first byte is seed * 47 + 65, and each later byte
		// subtracts STRING_DATA[j] + 16, with j starting at offset * 18 + 4. For example, count 0
		// and offset 0 give 4 bytes read from indices 4..6.
		byte[] arrayOfByte = new byte[count * 15 + 4];
		int i = 0;
		int j = offset * 18 + 4;
		int m = seed * 47 + 65;
		int n = count * 15 + 3;
		while (true)
		{
			arrayOfByte[i] = ((byte)m);
			if (i == n)
				break;
			i++;
			int i1 = STRING_DATA[j];
			j++;
			m = m + -i1 - 16;
		}
		// The hibyte constructor sets each char to (0 << 8) | (b & 0xff), so every byte maps to
		// one char in 0..255.
		return new String(arrayOfByte, 0);
	}
}
