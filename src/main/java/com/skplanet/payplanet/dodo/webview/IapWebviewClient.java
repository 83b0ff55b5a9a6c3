/*
 * Drives a payment WebView by showing a progress dialog while pages load and routing navigation to
 * other apps or back into the page. onPageStarted and onPageFinished share the loading flag and
 * progressDialog, so each dialog is dismissed once. shouldOverrideUrlLoading sorts each URL by
 * prefix: some launch an activity, some reload in place, and the rest are parsed as intent URIs,
 * with fallbacks when no app handles them. Every literal comes from decodeString over the static
 * encodedTable, and the message maps are filled in a static block that depends on keySeed.
 * setAlertIsp must be called before the intent fallback path needs ispAlertDialog.
 */
package com.skplanet.payplanet.dodo.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.skplanet.payplanet.dodo.webview.intr.PaymentCallback;

import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.Locale;

public class IapWebviewClient extends WebViewClient {
	private Activity activity;
	private PaymentCallback paymentCallback;

	private AlertDialog ispAlertDialog;
	private WebView webView;

	private ProgressDialog progressDialog;
	/**
	 * True from the first onPageStarted until the next onPageFinished, so redirects inside one
	 * load reuse a single dialog.
	 */
	private boolean loading = false;

	/**
	 * Both maps hold the same key; onPageStarted picks one by the device locale.
	 */
	private static final LinkedHashMap<String, String> koreanMessages = new LinkedHashMap<String, String>();
	private static final LinkedHashMap<String, String> defaultMessages = new LinkedHashMap<String, String>();

	public IapWebviewClient(Activity activity, WebView webView, PaymentCallback paymentCallback) {
		this.activity = activity;
		this.webView = webView;
		this.paymentCallback = paymentCallback;
	}

	public void setAlertIsp(AlertDialog ispAlertDialog) {
		this.ispAlertDialog = ispAlertDialog;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
	}

	/**
	 * Cancelling the handler stops loading a page with a certificate error rather than proceeding.
	 */
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		handler.cancel();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Guarded because onPageFinished can run without a matching onPageStarted, and
		// progressDialog would then be null.
		if (loading) {
			progressDialog.dismiss();
			loading = false;
		}
		super.onPageFinished(view, url);

		// Runs after every finished page, on the stored webView rather than the view argument.
		webView.loadUrl(decodeString((short) 0, 54062, 0));
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (loading == false) {
			// keySeed + 5 is 56, the same key the static block stored, so the lookup finds the
			// entry.
			String messageKey = decodeString((short) 70, 54060, (byte) (keySeed + 5));
			// The Korean text is used when the default locale equals either Locale.KOREAN or
			// Locale.KOREA; any other locale gets the default text.
			progressDialog = ProgressDialog.show(activity, null,Locale.KOREAN.equals(Locale.getDefault()) ||
                    Locale.KOREA.equals(Locale.getDefault())? koreanMessages.get(messageKey) : defaultMessages.get(messageKey));
			progressDialog.setCancelable(true);
			loading = true;
		}
		super.onPageStarted(view, url, favicon);
		// Reported on every page start, including redirects.
		paymentCallback.hasWeb(false);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// URLs with this prefix are handed whole, as intent data, to an activity started with the
		// decoded action.
		if (url.startsWith(decodeString((short) 57, 54063, (byte) (keySeed + 3)))) {
			Uri tApp = Uri.parse(url);

			short actionIndex = (short) (keySeed - 2);
			int actionKey = actionIndex | 0xd306;
			Intent intent = new Intent(decodeString(actionIndex, actionKey, (byte) (actionKey & 0xed)), tApp);
			// NEW_TASK with SINGLE_TOP starts the target in its own task and reuses an existing
			// top instance.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			this.activity.startActivity(intent);

			return true;
		} else if (url.startsWith(decodeString((short) (keySeed | 0x40), 54064, (byte) (keySeed + 5)))
				|| url.startsWith(decodeString((short) 64, 54064, (byte) (keySeed + 4)))
				|| url.startsWith(decodeString((short) 109, 54062, (byte) (keySeed + 1)))) {
			// Returning true after loading the URL ourselves stops the WebView from loading it a
			// second time.
			view.loadUrl(url);
			return true;
		}


		Intent intent = null;
		try {
			// Any other URL is treated as an intent URI; if it cannot be parsed, the catch returns
			// false and the WebView loads it normally.
			intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);


