package com.skplanet.dodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.skplanet.payplanet.dodo.IapValidationConstant;
import com.skplanet.payplanet.dodo.util.ParameterBuilder;
import com.skplanet.payplanet.iap.client.dodo027;
import com.skplanet.stubs.HostApp;
import com.skplanet.stubs.QueryServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommandRequestTest extends PluginTestBase {

    private static final String COMMAND = ParameterBuilder.makeCommandParams("http://app/result", "0000123", "request_product_info");

    @Test
    public void validationCodes() throws Exception {
        IapPlugin plugin = plugin(true, true);
        Bundle bad = plugin.sendCommandRequest("not json", answers);
        assertEquals(IapValidationConstant.BUNDLE_CODE_M5, code(bad));
        assertTrue(IapValidationConstant.getBundleResultMessage(-5).equals(bad.getString(IapPlugin.EXTRA_REQUEST_RESMSG)));

        HostApp.install(activity, true, false);
        assertEquals(IapValidationConstant.BUNDLE_CODE_M3, code(plugin.sendCommandRequest(COMMAND, answers)));
    }

    @Test
    public void queryReachesServerAndAnswersApp() throws Exception {
        IapPlugin plugin = plugin(true, true);
        try (QueryServerStub server = new QueryServerStub()) {
            System.setProperty(dodo027.SERVER_PROPERTY, server.address());
            Bundle b = plugin.sendCommandRequest(COMMAND, answers);
            assertEquals(0, code(b));
            assertNotNull(b.getString(IapPlugin.EXTRA_REQUEST_ID));
            Object[] answer = answers.next();
            assertNotNull(answer);
            assertEquals(1, answer.length);
            assertEquals(1, server.posts());
            assertEquals(server.lastQuery(), ((IapResponse) answer[0]).getContentToString());
        }
    }

    @Test
    public void serverDownGivesErrorToApp() throws Exception {
        IapPlugin plugin = plugin(true, true);
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        System.setProperty(dodo027.SERVER_PROPERTY, "https://127.0.0.1:" + port);
        Bundle b = plugin.sendCommandRequest(COMMAND, answers);
        Object[] answer = answers.next();
        assertNotNull(answer);
        assertEquals(3, answer.length);
        assertEquals(b.getString(IapPlugin.EXTRA_REQUEST_ID), answer[0]);
        assertEquals("-1", answer[1]);
    }
}
