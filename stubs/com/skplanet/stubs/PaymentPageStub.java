/*
 * Stand-in for the payment page. No page script runs under Robolectric, so this WebView shadow
 * keeps what IapWeb posts to the payment address and plays the page: it answers through the
 * bridge's JavaScript interface, unpaid unless a test's own call sets it to paid.
 */
package com.skplanet.stubs;

import android.webkit.WebView;

import com.skplanet.payplanet.dodo.webview.IapWebManager;
import com.skplanet.payplanet.dodo.webview.intr.JsBridge;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class PaymentPageStub extends ShadowWebView {

    private static boolean paid = false;

    private String postedUrl;
    private byte[] postedBody;

    /** Only a test's own call sets the page to paid. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        postedUrl = url;
        postedBody = postData;
    }

    public String getPostedUrl() {
        return postedUrl;
    }

    public byte[] getPostedBody() {
        return postedBody;
    }

    /** The page reports its result for what was posted to it. */
    public static void answer(WebView webView) throws JSONException {
        PaymentPageStub page = Shadow.extract(webView);
        JsBridge bridge = (JsBridge) page.getJavascriptInterface(IapWebManager.JS_INTERFACE);
        bridge.hasWeb(true);
        JSONObject result = new JSONObject();
        result.put("paid", paid);
        result.put("received", page.postedBody == null ? 0 : page.postedBody.length);
        bridge.onPaymentResult("PAYMENT", result.toString());
    }
}
