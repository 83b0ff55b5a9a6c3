/*
 * Connects to the external wallet billing service over AIDL and forwards balance and billing
 * requests to it. bindInteract builds an explicit service intent, adds a data URI that carries the
 * app's package name, and binds. Once the connection arrives, TmoneyServiceCallback is registered,
 * so results flow back to the WebCommandListener. The send methods do nothing while connected is
 * false. unbindInteract unregisters and unbinds. Package names, actions and messages are rebuilt
 * by decode from lookupTable.
 */
package com.skplanet.payplanet.iap.external.tmoney;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.skplanet.payplanet.dodo.webview.intr.WebCommandListener;
import com.fenlera.aidl.ITMoneyBillingService;

public final class TmoneyServiceManager {

	private ITMoneyBillingService billingService;
	private static final short[] lookupTable = { 46, -36, 115, 8, -76, -90, -151, -18, -95, -86, -89, -97, -68, -163, -29, -83, -101, -73, -88, -154, -68, -49, -85, -88, -91, -83, -95, -108, -70, -75, -84, -101, -94, -86, -76, -90, -151, -18, -95, -86, -89, -97, -68, -163, -29, -83, -101, -73, -88, -63, -132, -49, -83, -98, -115, -51, -82, -103, -75, -105, -86, -71, -68, -91, -75, -101, -157, -15, -78, -93, -159, -11, -172, -23, -75, -166, -23, -67, -109, -80, -85, -99, -87, -78, -95, -157, -36, -140, -11, -86, -89, -97, -68, -177, -5, -102, -75, -84, -101, -94, -86, -143, -76, -90, -151, -18, -95, -86, -89, -97, -68, -163, -37, -86, -71, -99, -82, -89, -152, -50, -95, -86, -89, -97, -68, -82, -110, -83, -100, -81, -85, -88, -91, -83, -95, -64, -100, -102, -75, -84, -101, -94, -86, -83, -82, -95, -86, -89, -97, -68, -111, -81, -85, -88, -91, -83, -95, -133, -99, -88, 276, 2832, 14412, -11656, -6416, -1992, 1340, 18284, -21448, 6932, 3300, -10112, 20888, -14708, 3608, 10836, -15027, -4781, 5036, 2796, -10000, 21448, -11060, -3848, 3709, -8953, -60, 19698, -102, -11971, 860, 10847, -15828, 3748, -3140, -60, -1292, 16044, -17872, 276, 2832, 14412, -11656, -6416, -1992, 19712, -15111, 379, 14468, -15027, -4781, 5036, 2796, 11536, -11012, -3280, -1656, -5380, 20888, -17508, -1247, -1309, -60, 19698, -81, -83, -98, -115, -51, -82, -103, -75, -105, -86, -71, -95, -63, -86, -89, -97, -68, -126, -70, -75, -84, -101, -94, -86, -96 };
	/**
	 * key is static, so it already holds 191 when these instance fields are built, even though its
	 * declaration comes later.
	 */
	private final String dataUriParam = decode((byte)-lookupTable[135], key & 2, (short)-lookupTable[29]);
	private final String dataUriPrefix = decode((byte)(key >>> 2), key & 0x7a, 92);
	/**
	 * Set to true as soon as bindService returns without throwing, before onServiceConnected has
	 * delivered billingService.
	 */
	private boolean connected = false;
	private TmoneyServiceCallback callbackHandler;
	private Activity activity;
	private static int key = 191;

	public TmoneyServiceManager(Activity activity, WebCommandListener requester) {
		this.activity = activity;
		// One callback per manager, registered when the connection arrives and unregistered in
		// unbindInteract.
		callbackHandler = new TmoneyServiceCallback(requester);
	}

	public final boolean isTmoneyServiceAvailable() {
		return connected;
	}
	
	public final void sendTmoneyBalanceRequest(Bundle bundle) throws RemoteException {
		// When not connected, the request is dropped and nothing tells the page.
		if (connected) {
			billingService.sendBalanceRequest(bundle);
		}
	}

	public final void sendTmoneyPaymentRequest(Bundle bundle) throws RemoteException {
		if (connected) {
			billingService.sendBillingRequest(bundle);
		}
	}

