/*
 * Checks that IapWeb binds to an installed Tmoney wallet stub and relays the page's balance and
 * billing requests to it. The results return to the page as a loaded URL, and IapWeb unbinds when
 * the activity is destroyed. Without the wallet, nothing binds and nothing reaches the page.
 */
package com.skplanet.dodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.skplanet.payplanet.dodo.util.IntentJsonUtil;
import com.skplanet.payplanet.dodo.webview.IapWebManager;
import com.skplanet.payplanet.dodo.webview.intr.JsBridge;
import com.skplanet.payplanet.iap.external.tmoney.TmoneyWalletStub;
import com.skplanet.stubs.PaymentPageStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaymentPageStub.class)
public class TmoneyWalletTest extends PluginTestBase {

    /**
     * Set by each test from openPage before ask is used.
     */
    private IapWeb web;

    /** What the page asks the bridge for, in its type-tagged JSON; then the page's last script. */
    private String ask(boolean billing, int amount) {
        Bundle request = new Bundle();
        request.putInt("amount", amount);
        JsBridge bridge = (JsBridge) shadowOf(web.getWebView()).getJavascriptInterface(IapWebManager.JS_INTERFACE);
        if (billing) {
            bridge.requestTmoneyBilling(IntentJsonUtil.convertBundle2TypeJson(request));
        } else {
            bridge.requestTmoneyBalance(IntentJsonUtil.convertBundle2TypeJson(request));
        }
        // Idling lets the reply script load before the last URL is read. A null result means
        // nothing was loaded.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web.getWebView()).getLastLoadedUrl();
    }

    @Test
    public void balanceAndBillingReachPageThenUnbind() throws Exception {
        TmoneyWalletStub wallet = TmoneyWalletStub.install(activity.getApplication());
        // The wallet is funded with 5000 before the page opens, so the bind that IapWeb makes sees
        // that balance.
        wallet.fund(5000);
        web = openPage();
        // The service connection completes on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(activity.getApplication()).getBoundServiceConnections().size());

        assertTrue(ask(false, 0).contains("5000"));
        // Billing 1200 against 5000 leaves 3800, which the page receives.
        assertTrue(ask(true, 1200).contains("3800"));

        // Destroying IapWeb must unregister from the wallet and unbind its one connection.
        controller.pause().stop().destroy();
        assertTrue(wallet.isUnregistered());
        assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void withoutWalletNothingBinds() throws Exception {
        web = openPage();
        assertEquals(0, shadowOf(activity.getApplication()).getBoundServiceConnections().size());
        // With no wallet, no reply script is loaded and the last URL stays null.
        assertNull(ask(false, 0));
        assertNull(ask(true, 1200));
    }
}