			Uri deepUri = Uri.parse(intent.getDataString());
			short actionIndex = (short) (keySeed - 2);
			int actionKey = actionIndex | 0xd306;
			// Only the parsed intent's data string is kept, so its package, component and extras
			// are not carried into the new intent.
			Intent deeplinkIntent = new Intent(decodeString(actionIndex, actionKey, (byte) (actionKey & 0xed)), deepUri);
			try {
				activity.startActivity(deeplinkIntent);
				decodeString((short) 135, 54063, (byte) (keySeed - 1));
			} catch (ActivityNotFoundException e) {

				// When no app handles the link, this prefix shows decoded content in the page and
				// opens the dialog set by setAlertIsp, which must not be null here.
				if (url.startsWith(decodeString((short) (keySeed & 0x5f), 54063, (byte) keySeed))) {

					view.loadData(decodeString((short) 182, 54108, 37),
							decodeString((short) (keySeed | 0x48), 54052, (byte) (keySeed + 3)),
							decodeString((short) 24, keySeed | 0xd300, 57));

					ispAlertDialog.show();

					return false;

				} else if (url.startsWith(decodeString((short) 8, 54063, (byte) (keySeed + 3)))) {
					try {

						// The package named in the intent URI is appended to a decoded URI prefix
						// so the activity opened can point at that app.
						String appPackage = Intent.parseUri(url,
								Intent.URI_INTENT_SCHEME).getPackage();
						short marketActionIndex = (short) (keySeed - 2);
						int marketActionKey = marketActionIndex | 0xd306;
						Intent ispIntent = new Intent(decodeString(marketActionIndex, marketActionKey, (byte) (marketActionKey & 0xed)));
						ispIntent.setData(Uri.parse(decodeString((short) -encodedTable[52], 54059, 45)
								+ appPackage));
						activity.startActivity(ispIntent);
					} catch (URISyntaxException ex) {
					} catch (Exception e1) {
					}
				}
			}
		} catch (URISyntaxException e) {
			return false;
		}
		// Reached when an activity was started or a fallback ran; true keeps the WebView from
		// loading the URL itself.
		return true;
	}

	// Decodes an obfuscated string from encodedTable.
	private static String decodeString(short num, int key, int keyLen) {
		// Builds a string of 63 - keyLen chars: the first char is 54168 - key, and each later char
		// is the previous one minus encodedTable[203 - num + i] minus 595. For example, keyLen 56
		// gives 7 chars from table entries 203 - num through 203 - num + 5.
		char[] chars = new char[63 - keyLen];

		int startIndex = 203 - num;
		int value = 54168 - key;

		for (int ii = 0;; ++ii) {
			chars[ii] = (char) value;
			// The last char needs no further table entry, so the loop stops before reading past
			// the segment.
			if (ii == chars.length - 1)
				break;
			int next = encodedTable[startIndex + ii];
			value = value - next - 595;
		}
		return new String(chars).intern();
	}

	private static final short[] encodedTable = {94, 124, 39, -51, -583, -612, -588, -589, -610, -537, -584, -595, -663, -581,
			-591, -612, -580, -600, -554, -645, -543, -639, -607, -588, -594, -549, -593, -633, -608, -584, -616, -536,
			-593, -582, -646, -608, -584, -616, -536, -593, -582, -652, -607, -588, -594, -549, 2513, -1183, -14515,
			17777, 224, -5691, -199, 4714, -623, -20381, -581, 13869, 625, 1725, -18599, 20381, -1799, -1939, -4907,
			1393, -1967, -15341, -605, -592, -592, -597, -582, -602, -598, -588, -552, -595, -584, -595, -580, -614,
			-591, -526, -652, -607, -588, -594, -607, -595, -591, -541, -584, -595, -586, -616, -574, -613, -579, -610,
			-586, -602, -599, -537, -628, -603, -508, -639, -630, -581, -598, -600, -600, -588, -538, -595, -595, -595,
			-595, -595, -581, -643, -623, -588, -591, -613, -581, -526, -682, -573, -603, -606, -525, -598, -581, -598,
			-600, -600, -588, -607, -595, -591, -598, -538, -584, -595, -600, -601, -588, -597, -594, -586, -615, -532,
			-608, -585, -609, -592, -589, -590, -541, -654, -600, -601, -580, -604, -601, -525, -646, -597, -612, -584,
			-601, -594, -531, -635, -582, -591, -613, -611, -577, -541, -657, -602, -605, -592, -592, -597, -582, -602,
			-598, -588, -552, -584, -595, -600, -601, -580, -604, -601, -537, -584, -595, -586, -616, -574, -613, -579,
			-610, -586, -602, -599, -537, -656, -581, -600, -585, -606, -603, -522, -622, -587, -610, -591, -624, -588,
			-611, -578, -612, -602, -520, -653, -588, -613, -567, -609, -592, -537, -674, -581, -600, -585, -606, -603,
			-522, -622, -587, -610, -602, -609, -592, -529, -624, -595, -566, -680, -588, -585, -596, -596, -598, -600,
			-586, -594, -536};
	
	/**
	 * Declared before the static block, and static initializers run in text order, so the block
	 * sees 51; if it were moved below the block, the block would read 0.
	 */
	private static int keySeed = 51;

	static {
		// Both maps get the same key so onPageStarted can look up either map with one key.
		koreanMessages.put(decodeString((short) 70, 54060, (byte) (keySeed + 5)), decodeString((short) 157, 0, 40));
		defaultMessages.put(decodeString((short) 70, 54060, (byte) (keySeed + 5)), decodeString((short) 99, 54090, (byte) (keySeed & 0xed)));
	}
}