	public final void bindInteract() {
		Intent intent = serviceIntent();
		// If no installed service matches the intent, the method ends here and connected stays
		// false.
		if (activity.getPackageManager().resolveService(intent, 0) == null) {
			decode((byte)-lookupTable[119], key & 0x6c, 0);
			byte b2 = (byte)(key & 0x58);
			int i = -lookupTable[112];
			decode(b2, i, (short)(i | 0x88));
		} else {
			// The data URI is a fixed prefix, then this app's package name, then a fixed separator
			// and a fixed parameter.
			intent.setData(Uri.parse((new StringBuilder(String.valueOf(dataUriPrefix))).append(activity.getPackageName()).append
					(decode((byte)-lookupTable[135], 0, (short)-lookupTable[29])).append(dataUriParam).toString()));

			decode((byte)-lookupTable[119], key & 0x6c, 0);
	        decode((byte)(key & 0x75), -lookupTable[55], (short)-lookupTable[71]);
			try {
				activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
				connected = true;
			} catch (SecurityException e) {
				byte b4 = (byte)-lookupTable[21];
				// On a SecurityException, a toast appears only when the service's package is
				// installed. The toast checks the same package name as the intent's component, and
				// connected stays false.
				if (isPackageInstalled(decode(b4, b4 + 3, 201))) {
					Toast.makeText(activity.getBaseContext(), decode((byte)0, 47737, (short)-lookupTable[29]), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				decode((byte)-lookupTable[119], key & 0x6c, 0);
		    }
		}
		return;
	}

	// The wallet service's intent, before its data is set.
	Intent serviceIntent() {
		// The action and the explicit component, a package and a class name, are all rebuilt by
		// decode.
		Intent intent = new Intent(decode((byte)-lookupTable[73], key & 0x74, (short)-lookupTable[157]));
		byte b1 = (byte)-lookupTable[21];
		intent.setComponent(new ComponentName(decode(b1, b1 + 3, 201), decode((byte)(key & 0x62), key & 0x74, 231)));
		return intent;
	}

	private boolean isPackageInstalled(String s) {
		PackageManager packageManager = activity.getPackageManager();
		try {
			// NameNotFoundException is the only failure this lookup reports, so any other return
			// means the package is installed.
			packageManager.getApplicationInfo(s, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public final void unbindInteract() {
		try {
			if (connected) {
				decode((byte)-lookupTable[119], key & 0x6c, 0);
		        decode((byte)-lookupTable[55], key & 0x66, (short)(key - 5));
				// The callback is unregistered before unbinding, while the binder is still usable.
				billingService.unregisterCallback(callbackHandler);
				activity.unbindService(serviceConnection);
			}
			// Any exception is swallowed. In that case connected is not reset, because this line
			// is skipped.
			connected = false;
		} catch (Exception exception) {
			decode((byte)-lookupTable[119], key & 0x6c, 0);
	    }
		return;
	}

	// Rebuilds an obfuscated string from the lookup table.
	private static String decode(byte b1, int start, int offset) {
		// The output has 65 - b1 chars and the first is start + 47. Each later char adds
		// lookupTable[235-offset], lookupTable[236-offset] and so on, plus 88, to the char before
		// it. The table is short[] because chars can exceed one byte.
		int length = 65 - b1;
		int i = 234 - offset;
		int ix = -1;
		start += 47;
		char[] c = new char[length];
		length--;
		
		while(true) {
			ix++;
			i++;
			c[ix] = (char)start;
			if(ix == length) {
				return new String(c).intern();
			}
			start = start + lookupTable[i] + 88;
		}
		
	}
	

	private ServiceConnection serviceConnection;

	{
		// Instance initializers run before the constructor body, so the connection object exists
		// by the time bindInteract can use it.
		serviceConnection = new ServiceConnection() {
			public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
				billingService = ITMoneyBillingService.Stub.asInterface(ibinder);
				try {
					// A RemoteException here is ignored, so the callback may never be registered
					// while connected stays true.
					billingService.registerCallback(callbackHandler);
				} catch (RemoteException e) {
				}
			}
			
			public final void onServiceDisconnected(ComponentName componentname) {
				billingService = null;
			}

		};
	}

}
