package com.skplanet.payplanet.iap.client;

import android.app.Activity;
import android.os.Bundle;

import com.skplanet.dodo.IapPlugin;
import com.skplanet.payplanet.iap.service.dodo031;

public final class dodo026 {
   
	private static dodo031 service = null;
	
	public static void registerListener(Activity activity, boolean sandboxMode) {
		IapClientConfig.initPayplanetContext(activity,sandboxMode);
		if(service == null) service = new dodo031(activity);
	}
	
	
	public static Bundle requestPayment(String dodoJSONStr) {
		return service == null ? null : service.requestPayment(dodoJSONStr); 
	}
	
	public static Bundle requestQuery(String json) {
		return service == null ? null : service.requestQuery(json);
	}

	public static void setPaymentListener(IapPlugin.RequestCallback listener) {
		if(service != null){
			IapClientConfig.getInstance().setPayplanetPaymentListener(listener);
		}
	}

	public static void setQueryListener(IapPlugin.RequestCallback listener) {
		if(service != null){
			IapClientConfig.getInstance().setPayplanetQueryListener(listener);
		}
	}
}
