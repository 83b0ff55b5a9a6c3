package com.skplanet.dodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.skplanet.payplanet.dodo.IapValidationConstant;
import com.skplanet.payplanet.dodo.util.ParameterBuilder;
import com.skplanet.stubs.HostApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentRequestTest extends PluginTestBase {

    private static final String PAYMENT = ParameterBuilder.makePaymentParams("0000123", "", "", "");

    @Test
    public void validationCodesStartNothing() throws Exception {
        IapPlugin plugin = plugin(false, true);
        assertEquals(IapValidationConstant.BUNDLE_CODE_M2, code(plugin.sendPaymentRequest(PAYMENT, answers)));
        HostApp.install(activity, true, false);
        assertEquals(IapValidationConstant.BUNDLE_CODE_M3, code(plugin.sendPaymentRequest(PAYMENT, answers)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
