/*
 * Checks ParameterBuilder's two formats without naming their keys. The payment string must hold
 * its four values in argument order. The command JSON, with or without a referer, must be an
 * object of two entries: the command string and an inner object. The inner object holds the result
 * URL, the product id as a one-item array, and the referer when one is given.
 */
package com.skplanet.payplanet.dodo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ParameterBuilderTest {

    @Test
    public void paymentStringAndCommandJson() throws Exception {
        String pay = ParameterBuilder.makePaymentParams("item-1", "conv-2", "chan-3", "menu-4");
        // Order is checked by position only. Index 0 is excluded, so something must come before
        // the item id.
        int item = pay.indexOf("item-1"), conv = pay.indexOf("conv-2"), chan = pay.indexOf("chan-3");
        assertTrue(0 < item && item < conv && conv < chan && chan < pay.indexOf("menu-4"));

        for (String referer : new String[]{null, "ref-5"}) {
            String json = referer == null
                    ? ParameterBuilder.makeCommandParams("http://app/result", "prod-6", "cmd-7")
                    : ParameterBuilder.makeCommandParams("http://app/result", "prod-6", "cmd-7", referer);
            JSONObject outer = new JSONObject(json);
            assertEquals(2, outer.length());
            Iterator<String> keys = outer.keys();
            Object a = outer.get(keys.next()), b = outer.get(keys.next());
            // Key order isn't fixed, so whichever of the two values isn't an object must be the
            // command.
            assertEquals("cmd-7", a instanceof JSONObject ? b : a);

            // The product array is compared as a list, so it must be exactly [prod-6].
            Set<Object> expected = new HashSet<Object>(Arrays.asList("http://app/result", Arrays.asList("prod-6")));
            if (referer != null) {
                expected.add(referer);
            }
            assertEquals(expected, values((JSONObject) (a instanceof JSONObject ? a : b)));
        }
    }

    /** The object's values, an array as the list of its items. */
    private static Set<Object> values(JSONObject o) throws Exception {
        Set<Object> values = new HashSet<Object>();
        for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
            Object v = o.get(keys.next());
            // An array is copied into a List so it compares by its items with Arrays.asList.
            if (v instanceof JSONArray) {
                List<Object> items = new ArrayList<Object>();
                for (int i = 0; i < ((JSONArray) v).length(); i++) {
                    items.add(((JSONArray) v).get(i));
                }
                v = items;
            }
            values.add(v);
        }
        return values;
    }
}
