/*
 * Process-wide singleton holding the host activity, the sandbox flag, two request listeners and a
 * lazily built request handler, request cache and device info. initPayplanetContext must run
 * first, since getInstance returns null before it. Query and payment addresses are built from a
 * host chosen by the sandbox flag plus a path; the iap.server system property, when set, replaces
 * the host for both. Versions, hosts and paths are rebuilt by decode from lookupTable.
 */
package com.skplanet.payplanet.iap.client;

import android.app.Activity;
import android.content.Context;

import com.skplanet.dodo.IapPlugin;
import com.skplanet.payplanet.dodo.IapRequestHandler;
import com.skplanet.payplanet.internal.auth.DeviceParamInfo;
import com.skplanet.payplanet.internal.misc.RequestCache;

public class IapClientConfig {
    /**
     * Created only by the first initPayplanetContext call and never replaced afterwards.
     */
    private static IapClientConfig instance = null;
	
	/**
	 * Replaced on every init call. The lazy objects keep whichever activity was current when they
	 * were first built.
	 */
	private static Activity activity = null;
	private IapRequestHandler iapClient = null;
	private RequestCache cacheManager = null;
	
	/**
	 * Static and shared by getIapDeviceInfo and getSdkString; it is built once from the activity
	 * current at first use.
	 */
	private static DeviceParamInfo deviceInfo = null;
	private static final byte[] lookupTable = {0, -22, 45, 108, 6, -5, 4, 3, -1, 4, 2, 67, -13, 26, -10, -6, 11, 8, -68, 61, -6, 17, -1, 4, 68, 6, -14, 15, 9, -73, 61, -6, 17, 14, 2, -2, 5, -55, -9, 2, 60, -6, 17, -64, 72, 1, 3, -3, 5, -11, -53, 55, 14, -63, 63, 9, 14, 2, -2, 5, -55, -9, 2, 60, -6, 17, -10, 3, 19, -70, 72, 1, 3, -3, 5, -11, -53, 55, 14, -63, 63, 9};
	
	private IapPlugin.RequestCallback paymentListener; 
	private IapPlugin.RequestCallback queryListener;
	
	
	/**
	 * Built once per instance by the same decode as the static getters. The URL methods call the
	 * getters, not the paymentPath and queryPath fields.
	 */
	private final String ppSdkVersion = decode((byte)lookupTable[10], (byte)lookupTable[51], (byte)((byte)lookupTable[51] & 0x5a));
	private final String iapSdkVersion = decode((byte)(lookupTable[17] - 1), (byte)lookupTable[51], (byte)lookupTable[0]);
	private final String iapApiVersion = decode((byte)lookupTable[0], (byte)-lookupTable[50], (byte)((byte)-lookupTable[50] - 1));
	private final String sandboxHost = decode((byte)lookupTable[13], (byte)lookupTable[0], (byte)((byte)lookupTable[0] | 0x34));
	private final String productionHost = decode(23, (byte)lookupTable[0], (byte)((byte)lookupTable[0] | 0x1d));
	private final String paymentPath = decode((byte)lookupTable[16], (byte)57, (byte)(lookupTable[17] - 1));
	private final String queryPath = decode((byte)lookupTable[28], (byte)((byte)lookupTable[28] | 0x30), (byte)(lookupTable[68] + 1));
	
	/**
	 * Set only together with the first instance. A later init asking for the other mode leaves it
	 * unchanged, which is why CommandRequestTest starts a fresh process before switching modes.
	 */
	private static boolean sandboxMode = false;

	/** A system property that, when set, replaces the server part of both addresses, e.g. https://127.0.0.1:8443 */
	public static final String SERVER_PROPERTY = "iap.server";
	
	public static void initPayplanetContext(Activity activity, boolean sandboxMode) {
		// The activity is stored before the null check, so every call updates it, even when the
		// instance already exists.
		IapClientConfig.activity = activity;
		
		if(instance == null) {
			instance = new IapClientConfig();
			
			IapClientConfig.sandboxMode = sandboxMode;
		}		
	}
	
