package com.skplanet.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.skplanet.dodo.IapWeb;
import com.skplanet.payplanet.iap.client.IapClientConfig;
import com.skplanet.stubs.HostApp;
import com.skplanet.stubs.PaymentPageStub;
import com.skplanet.stubs.QueryServerStub;

import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs the example app on Robolectric, the Android host here, with the stand-ins from stubs/: the
 * query server (the iap.server setting points at it) and the payment page, which answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaymentPageStub.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // the library's own stack traces go to a file, not to this output
        System.setErr(new PrintStream(new FileOutputStream("target/example-library.log"), true));
        try (QueryServerStub server = new QueryServerStub()) {
            System.setProperty(IapClientConfig.SERVER_PROPERTY, server.address());
            ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
            HostApp.install(shop, true, true);

            shop.query();
            waitForAnswers(shop, 1);

            shop.buy();
            Intent page = shadowOf(shop).getNextStartedActivity();
            IapWeb web = Robolectric.buildActivity(IapWeb.class, page).setup().get();
            PaymentPageStub.answer(web.getWebView());
            waitForAnswers(shop, 2);
        }
    }

    private static void waitForAnswers(ShopActivity shop, int count) throws InterruptedException {
        for (int i = 0; i < 300 && shop.answers() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
