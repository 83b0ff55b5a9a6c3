/*
 * Static entry point to the request service. registerListener initializes IapClientConfig and
 * creates the one IapRequestService. Until then, requestPayment and requestQuery return null and
 * both listener setters do nothing.
 */
package com.skplanet.payplanet.iap.client;

import android.app.Activity;
import android.os.Bundle;

import com.skplanet.dodo.IapPlugin;
import com.skplanet.payplanet.iap.service.IapRequestService;

public final class IapRequestClient {
   
	private static IapRequestService service = null;
	
	public static void registerListener(Activity activity, boolean sandboxMode) {
		IapClientConfig.initPayplanetContext(activity,sandboxMode);
		// The service is built once with the first activity, while IapClientConfig still takes the
		// new activity on each call.
		if(service == null) service = new IapRequestService(activity);
	}
	
	
	public static Bundle requestPayment(String dodoJSONStr) {
		return service == null ? null : service.requestPayment(dodoJSONStr); 
	}
	
	public static Bundle requestQuery(String json) {
		return service == null ? null : service.requestQuery(json);
	}

	public static void setPaymentListener(IapPlugin.RequestCallback listener) {
		if(service != null){
			// The listener is stored on IapClientConfig, where IapRequestService reads it for
			// every later request.
			IapClientConfig.getInstance().setPayplanetPaymentListener(listener);
		}
	}

	public static void setQueryListener(IapPlugin.RequestCallback listener) {
		if(service != null){
			IapClientConfig.getInstance().setPayplanetQueryListener(listener);
		}
	}
}