	private IapClientConfig() {
	}
	
	public static IapClientConfig getInstance() {
		if(instance == null) return null;
		return instance;
	}
	
	public Context getActivity() {
		return activity;
	}

	public DeviceParamInfo getIapDeviceInfo() {
		if(deviceInfo == null) {
			deviceInfo = new DeviceParamInfo(activity);
		}
		return deviceInfo;
	}
	
	public IapRequestHandler getIapClient() {
		if(iapClient == null) {
			// Built on first use with the activity stored at that moment.
			iapClient = new IapRequestHandler(activity);
		}
		return iapClient;
	}
	
	public RequestCache getCacheManager() {
		if(cacheManager == null) {
			// A single cache per process; WebResultReceiver clears it after a successful payment.
			cacheManager = new RequestCache();
		}
		return cacheManager;
	}	
	
	public boolean getSandboxMode() {
		return sandboxMode;
	}
	
	
	public IapPlugin.RequestCallback getPayplanetPaymentListener() {
		return paymentListener;
	}
	
	public void setPayplanetPaymentListener(IapPlugin.RequestCallback paymentListener) {
		this.paymentListener = paymentListener;
	}
	
	
	public IapPlugin.RequestCallback getPayplanetQueryListener() {
		return queryListener;
	}
	
	public void setPayplanetQueryListener(IapPlugin.RequestCallback queryListener) {
		this.queryListener = queryListener;
	}
	
	public String getSdkString() {
		// Builds the same shared deviceInfo as getIapDeviceInfo if that has not been called yet.
		if(deviceInfo == null) {
			deviceInfo = new DeviceParamInfo(activity);
		}
		return deviceInfo.getSdkVersion();
	}
	
	//query_url got
	public String getQueryUrl() {
		if(sandboxMode) {
			return server(getSandboxHost()) + getQueryPath();
		} else {
			return server(getProductionHost()) + getQueryPath();
		}
	}
	
	//payment_url got
		public String getPaymentUrl() {
			if(sandboxMode) {
				return server(getSandboxHost()) + getPaymentPath();
			} else {
				return server(getProductionHost()) + getPaymentPath();
			}
		}
	
	
	
	//version got
	public String getPP_SDK_VERSION() {
		return ppSdkVersion;
	}
			
	public String getIAP_SDK_VERSION() {
		return iapSdkVersion;
	}
			
	public String getIAP_API_VERSION() {
		return iapApiVersion;
	}
			
	
	private static String getPaymentPath() {
		return decode((byte)lookupTable[16], (byte)57, (byte)(lookupTable[17] - 1));
	}
	
	private static String getQueryPath() {
		byte b = (byte)lookupTable[28];
		return decode(b, (byte)(b | 0x30), (byte)(lookupTable[68] + 1));
	}
	
	private static String server(String host) {
		// Uses the property's value when it is set and the built-in host otherwise. The property
		// is read on every call, so setting it takes effect on the next request.
		return System.getProperty(SERVER_PROPERTY, host);
	}

	private static String getSandboxHost() {
		byte b1 = (byte)lookupTable[13];
		byte b2 = (byte)lookupTable[0];
		return decode(b1, b2, (byte)(b2 | 0x34));
	}
	
	private static String getProductionHost() {
		byte b = (byte)lookupTable[0];
		return decode(23, b, (byte)(b | 0x1d));
	}

	// Rebuilds an obfuscated string from the lookup table.
	private static String decode(int n, byte start, short offset) {
		// The output has n + 1 bytes and the first is 104 - start. Each later byte adds
		// lookupTable[offset+4], lookupTable[offset+5] and so on, minus 2, to the byte before it.
		// The result is interned.
		int i = offset;
		n++;
		int res = 104 - start;
		i += 4;
		int ix = 0;
		byte[] c = new byte[n];
		while(true) {
			c[ix] = (byte)res;
			if(++ix == n) {
				return new String(c, 0).intern();
			}
			res = res + lookupTable[i] - 2;
			i++;
		}
	}
	
}
