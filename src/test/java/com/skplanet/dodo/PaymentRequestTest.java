/*
 * Drives the payment flow under Robolectric. Each test gets a registered plugin from
 * PluginTestBase, and most open the payment page through openPage. The test then acts on the
 * IapWeb activity or its WebView and reads what reaches the app's callback through answers.next().
 * PaymentPageStub shadows the WebView, so a test can read what was posted and make the page
 * answer. The tests rely on the base class resetting the library's static fields before each one,
 * because the plugin and client config keep static instances.
 */
package com.skplanet.dodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebViewClient;

import com.skplanet.payplanet.dodo.IapValidationConstant;
import com.skplanet.payplanet.dodo.util.IntentJsonUtil;
import com.skplanet.payplanet.dodo.util.ParameterBuilder;
import com.skplanet.payplanet.dodo.webview.IapWebManager;
import com.skplanet.payplanet.dodo.webview.IapWebviewClient;
import com.skplanet.payplanet.dodo.webview.intr.JsBridge;
import com.skplanet.payplanet.iap.client.IapClientConfig;
import com.skplanet.stubs.HostApp;
import com.skplanet.stubs.PaymentPageStub;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaymentPageStub.class)
public class PaymentRequestTest extends PluginTestBase {

    /**
     * Payment parameters for item 0000123 with the other three fields empty, the same string that
     * openPage sends.
     */
    private static final String PAYMENT = ParameterBuilder.makePaymentParams("0000123", "", "", "");

    @Test
    public void validationCodesStartNothing() throws Exception {
        // plugin(false, true) installs a host app with meta-data but without IapWeb, and the
        // request is turned down with BUNDLE_CODE_M2.
        IapPlugin plugin = plugin(false, true);
        assertEquals(IapValidationConstant.BUNDLE_CODE_M2, code(plugin.sendPaymentRequest(PAYMENT, answers)));
        // Reinstalling with IapWeb but without meta-data gives BUNDLE_CODE_M3 on the next request,
        // so each check fails on its own missing piece. Neither refusal starts an activity.
        HostApp.install(activity, true, false);
        assertEquals(IapValidationConstant.BUNDLE_CODE_M3, code(plugin.sendPaymentRequest(PAYMENT, answers)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pageAnswerReachesAppAndClosesPage() throws Exception {
        // The page must have been posted to the configured payment URL with a non-empty body
        // before it can answer.
        IapWeb web = openPage();
        PaymentPageStub page = Shadow.extract(web.getWebView());
        assertEquals(IapClientConfig.getInstance().getPaymentUrl(), page.getPostedUrl());
        assertTrue(page.getPostedBody().length > 0);

        // The stub's answer reports paid as false and the length it received, which is checked
        // below against the posted body. Delivering the answer must also finish IapWeb.
        PaymentPageStub.answer(web.getWebView());
        Object[] answer = answers.next();
        assertNotNull(answer);
        JSONObject json = new JSONObject(((IapResponse) answer[0]).getContentToString());
        assertEquals(false, json.getBoolean("paid"));
        assertEquals(page.getPostedBody().length, json.getInt("received"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void backKeyCancelsThroughDialog() throws Exception {
        IapWeb web = openPage();
        // IapWeb consumes Back and shows a confirm dialog instead of closing. The positive button
        // cancels, sends the app a response carrying this request's id, and finishes the page.
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Object[] answer = answers.next();
        assertTrue(((IapResponse) answer[0]).getContentToString().contains(requestId));
        assertTrue(web.isFinishing());
    }

    @Test
    public void missingIspAppShowsAlertThenMarket() throws Exception {
        IapWeb web = openPage();
        // With checkActivities(true), starting an intent that no activity resolves fails, so the
        // ISP app counts as not installed.
        shadowOf(web.getApplication()).checkActivities(true);
        // the ISP scheme, read from the client's own decode call with the arguments that its ISP branch uses
        Method prefix = IapWebviewClient.class.getDeclaredMethod("decodeString", short.class, int.class, int.class);
        // The decode method is private and static, so it is opened by reflection and invoked with
        // a null receiver.
        prefix.setAccessible(true);
        String url = prefix.invoke(null, (short) 19, 54063, 51) + "pay";
        WebViewClient client = shadowOf(web.getWebView()).getWebViewClient();
        // Returning false leaves the URL to the WebView, and the missing app is reported through
        // an alert instead.
        assertFalse(client.shouldOverrideUrlLoading(web.getWebView(), url));
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        shadowOf(web.getApplication()).checkActivities(false); // the market app is there
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click before the test counts what it
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        // by the carrier: the market app opened, or the carrier's store told by broadcast
        int market = shadowOf(web).getNextStartedActivity() == null ? 0 : 1;
        // Exactly one of the two outcomes must happen, so the sum is 1 either way.
        assertEquals(1, market + shadowOf(web.getApplication()).getBroadcastIntents().size());
        // The app still gets a response for this request after the alert.
        assertTrue(((IapResponse) answers.next()[0]).getContentToString().contains(requestId));
    }

    @Test
    public void pageLinksStayInPageOrOpenTheirApp() throws Exception {
        IapWeb web = openPage();
        WebViewClient client = shadowOf(web.getWebView()).getWebViewClient();
        // An https link is loaded into the same WebView and consumed, and no activity is started.
        assertTrue(client.shouldOverrideUrlLoading(web.getWebView(), "https://127.0.0.1/next"));
        assertEquals("https://127.0.0.1/next", shadowOf(web.getWebView()).getLastLoadedUrl());
        assertNull(shadowOf(web).getNextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(web.getWebView(), "intent://pay#Intent;scheme=wallet;end"));
        assertEquals("wallet://pay", shadowOf(web).getNextStartedActivity().getDataString());
    }

    @Test
    public void orientationAndActivityResultReachPage() throws Exception {
        IapWeb web = openPage();
        // Copying the current configuration means only the orientation changes.
        Configuration config = new Configuration(web.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config); // declared in configChanges: the page is told
        shadowOf(Looper.getMainLooper()).idle();
        // The controller still holds the same instance, so the change was handled without
        // recreating the activity.
        assertSame(web, controller.get());
        assertNotNull(shadowOf(web.getWebView()).getLastLoadedUrl());

        JsBridge bridge = (JsBridge) shadowOf(web.getWebView()).getJavascriptInterface(IapWebManager.JS_INTERFACE);
        // The page asks through the bridge with an intent as JSON and request code 7, and IapWeb
        // must start that intent for a result.
        bridge.startActivityForResult(IntentJsonUtil.convertIntent2Json(new Intent("app.PAY")), 7);
        Intent asked = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals("app.PAY", asked.getAction());
        // The result's extras come back to the page through a loaded URL, so the approval value
        // A-77 shows up in it once the looper runs.
        shadowOf(web).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("approval", "A-77"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(web.getWebView()).getLastLoadedUrl().contains("A-77"));
    }
}
