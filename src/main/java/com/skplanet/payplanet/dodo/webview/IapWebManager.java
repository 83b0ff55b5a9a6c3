/*
 * Builds the WebView, a WebMessageHandler and a JsBridge for one IapWeb. The bridge reports to
 * that same handler. setupScreen puts the view into a full-size FrameLayout, and getMainContainer
 * returns null until setupScreen has run. setupBrowser enables JavaScript, installs the client and
 * exposes the bridge to the page.
 */
package com.skplanet.payplanet.dodo.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.skplanet.dodo.IapWeb;
import com.skplanet.payplanet.dodo.webview.intr.JsBridge;
import com.skplanet.payplanet.iap.client.IapClientConfig;

/**
 * Makes the WebView, its message handler and the page bridge for one IapWeb, and sets them up.
 */
public class IapWebManager {
	/** The name under which the page finds the bridge. */
	public static final String JS_INTERFACE = "IapBridge";

	private final IapWeb web;
	private final WebView webView;
	private final WebMessageHandler iapWebHandler;
	private final JsBridge jsBridge;
	private FrameLayout mainContainer;

	public IapWebManager(IapWeb web) {
		this.web = web;
		this.webView = new WebView(web);
		this.iapWebHandler = new WebMessageHandler(web);
		// The handler is the bridge's WebCommandListener, so page results and page commands both
		// end up in it.
		this.jsBridge = new JsBridge(web, iapWebHandler);
	}

	public WebView getWebview() {
		return webView;
	}

	public WebMessageHandler getIapWebHandler() {
		return iapWebHandler;
	}

	public JsBridge getJsbridge() {
		return jsBridge;
	}

	public void setupScreen() {
		mainContainer = new FrameLayout(web);
		mainContainer.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public ViewGroup getMainContainer() {
		return mainContainer;
	}

	public void setupBrowser(Activity activity, AlertDialog ispAlertDialog) {
		// The bridge's methods can only be reached from page script, so this must be on before the
		// page runs.
		webView.getSettings().setJavaScriptEnabled(true);
		IapWebviewClient client = new IapWebviewClient(activity, webView, jsBridge);
		client.setAlertIsp(ispAlertDialog);
		webView.setWebViewClient(client);
		// This needs IapClientConfig to be initialized already, because getInstance returns null
		// before that. The dev chrome client is added only in sandbox mode.
		if (IapClientConfig.getInstance().getSandboxMode()) {
			webView.setWebChromeClient(new DevChromeClient());
		}
		// Android exposes an added interface only to pages loaded after the call, so this must run
		// before the payment page loads.
		webView.addJavascriptInterface(jsBridge, JS_INTERFACE);
	}
}
