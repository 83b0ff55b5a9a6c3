package com.skplanet.payplanet.dodo.webview.intr;

/**
 * What the payment page and its dialogs report.
 */
public interface PaymentCallback {
	void hasWeb(boolean hasWeb);

	void onPaymentResult(String type, String result);
}
