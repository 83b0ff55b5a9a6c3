/*
 * Base for the plugin tests. Before each test it resets the library's static fields and server
 * property by reflection and builds a plain host Activity. plugin() gets the plugin in development
 * mode and installs a stub host app, and openPage() turns an accepted payment request into a
 * running IapWeb. The Answers callback queues every response or error, so a test can wait for them
 * in order. Subclasses call plugin or openPage first, then read controller, requestId and answers.
 */
package com.skplanet.dodo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.skplanet.payplanet.dodo.util.ParameterBuilder;
import com.skplanet.payplanet.iap.client.IapRequestClient;
import com.skplanet.payplanet.iap.client.IapClientConfig;
import com.skplanet.stubs.HostApp;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A fresh process for each test: Robolectric keeps the library's statics between tests. */
public abstract class PluginTestBase {

    /**
     * Host activity that calls the plugin and receives the intent that starts IapWeb.
     */
    protected Activity activity;
    protected final Answers answers = new Answers();
    /**
     * Set by openPage. It lets tests drive IapWeb through configuration changes, pause, stop and
     * destroy.
     */
    protected ActivityController<IapWeb> controller;
    /**
     * Request id taken from the accepted payment Bundle. Tests expect cancel responses to contain
     * it.
     */
    protected String requestId;

    @Before
    public void freshProcess() throws Exception {
        clear(IapPlugin.class, "instance", null);
        clear(IapPlugin.class, "developmentMode", false);
        clear(IapRequestClient.class, "service", null);
        clear(IapClientConfig.class, "instance", null);
        clear(IapClientConfig.class, "deviceInfo", null);
        // The server property is cleared here and again after each test, so a value set by one
        // test never picks the server for the next.
        System.clearProperty(IapClientConfig.SERVER_PROPERTY);
        // setup() takes the activity through create, start and resume, so it can start activities.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void clearSetting() {
        System.clearProperty(IapClientConfig.SERVER_PROPERTY);
    }

    protected IapPlugin plugin(boolean iapWeb, boolean metaData) throws Exception {
        // The stub host app is installed before any request, because requests check it. A test can
        // reinstall it to change what later requests see.
        IapPlugin plugin = IapPlugin.getPlugin(activity, IapPlugin.DEVELOPMENT_MODE);
        HostApp.install(activity, iapWeb, metaData);
        plugin.sendCommandRequest("", answers); // registers the client, as any first call does
        return plugin;
    }

    /** The app's payment call, then IapWeb as Android would start it from the started intent. */
    protected IapWeb openPage() throws Exception {
        // Code 0 means the request was accepted and IapWeb was started.
        Bundle b = plugin(true, true).sendPaymentRequest(ParameterBuilder.makePaymentParams("0000123", "", "", ""), answers);
        assertEquals(0, code(b));
        requestId = b.getString(IapPlugin.EXTRA_REQUEST_ID);
        assertNotNull(requestId);
        // The intent the plugin started on the host is replayed into a real IapWeb, so its extras
        // reach onCreate as they would on a device.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(IapWeb.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(IapWeb.class, started).setup();
        return controller.get();
    }

    /**
     * Writes a static field by reflection. The null receiver works only because every field named
     * here is static, and a renamed field makes getDeclaredField throw NoSuchFieldException,
     * failing every test.
     */
    private static void clear(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Result code from the plugin's answer Bundle. Bundle.getInt gives 0 when the key is absent.
     */
    protected static int code(Bundle b) {
        return b.getInt(IapPlugin.EXTRA_REQUEST_RESCODE);
    }

    /** The app's callback: keeps what arrives. */
    public static class Answers implements IapPlugin.RequestCallback {
        /**
         * Unbounded, so a callback from any thread never blocks. A response is stored as a
         * one-element array and an error as a three-element array.
         */
        final BlockingQueue<Object[]> queue = new LinkedBlockingQueue<Object[]>();

        @Override
        public void onResponse(IapResponse response) {
            queue.add(new Object[]{response});
        }

        @Override
        public void onError(String uid, String resultCode, String resultMessage) {
            queue.add(new Object[]{uid, resultCode, resultMessage});
        }

        /** Waits for the next answer, running the main looper meanwhile. */
        public Object[] next() throws InterruptedException {
            // Runs up to 300 rounds of an idle plus a 50 ms poll, about 15 seconds, before
            // returning null. Idling first lets main-thread callbacks run and fill the queue.
            for (int i = 0; i < 300; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Object[] a = queue.poll(50, TimeUnit.MILLISECONDS);
                if (a != null) {
                    return a;
                }
            }
            return null;
        }
    }
}
