/*
 * Shows the payment page in a WebView and relays events between the Activity and that page.
 * onCreate takes the WebView, message handler and JS bridge from an IapWebManager and binds a
 * service manager. It then reads the request and ResultReceiver from the intent, builds the
 * dialogs, and hands the request parameters to postPayment, which encrypts them and POSTs them to
 * the payment URL. Afterwards, orientation and locale changes and activity results are turned into
 * formatted strings and sent to the handler as MSG_A2W. Extra keys, format strings and separators
 * are all produced at runtime by decodeString from decodeTable.
 */
package com.skplanet.dodo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import com.skplanet.payplanet.dodo.util.IapRequest;
import com.skplanet.payplanet.dodo.util.IntentJsonUtil;
import com.skplanet.payplanet.dodo.webview.PaymentDialogHelper;
import com.skplanet.payplanet.dodo.webview.WebMessageHandler;
import com.skplanet.payplanet.dodo.webview.IapWebManager;
import com.skplanet.payplanet.dodo.webview.intr.JsBridge;
import com.skplanet.payplanet.iap.client.IapClientConfig;
import com.skplanet.payplanet.iap.external.tmoney.TmoneyServiceManager;
import com.skplanet.payplanet.internal.auth.ParamInfo;
import com.skplanet.payplanet.internal.crypto.CipherUtils;

import java.util.Locale;

/**
 * Hosts the payment page in a WebView. The launching intent must carry both a IapRequest
 * extra and a ResultReceiver extra.
 */
public class IapWeb extends Activity {

    private WebView webView = null;
    private IapWebManager webManager = null;
    private PaymentDialogHelper paymentDialogs;
    private JsBridge jsBridge = null;
    private WebMessageHandler iapWebHandler = null;
    private IapRequest requestInfo = null;
    private TmoneyServiceManager tmoneyService = null;
    private AlertDialog cancelDialog;
    private int orientation;
    private Locale locale;

    /**
     * Built with the same decodeString arguments as the format string onActivityResult passes to
     * String.format, so it yields the same text.
     */
    private final String resultFormat = decodeString((byte) decodeTable[36], (byte) decodeTable[71], (byte) -decodeTable[83]);
    /**
     * Same decodeString arguments as the two-placeholder format used in postMessage.
     */
    private final String messageFormat = decodeString((byte) decodeTable[79], (byte) decodeTable[160], (byte) -decodeTable[83]);
    /**
     * Same decodeString arguments as the second piece appended to the plaintext in postPayment.
     */
    private final String uidSeparator = decodeString((byte) decodeTable[147], (byte) decodeTable[89], (byte) 67);

    // @formatter:off
    private static final byte[] decodeTable = new byte[]{63, 112, -93, 59, -4, 18, -20, -37, -14, 13, 1, -10, 7, -3, -14, -3, 1, 3, 12, -18, 12, 2, -10, -5, 8, 5, -20, 18, -12, 5, -2, -14, 11, 3, -17, 13, 0, -12, 12, -11, 14, -17, -3, 14, -12, -10, 20, -22, 17, -17, 14, -10, 6, 3, -59, 14, -9, 14, 6, 13, -4, -53, 64, -2, -28, 37, -7, 0, -16, 7, -41, 48, -18, 8, 5, -77, -2, 83, -90, 81, 4, -10, -12, -68, 23, -25, 2, 77, -82, 9, -13, 1, 83, -22, 10, 8, -17, -68, 23, -25, 2, 77, -82, 90, -87, 1, 17, -12, 12, -8, -6, 0, 8, 5, -12, -4, 2, -5, 12, -2, 2, 1, -3, -18, 7, 10, -10, 20, -22, 17, -17, 14, -10, 6, 3, -59, 14, -9, 14, 6, 13, -4, -53, 64, -2, -46, 33, 16, -12, 5, -2, -29, 18, 13, 1, -10, 7, -77, -2, -3, 62, -62, 4, -6, -3, 62, -62, 4, -6, -3, 77, -77, 1, 17};
    /**
     * Not passed to decodeString as a key; it only feeds argument arithmetic, e.g. decodeKey << 1
     * gives 118 and decodeKey & 0x57 gives 19 as off values.
     */
    private static int decodeKey = 59;
    // @formatter:on

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Fields start null in each new instance, so these checks build every collaborator on each
        // creation, restored or not; the WebView, handler and bridge all come from the same
        // manager.
        if (null == webManager) {
            webManager = new IapWebManager(this);
        }
        if (null == webView) {
            webView = webManager.getWebview();
        }
        if (null == iapWebHandler) {
            iapWebHandler = webManager.getIapWebHandler();
        }
        if (null == jsBridge) {
            jsBridge = webManager.getJsbridge();
        }
        if (null == tmoneyService) {
            tmoneyService = new TmoneyServiceManager(this, iapWebHandler);
            // Bound here and unbound in onDestroy; the bridge receives the manager before the
            // saved-state return, so a restored Activity also has it.
            tmoneyService.bindInteract();
        }

