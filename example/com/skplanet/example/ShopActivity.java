/*
 * Example host app that drives IapPlugin. onCreate gets the plugin in development mode; query and
 * buy each send one request for product "0000123" and print the code and request id from the
 * Bundle that comes back at once. Both calls share one callback, which counts every onResponse and
 * onError in answers. ExampleRun polls that count to learn when the asynchronous answers have
 * arrived.
 */
package com.skplanet.example;

import android.app.Activity;
import android.os.Bundle;

import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.skplanet.payplanet.dodo.util.ParameterBuilder;

/**
 * The example host app: it asks for a product's details and buys it through IapPlugin, and prints
 * what each call returns and what each callback brings.
 */
public class ShopActivity extends Activity {

    private IapPlugin plugin;
    /**
     * Incremented by the callback and read by the polling test thread; volatile so the reader sees
     * each increment.
     */
    private volatile int answers = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In development mode the plugin runs in sandbox mode, as CommandRequestTest asserts for
        // its development-mode plugin.
        plugin = IapPlugin.getPlugin(this, IapPlugin.DEVELOPMENT_MODE);
    }

    public void query() {
        // The arguments are the result address, the product id and the command name, in that
        // order.
        String json = ParameterBuilder.makeCommandParams("http://example.app/result", "0000123", "request_product_info");
        print("command request", plugin.sendCommandRequest(json, callback));
    }

    public void buy() {
        // The product id is the only filled field; the other three payment fields are sent empty.
        String params = ParameterBuilder.makePaymentParams("0000123", "", "", "");
        print("payment request", plugin.sendPaymentRequest(params, callback));
    }

    public int answers() {
        return answers;
    }

    /**
     * Reads the response code and request id that the plugin put in the returned Bundle; b must
     * not be null.
     */
    private static void print(String what, Bundle b) {
        System.out.println(what + ": code " + b.getInt(IapPlugin.EXTRA_REQUEST_RESCODE)
                + ", request id " + b.getString(IapPlugin.EXTRA_REQUEST_ID));
    }

    /**
     * A field initializer runs when the activity is constructed, before onCreate, so the callback
     * already exists when query or buy passes it.
     */
    private final IapPlugin.RequestCallback callback = new IapPlugin.RequestCallback() {
        @Override
        public void onResponse(IapResponse response) {
            System.out.println("onResponse: " + response.getContentToString().length() + " characters");
            answers++;
        }

        @Override
        public void onError(String uid, String resultCode, String resultMessage) {
            System.out.println("onError: request id " + uid + ", code " + resultCode);
            answers++;
        }
    };
}
