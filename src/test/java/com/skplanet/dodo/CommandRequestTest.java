/*
 * Robolectric tests of IapPlugin's command request. They cover mode choice, validation codes, a
 * round trip to QueryServerStub through the iap.server property, reuse of cached answers, server
 * failure, and cancellation on exit. The plugin, activity and answers queue come from
 * PluginTestBase. answers.next() yields the arguments of the next callback: one element for
 * onResponse, or three for onError, with the request id first and the code second.
 */
package com.skplanet.dodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.skplanet.payplanet.dodo.IapValidationConstant;
import com.skplanet.payplanet.dodo.util.ParameterBuilder;
import com.skplanet.payplanet.iap.client.IapClientConfig;
import com.skplanet.payplanet.internal.auth.DeviceParamInfo;
import com.skplanet.stubs.HostApp;
import com.skplanet.stubs.QueryServerStub;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommandRequestTest extends PluginTestBase {

    /**
     * The same command string is sent every time, so repeated sends hit the same cache key.
     */
    private static final String COMMAND = ParameterBuilder.makeCommandParams("http://app/result", "0000123", "request_product_info");

    private static final String SANDBOX_TOAST = "개발용 서버와 연결되었습니다.";

    @Test
    public void developmentModeUsesSandboxServer() throws Exception {
        // Release mode with an empty command; only the mode, the toast and the URL are checked.
        IapPlugin.getPlugin(activity, IapPlugin.RELEASE_MODE).sendCommandRequest("", answers);
        assertFalse(ShadowToast.showedToast(SANDBOX_TOAST));
        assertFalse(IapClientConfig.getInstance().getSandboxMode());
        // The release query address is kept to compare with the sandbox one later.
        String release = IapClientConfig.getInstance().getQueryUrl();

        // IapClientConfig fixes sandboxMode when its instance is first made, so a fresh process is
        // needed before a sandbox plugin can take effect.
        freshProcess();
        plugin(true, true);
        assertTrue(ShadowToast.showedToast(SANDBOX_TOAST));
        assertTrue(IapClientConfig.getInstance().getSandboxMode());
        // The addresses differ only while iap.server is unset. If it were set, server() would give
        // both modes the same host.
        assertFalse(release.equals(IapClientConfig.getInstance().getQueryUrl()));
    }

    @Test
    public void validationCodes() throws Exception {
        IapPlugin plugin = plugin(true, true);
        // Text that is not JSON is refused at once with code M5, and the result message matches
        // the one for -5.
        Bundle bad = plugin.sendCommandRequest("not json", answers);
        assertEquals(IapValidationConstant.BUNDLE_CODE_M5, code(bad));
        assertTrue(IapValidationConstant.getBundleResultMessage(-5).equals(bad.getString(IapPlugin.EXTRA_REQUEST_RESMSG)));

        HostApp.install(activity, true, false);
        // With the host app installed with its third flag false, the command is refused with M3.
        assertEquals(IapValidationConstant.BUNDLE_CODE_M3, code(plugin.sendCommandRequest(COMMAND, answers)));

        // no meta-data at all: refused the same way, and the device info reads API version 0
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = null;
        assertEquals(IapValidationConstant.BUNDLE_CODE_M3, code(plugin.sendCommandRequest(COMMAND, answers)));
        DeviceParamInfo info = new DeviceParamInfo(activity);
        assertTrue(info.getDeviceInfo());
        // The key name is a private field, so reflection reads it to look up the version entry in
        // the map.
        Field versionKey = DeviceParamInfo.class.getDeclaredField("versionKey");
        versionKey.setAccessible(true);
        assertEquals("0", info.getMap().get(versionKey.get(info)));
    }

    @Test
    public void queryReachesServerAndAnswersApp() throws Exception {
        IapPlugin plugin = plugin(true, true);
        try (QueryServerStub server = new QueryServerStub()) {
            System.setProperty(IapClientConfig.SERVER_PROPERTY, server.address());
            Bundle b = plugin.sendCommandRequest(COMMAND, answers);
            // Code 0 only means the request was accepted; the server's answer arrives later
            // through the callback.
            assertEquals(0, code(b));
            assertNotNull(b.getString(IapPlugin.EXTRA_REQUEST_ID));
            Object[] answer = answers.next();
            assertNotNull(answer);
            assertEquals(1, answer.length);
            assertEquals(1, server.posts());
            assertTrue(((IapResponse) answer[0]).getContentToString().contains(echo(server)));
        }
    }

    /** The query as the stand-in's reply holds it. */
    private static String echo(QueryServerStub server) throws Exception {
        return new JSONObject(server.lastQuery()).toString();
    }

    @Test
    public void sameQueryAnsweredFromCacheUnlessUsimNotReady() throws Exception {
        IapPlugin plugin = plugin(true, true);
        try (QueryServerStub server = new QueryServerStub()) {
            System.setProperty(IapClientConfig.SERVER_PROPERTY, server.address());
            plugin.sendCommandRequest(COMMAND, answers);
            answers.next();
            // The second identical command must be served from the cache with no new POST. The
            // cached reply still carries the new request id.
            Bundle b = plugin.sendCommandRequest(COMMAND, answers);
            String cached = ((IapResponse) answers.next()[0]).getContentToString();
            assertEquals(1, server.posts());
            assertTrue(cached.contains(echo(server)) && cached.contains(b.getString(IapPlugin.EXTRA_REQUEST_ID)));

            TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            // With the SIM absent, the cache is bypassed and the same command is posted again.
            shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_ABSENT);
            plugin.sendCommandRequest(COMMAND, answers);
            answers.next();
            assertEquals(2, server.posts());
        }
    }

    @Test
    public void serverDownGivesErrorToApp() throws Exception {
        IapPlugin plugin = plugin(true, true);
        // The earlier cached answer must be removed when the query fails.
        IapClientConfig.getInstance().getCacheManager().put(COMMAND, "earlier answer");
        // Binding port 0 yields a free port. Closing the socket leaves nothing listening there, so
        // the connection fails.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        System.setProperty(IapClientConfig.SERVER_PROPERTY, "https://127.0.0.1:" + port);
        Bundle b = plugin.sendCommandRequest(COMMAND, answers);
        Object[] answer = answers.next();
        assertNotNull(answer);
        assertEquals(3, answer.length);
        assertEquals(b.getString(IapPlugin.EXTRA_REQUEST_ID), answer[0]);
        // A connection failure reaches the app as onError with code "-1".
        assertEquals("-1", answer[1]);
        assertNull(IapClientConfig.getInstance().getCacheManager().get(COMMAND));
    }

    @Test
    public void exitAnswersRunningQueryAsCancelled() throws Exception {
        IapPlugin plugin = plugin(true, true);
        // This socket accepts the connection but never replies, so the query stays in flight until
        // it is cancelled.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty(IapClientConfig.SERVER_PROPERTY, "https://127.0.0.1:" + silent.getLocalPort());
            Bundle b = plugin.sendCommandRequest(COMMAND, answers);
            Socket held = silent.accept(); // the query is in flight
            IapClientConfig.getInstance().getCacheManager().put("other", "kept");
            plugin.exit();
            // The connection is closed only after exit, so the request can only end as cancelled,
            // not as a failed read.
            held.close();
            Object[] answer = answers.next();
            assertEquals(b.getString(IapPlugin.EXTRA_REQUEST_ID), answer[0]);
            assertEquals("-1", answer[1]);
            // a failed query would have cleared the cache; a cancelled one leaves it
            assertEquals("kept", IapClientConfig.getInstance().getCacheManager().get("other"));
        }
    }
}