        jsBridge.setTmoneyServiceManager(tmoneyService);
        // A non-null bundle means a restore: the intent, dialogs, screen setup and payment POST
        // are skipped, and the page comes back through webView.restoreState in
        // onRestoreInstanceState.
        if (null != bundle) {
            return;
        }

        // request info is taken only when the result receiver is present too
        Intent params = getIntent();
        IapRequest extraInfo = (IapRequest) params.getParcelableExtra(decodeString((short) 95, (byte) decodeTable[52], (byte) (decodeTable[87] - 1)));
        if (null != extraInfo) {
            ResultReceiver result = (ResultReceiver) params.getParcelableExtra(decodeString((byte) (decodeKey << 1), (byte) decodeTable[9], (byte) (decodeTable[87] - 1)));

            if (null != result) {
                requestInfo = extraInfo;
                iapWebHandler.setResultReceiver(result);
            }
        }

        // requestInfo is set only when both extras were found; the request's uid is passed to the
        // dialog helper.
        paymentDialogs = new PaymentDialogHelper(this, jsBridge, requestInfo.getUid());
        cancelDialog = paymentDialogs.getPaymentCancelDialog();

        // for onConfiguration
        Configuration config = getResources().getConfiguration();
        orientation = config.orientation;
        locale = config.locale;

        webManager.setupScreen();
        webManager.setupBrowser(this, paymentDialogs.getIspAlertDialog());

        setContentView(webManager.getMainContainer());

