/*
 * Keeps one shared plugin object that forwards payment and query requests to IapRequestClient and
 * can shut the client down. getPlugin must run first: it stores the given Context as the static
 * Activity and may set the development flag. Both send methods pass these to registerListener
 * before setting the callback and issuing the request. Because the Activity and flag are static,
 * each getPlugin call changes them for the one shared instance.
 */
package com.skplanet.dodo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.skplanet.payplanet.iap.client.IapRequestClient;
import com.skplanet.payplanet.iap.client.IapClientConfig;

public class IapPlugin {

    public interface RequestCallback {
        void onResponse(IapResponse response);

        void onError(String uid, String resultCode, String resultMessage);
    }

    public static final String EXTRA_REQUEST_ID = "req.id";
    public static final String EXTRA_REQUEST_RESCODE = "req.rescode";
    public static final String EXTRA_REQUEST_RESMSG = "req.resmsg";

    public static final String DEVELOPMENT_MODE = "development";
    public static final String RELEASE_MODE = "release";

    private static IapPlugin instance = null;
    private IapRequestClient paymentClient = null;
    /**
     * Only ever set to true; a later getPlugin call with RELEASE_MODE leaves it as it was.
     */
    private static boolean developmentMode = false;
    private static Activity activity;

    private IapPlugin() {
    }

    public static IapPlugin getPlugin(Context context, String appMode) {
        // The cast throws ClassCastException unless the Context is an Activity.
        activity = (Activity) context;

        if (appMode.equals(DEVELOPMENT_MODE)) {
            developmentMode = true;
            Toast.makeText(context, "개발용 서버와 연결되었습니다.", Toast.LENGTH_SHORT).show();
        }

        if (instance == null) {
            instance = new IapPlugin();
        }

        return instance;
    }

    public Bundle sendPaymentRequest(String req, RequestCallback callback) {
        IapRequestClient.registerListener(activity, developmentMode);
        IapRequestClient.setPaymentListener(callback);
        return IapRequestClient.requestPayment(req);
    }

    public Bundle sendCommandRequest(String commandId, RequestCallback callback) {
        IapRequestClient.registerListener(activity, developmentMode);
        IapRequestClient.setQueryListener(callback);
        return IapRequestClient.requestQuery(commandId);
    }

    /**
     * Stops the queries that the plugin runs.
     */
    public void exit() {
        IapClientConfig client = IapClientConfig.getInstance();
        if (client != null) {
            client.getIapClient().exitGracefully();
        }
    }

}
