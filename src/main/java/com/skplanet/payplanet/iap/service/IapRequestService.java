package com.skplanet.payplanet.iap.service;

import android.app.Activity;
import android.os.Bundle;

import com.skplanet.payplanet.iap.client.IapClientConfig;

/**
 * Hands payment and query requests to the request handler, with the listener registered on IapClientConfig.
 */
public class IapRequestService {
	private final Activity activity;

	public IapRequestService(Activity activity) {
		this.activity = activity;
	}

	public Bundle requestPayment(String json) {
		IapClientConfig client = IapClientConfig.getInstance();
		return client.getIapClient().handlePaymentRequest(json, client.getPayplanetPaymentListener());
	}

	public Bundle requestQuery(String json) {
		IapClientConfig client = IapClientConfig.getInstance();
		return client.getIapClient().handleCommandRequest(json, client.getPayplanetQueryListener());
	}
}