        // postPayment returns false without posting if requestInfo or its uid is null.
        postPayment(requestInfo.getParam());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != webView) {
            // The WebView is detached from its parent before destroy() so the container no longer
            // holds it.
            ViewGroup vg = (ViewGroup) webView.getParent();
            if (null != vg) {
                vg.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }

        // Runs whether or not onCreate returned early, since the bridge is fetched before that
        // return.
        jsBridge.exitGracefully();
        if (null != tmoneyService) {
            tmoneyService.unbindInteract();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestoreInstanceState(Bundle saveInstanceState) {
        super.onRestoreInstanceState(saveInstanceState);
        // Reads back the WebView state that onSaveInstanceState wrote into the same Bundle.
        webView.restoreState(saveInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed by returning true, so it does not finish the Activity directly;
                // the cancel dialog is built here if onCreate did not build one.
                if (null == cancelDialog) {
                    cancelDialog = paymentDialogs.getPaymentCancelDialog();
                }
                cancelDialog.show();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        // Only landscape and portrait post a message, but any new orientation value is still
        // stored; e.g. portrait to landscape posts one landscape message and updates orientation.
        if (orientation != config.orientation) {
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                postMessage(decodeString((short) 105, (byte) decodeTable[94], (byte) 73), decodeString((byte) (decodeTable[103] - 1), (byte) decodeTable[24], (byte) 70));
            } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                postMessage(decodeString((short) 105, (byte) decodeTable[94], (byte) 73), decodeString((byte) decodeTable[12], (byte) decodeTable[12], (byte) 74));
            }
            orientation = config.orientation;
        }

        // A locale change posts the new language code from Locale.getLanguage, e.g. "ko" after
        // switching from an English locale.
        if (!locale.equals(config.locale)) {
            postMessage(decodeString((byte) (decodeKey & 0x57), (byte) decodeTable[17], (byte) 70), config.locale.getLanguage());
            locale = config.locale;
        }
    }

    /**
     * 결제페이지를 화면에 표시한다.
     *
     * @param params
     * @return
     */
    synchronized private boolean postPayment(String params) {
        // Synchronized on the Activity; returns false and posts nothing when there is no request
        // or uid.
        if (null == requestInfo)
            return false;

        final String uid = requestInfo.getUid();
        if (null == uid)
            return false;

        // Plaintext is the caller's params, decoded separators and the uid, then the device info
        // as key-value text; all of it is encrypted as one string.
        StringBuilder secString = new StringBuilder();
        secString.append(params).append(decodeString((short) 95, (byte) decodeTable[36], (byte) decodeTable[36])).append(decodeString((byte) decodeTable[147], (byte) decodeTable[89], (byte) 67))
                .append(decodeString((byte) decodeTable[12], (byte) decodeTable[36], (byte) decodeTable[84])).append(uid)
                .append(decodeString((short) 95, (byte) decodeTable[36], (byte) decodeTable[36]));

        final ParamInfo deviceInfo = IapClientConfig.getInstance().getIapDeviceInfo();
        // Called before toKvpString; its return value is discarded.
        deviceInfo.getDeviceInfo();
        secString.append(deviceInfo.toKvpString());

        String chiper = null;
        // If encryption throws, the stack trace is printed and chiper stays null.
        try {
            chiper = CipherUtils.getFullCipherText(secString.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The cipher text is URI-encoded and prefixed with a decoded string to form the POST body.
        final String setParams = decodeString((short) 122, (byte) decodeTable[80], (byte) decodeTable[160]) + Uri.encode(chiper);

        // The body is POSTed to the configured payment URL; true means the post was issued, not
        // that payment succeeded.
        webView.postUrl(IapClientConfig.getInstance().getPaymentUrl(), setParams.getBytes());
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without an Intent are dropped; otherwise the Intent is converted to JSON and
        // formatted with requestCode and resultCode in the Activity's saved locale.
        if (null != data) {
            String json = IntentJsonUtil.convertIntent2Json(data);
            String serial = String.format(locale, decodeString((byte) decodeTable[36], (byte) decodeTable[71], (byte) -decodeTable[83]), requestCode, resultCode, json);
            // Activity results and configuration notices share MSG_A2W. The formatted string is
            // what tells them apart.
            iapWebHandler.obtainMessage(WebMessageHandler.MSG_A2W, serial).sendToTarget();
        }
    }

    private void postMessage(String type, String value) {
        // Uses the locale captured in onCreate or the last onConfigurationChanged, so it relies on
        // onCreate having set it.
        String serial = String.format(locale, decodeString((byte) decodeTable[79], (byte) decodeTable[160], (byte) -decodeTable[83]), type, value);
        iapWebHandler.obtainMessage(WebMessageHandler.MSG_A2W, serial).sendToTarget();
    }

    public WebMessageHandler getIapWebHandler() {
        return iapWebHandler;
    }

    /**
     * Builds stringSize + 1 bytes: the first is 38 + key, and each next one adds
     * decodeTable[offset] + 1 to the running int, starting at offset 126 - off; each stored byte
     * keeps only the low 8 bits. For off 95, reading starts at decodeTable[31] and stringSize
     * entries are read. new String(buf, 0) maps each byte to a char with high byte 0, and the
     * result is interned so repeated calls return the same instance.
     */
    private static String decodeString(short off, short stringSize, byte key) {
        final int size = stringSize + 1;
        int position = 0;
        int offset = 126 - off;
        int base = 38 + key;

        byte[] buf = new byte[size];
        for (; ; ) {
            buf[position++] = (byte) base;
            if (position == size)
                break;
            base = base + decodeTable[offset++] + 1;
        }
        return new String(buf, 0).intern();
    }
}
