/*
 * Entry points that the payment page's script calls, plus setters used by the activity. A payment
 * result is wrapped in a Bundle and handed to the listener with code 0. Intents described as JSON
 * are started for a result. Wallet balance and billing requests go to a TmoneyServiceManager once
 * one has been set. After exitGracefully, result, activity and wallet calls do nothing; hasWeb
 * still records its flag.
 */
package com.skplanet.payplanet.dodo.webview.intr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.webkit.JavascriptInterface;

import com.skplanet.payplanet.dodo.util.IntentJsonUtil;
import com.skplanet.payplanet.iap.external.tmoney.TmoneyServiceManager;

/**
 * What the payment page calls, and what IapWeb calls. After exitGracefully the page's calls are ignored.
 */
public class JsBridge implements PaymentCallback {
	private final Activity activity;
	private final WebCommandListener listener;
	private TmoneyServiceManager tmoneyServiceManager;
	/**
	 * WebView calls interface methods on its own background thread, not the main thread. volatile
	 * makes a flag set on one side visible on the other.
	 */
	private volatile boolean hasWeb = false;
	private volatile boolean exited = false;

	public JsBridge(Activity activity, WebCommandListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	@JavascriptInterface
	@Override
	public void onPaymentResult(String type, String result) {
		if (exited) {
			return;
		}
		Bundle data = new Bundle();
		data.putString(WebResultReceiver.resultKey(), result);
		// The result goes under the key that WebResultReceiver reads on its code-0 path, so the
		// two classes must use the same resultKey.
		listener.takeit(0, data);
	}

	@JavascriptInterface
	@Override
	public void hasWeb(boolean hasWeb) {
		this.hasWeb = hasWeb;
	}

	@JavascriptInterface
	public void startActivityForResult(String intentJson, int requestCode) {
		Intent intent = IntentJsonUtil.convertJson2Intent(intentJson);
		// The JSON is converted before the exit check. A null conversion result is dropped without
		// starting anything.
		if (exited || intent == null) {
			return;
		}
		activity.startActivityForResult(intent, requestCode);
	}

	public void setTmoneyServiceManager(TmoneyServiceManager tmoneyServiceManager) {
		this.tmoneyServiceManager = tmoneyServiceManager;
	}

	@JavascriptInterface
	public void requestTmoneyBalance(String typeJson) {
		// With no manager set the call is dropped. A RemoteException is only printed, so the page
		// gets no answer to this call.
		if (exited || tmoneyServiceManager == null) {
			return;
		}
		try {
			tmoneyServiceManager.sendTmoneyBalanceRequest(IntentJsonUtil.convertTypeJson2Bundle(typeJson));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void requestTmoneyBilling(String typeJson) {
		if (exited || tmoneyServiceManager == null) {
			return;
		}
		try {
			tmoneyServiceManager.sendTmoneyPaymentRequest(IntentJsonUtil.convertTypeJson2Bundle(typeJson));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void exitGracefully() {
		exited = true;
	}
}
