/*
 * Provides the checks a payment needs before it starts on Android. Each protected method reads the
 * shared static activity or parameter, then inspects one thing: the app's manifest activities,
 * permissions, meta-data, network state or the request text. It returns true only when that
 * condition holds, and most failures also show a short Toast. Every compared name and shown
 * message is built at run time by decodeString, and the instance initializer fills the four final
 * fields once per object. Subclasses must assign activity, and parameter where it is used, before
 * calling a check, because both are static and shared by every instance.
 */
package com.skplanet.payplanet.dodo;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.skplanet.payplanet.iap.client.IapClientConfig;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractPaymentValidator implements PaymentValidator {
	/**
	 * Static, so every validator instance shares it, and a new assignment replaces it for all of
	 * them. Each check except validateMandatory and checkJsonValidation dereferences it, so it
	 * must be set first.
	 */
	protected static Activity activity;

	/**
	 * Request text read by validateMandatory and checkJsonValidation. checkJsonValidation returns
	 * false for null or empty text, while validateMandatory calls contains on it directly.
	 */
	protected static String parameter;

	private final String activityClassName;

	private final String metaDataKey;

	private final String keyName;

	private final String[] permissionNames;

	/**
	 * decodeString walks this table as running differences: each entry it reads adds (entry − 644)
	 * to the previous character code.
	 */
	private static final short[] decodeTable = {88, -39, -19, 88, 722, 575, 680, 631, 640, 647, 671, 629, 636, 651, 643, 635,
			670, 632, 645, 625, 663, 629, 646, 641, 633, 661, 626, 661, 623, 654, 639, 629, 661, 627, 656, 652, 653,
			641, 640, 653, 650, 621, 583, 715, 642, 659, 560, 692, 661, 646, 652, 634, 650, 642, 657, 607, 664, 657,
			631, 650, 642, 657, 562, 713, 663, 623, 646, 655, 648, 633, 650, 643, 566, 723, 632, 644, 662, 641, 563,
			652, 653, 641, 640, 653, 650, 621, 583, 692, 661, 646, 652, 634, 650, 642, 575, 722, 631, 656, 636, 575,
			717, 654, 561, 722, 645, 649, 560, 714, 653, 650, 637, 634, 656, 643, 644, 635, 642, 661, 633, 657, 631,
			655, 649, 659, 644, 637, 639, 652, 653, 641, 640, 653, 650, 621, 583, 721, 636, 659, 625, 592, 699, 641,
			663, 625, 579, 722, 645, 649, 560, 714, 653, 650, 637, 634, 657, 634, 658, 641, 638, 639, 590, 710, 633,
			657, 639, 640, 654, 644, 634, 650, 643, 580, 680, 631, 642, 646, 648, 657, 627, 670, 632, 638, 650, 656,
			642, 581, 713, 636, 649, 640, 633, 657, 635, 659, 574, 698, 655, 633, 655, 579, 671, 668, 659, 619, 658,
			641, 722, 575, 671, 649, 650, 629, 657, 640, 635, 659, 652, 653, 641, 640, 653, 650, 621, 583, 723, 643,
			635, 575, 723, 635, 574, 711, 656, 643, 636, 647, 642, 608, 681, 637, 657, 637, 642, 658, 561, 727, 630,
			659, 644, 633, 649, 637, 573, 717, 654, 561, 721, 640, 654, 644, 634, 649, 637, 652, 653, 641, 640, 653,
			650, 621, 583, 721, 636, 659, 625, 592, 699, 641, 663, 625, 579, 723, 631, 652, 639, 642, 661, 560, 722,
			645, 649, 560, 714, 653, 650, 637, 634, 657, 634, 658, 641, 638, 639, 590, 710, 633, 657, 639, 640, 654,
			644, 634, 650, 643, 580, 680, 631, 640, 647, 671, 629, 636, 651, 643, 635, 670, 632, 645, 625, 663, 629,
			657, 634, 658, 641, 638, 639, 590, 710, 633, 657, 639, 640, 654, 644, 634, 650, 643, 652, 653, 641, 640,
			653, 650, 621, 583, 677, 659, 637, 666, 635, 627, 657, 645, 634, 650, 643, 598, 717, 654, 561, 722, 645,
			649, 560, 730, 623, 655, 641, 639, 636, 659, 632, 651, 633, 636, 659, 590, 683, 659, 637, 634, 667, 627,
			657, 645, 634, 650, 643, 722, 575, 663, 646, 644, 646, 658, 644, 656, 627, 635, 659, 647, 636, 647, 637,
			664, 632, 645, 625, 663, 629, 7664, -3100, 18728, -13976, 4340, 11568, -9832, -8624, 9076, 11956, -13703,
			-2205, 17840, -18316, -248, 20496, 695, 638, 650, 593, -15236, 844, 16324, -20496, 10836, -2916, 15152,
			-10328, -3116, 4441, -8221, 672, 20430, 722, 575, 680, 631, 642, 646, 648, 657, 627, 670, 632, 638, 650,
			652, 653, 641, 640, 653, 650, 621, 583, 724, 633, 657, 639, 640, 654, 644, 634, 650, 643, 566, 722, 645,
			649, 560, 709, 655, 644, 647, 652, 626, 643};

	/**
	 * Only read in checkMetadata's error path. There 184 & 0x6e = 40 is the length argument, so
	 * that message is 45 characters long.
	 */
	private static int decodeOffset = 184;

	// Decodes an obfuscated string from the table.
	private static String decodeString(int offset, byte key, int subtracter)
    {
        // Result length is key + 5, so key 0 gives 5 characters, and a byte key allows at most
        // 132.
        char[] newChars = new char[key + 5];
        int index = 0;
        // Together with the pre-increment below, the first table index read is offset + 5 and the
        // last is offset + key + 8. For example, offset −1 with key 14 reads indices 4 to 21.
        offset += 4;
        // The first character code is 44208 − subtracter, and each later one adds the next table
        // entry minus 644. For example, subtracter 44117 starts at code 91.
        int c = 44208 - subtracter;
        while (true) {
            offset++;
            newChars[index++] = (char) c;
            if (index == newChars.length)
                return new String(newChars).intern();
            c = c + decodeTable[offset] - 644;
        }
    }

	{
		// decodeTable[2] is −19, so the key is 19 and the expected activity name is 24 characters
		// long.
		activityClassName = decodeString(178,(byte)-AbstractPaymentValidator.decodeTable[2],44109);
		metaDataKey = decodeString(380,(byte)10,44103);
		keyName = decodeString(326,(byte)13,44111);
		// checkPermission uses each entry as a String.format pattern with keyName as the only
		// argument.
		permissionNames = new String[]{
				decodeString(201,(byte)6,44171), decodeString(394,(byte)18,44171),
				decodeString(449,(byte)9,44171), decodeString(-1,(byte)14,44171)
		};
	}

	/**
	 * Scans the activities declared in the app's own package for the one whose name equals
	 * activityClassName. It returns true only if that activity's configChanges include both
	 * orientation and keyboardHidden. If the activity is found without both flags, it shows a
	 * Toast and returns false. If the activity is absent, it returns false at the end with no
	 * Toast.
	 */
	protected boolean hasPaymentActivity() {
		PackageManager manager = activity.getPackageManager();
		String packageName = activity.getPackageName();
		try {
			PackageInfo packageInfo = manager.getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
			ActivityInfo[] activities = packageInfo.activities;

			for (ActivityInfo activityInfo : activities) {
				if (activityInfo.name.equals(activityClassName)) {
					// Both bits are required, so an activity that declares only orientation still
					// fails.
					if ((activityInfo.configChanges & ActivityInfo.CONFIG_ORIENTATION) != 0
							&& (activityInfo.configChanges & ActivityInfo.CONFIG_KEYBOARD_HIDDEN) != 0) {
						return true;
					}

					Toast.makeText(
							activity,
							decodeString(211,(byte)43,44117),
							Toast.LENGTH_SHORT).show();

					return false;
				}
			}

		} catch (NameNotFoundException e) {

			// The package looked up is the caller's own, so this path is only reached if
			// PackageManager cannot resolve it.
			Toast.makeText(
					activity,decodeString(74,(byte)29,44117),Toast.LENGTH_SHORT).show();
			return false;
		}

		return false;
	}

	/**
	 * Formats each of the four patterns with keyName and asks PackageManager whether the app's
	 * package holds the result. It stops at the first denied permission with a Toast and false,
	 * and returns true only when all four pass.
	 */
	protected boolean checkPermission() {
		PackageManager packageManager = activity
				.getPackageManager();

		String packageName = activity.getPackageName();

        for (String permissionName : permissionNames) {
            String permissionValue = String.format(permissionName,keyName);
            if (packageManager.checkPermission(permissionValue, packageName)
                    == PackageManager.PERMISSION_DENIED) {

                Toast.makeText(
                        activity,
                        decodeString(462,(byte)26,44117), Toast.LENGTH_SHORT).show();

                return false;
            }
        }

		return true;
	}

	/**
	 * Collects whichever of two runtime permissions are not yet granted. If any are missing, it
	 * shows a Toast, asks for them and returns false, so the caller must wait for the permission
	 * result before retrying. Activity.checkSelfPermission and requestPermissions exist only from
	 * API level 23.
	 */
	protected boolean checkPermissionForAndroidM(){
		/**
		 * Check for runtime permission of android
		 */
		List<String> runtimePermission = new LinkedList<String>();


		if (activity.checkSelfPermission(decodeString(292,(byte)30,44111))
			    != PackageManager.PERMISSION_GRANTED) {
			runtimePermission.add(decodeString(292,(byte)30,44111));
		}

		if (activity.checkSelfPermission(decodeString (149,(byte)25,44111))
				!= PackageManager.PERMISSION_GRANTED) {
			runtimePermission.add(decodeString (149,(byte)25,44111));
		}

		if(runtimePermission.size() > 0){
			Toast.makeText(activity, decodeString(416,(byte)29,0), Toast.LENGTH_SHORT).show();
			// The request code is the number of missing permissions, 1 or 2, and
			// onRequestPermissionsResult receives that number.
			activity.requestPermissions(runtimePermission.toArray(new String[runtimePermission.size()])
					, runtimePermission.size());
			return false;
		}
		return true;
	}

	/**
	 * Reads the application meta-data and compares the integer stored under metaDataKey with
	 * IAP_API_VERSION parsed as an int. A match returns true. A mismatch, a missing key or missing
	 * meta-data each show a Toast and return false.
	 */
	protected boolean checkMetadata() {
		try {
			ApplicationInfo info = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(),
							PackageManager.GET_META_DATA);

			Bundle bundle;

			if ((bundle = info.metaData) != null) {
				if (bundle.containsKey(metaDataKey)) {
					// Bundle.getInt returns 0 when the value is absent or not an int, so a
					// non-integer entry counts as a version mismatch.
					int metaValue = bundle.getInt(metaDataKey);

					// Integer.parseInt throws NumberFormatException for a non-numeric version
					// string, and only NameNotFoundException is caught here.
					boolean results = metaValue == Integer.parseInt(IapClientConfig
							.getInstance().getIAP_API_VERSION());

					if (!results) {
						
						Toast.makeText(
								activity,
								decodeString(343,(byte)28,44117),
								Toast.LENGTH_SHORT).show();
					}

					return results;
				} else {
					Toast.makeText(
							activity,
							decodeString(122,(byte)23,44117),
							Toast.LENGTH_SHORT).show();

					return false;
				}
			} else {
				Toast.makeText(
						activity,
						decodeString(258,(byte)30,44117), Toast.LENGTH_SHORT).show();

				return false;
			}

		} catch (NameNotFoundException e) {
			
			Toast.makeText(activity,decodeString(30,(byte)(decodeOffset & 0x6e),44117),Toast.LENGTH_SHORT).show();

			e.printStackTrace();

			return false;
		}
	}

	/**
	 * Returns true only when an active network exists and reports itself connected. With no active
	 * network, for example when every interface is down, the result is false.
	 */
	protected boolean checkNetworkState() {
		ConnectivityManager manager = (ConnectivityManager) activity
				.getSystemService(decodeString(107,(byte)7,44109));
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();

		if (networkInfo == null) {
			return false;
		} else if (networkInfo.isConnected()) {
			return true;
		}
		IapClientConfig.getInstance().getSandboxMode();
		return false;
	}

	/**
	 * Uses plain substring tests, so each required text may appear anywhere in parameter, even
	 * inside a value. Both key-0 calls produce five-character texts, and both must be present.
	 */
	protected boolean validateMandatory() {
		if (!parameter.contains(decodeString(118,(byte)0,44111))) {
			return false;
		}

		if (!parameter.contains(decodeString(17,(byte)5,44096))) {
			return false;
		}

		return true;
	}

	/**
	 * Returns false for null or empty text, for text that does not parse as a JSON object, and
	 * when either of two top-level keys is absent. JSONObject.has is true even when a key's value
	 * is JSON null.
	 */
	protected boolean checkJsonValidation() {
		if (TextUtils.isEmpty(parameter)) {
			return false;
		}

		JSONObject json = null;

		try {
			json = new JSONObject(parameter);
		} catch (JSONException e) {
			return false;
		}

		if (!json.has(decodeString(375,(byte)1,44099))) {
			return false;
		}

		if (!json.has(decodeString(26,(byte)0,44096))) {
			return false;
		}

		return true;
	}
}
