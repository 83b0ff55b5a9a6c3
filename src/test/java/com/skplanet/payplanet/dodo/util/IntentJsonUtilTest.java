/*
 * Exercises IntentJsonUtil's conversions between Intents, Bundles, intent filters, SMS PDUs and
 * JSON. Round trips must keep the action, the type and the typed extras. The plain JSON form is
 * checked by value, and keys the library chooses are found by the type of their value rather than
 * by name. The test ends with empty and malformed inputs, which give an empty string, null or an
 * empty Bundle depending on the method.
 */
package com.skplanet.payplanet.dodo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntentJsonUtilTest {

    @Test
    public void conversions() throws Exception {
        Intent in = new Intent("a.ACTION").setType("text/plain").putExtras(typed());
        // The round trip through JSON must keep all six extras with their Java types, including
        // long, double and byte array.
        Intent out = IntentJsonUtil.convertJson2Intent(IntentJsonUtil.convertIntent2Json(in));
        assertEquals("a.ACTION", out.getAction());
        assertEquals("text/plain", out.getType());
        assertTyped(out.getExtras());
        // The type-tagged Bundle form must also keep every type.
        assertTyped(IntentJsonUtil.convertTypeJson2Bundle(IntentJsonUtil.convertBundle2TypeJson(typed())));

        Bundle plain = typed();
        plain.putBundle("n", typed());
        // The plain form drops types: the byte array comes out as the text raw, and a nested
        // Bundle becomes a nested object.
        JSONObject pj = new JSONObject(IntentJsonUtil.convertBundle2Json(plain));
        assertEquals(7, pj.getInt("i"));
        assertEquals("raw", pj.getString("y"));
        assertEquals("text", pj.getJSONObject("n").getString("s"));

        // The key holding the action is taken from an intent with only an action set. It is reused
        // to build a filter JSON with two actions.
        String action = keyOf(new JSONObject(IntentJsonUtil.convertIntent2Json(new Intent("a.ONE"))), String.class);
        IntentFilter filter = IntentJsonUtil.convertJson2IntentFilter(
                new JSONObject().put(action, new JSONArray().put("a.ONE").put("a.TWO")).toString());
        assertTrue(filter.countActions() == 2 && filter.hasAction("a.ONE") && filter.hasAction("a.TWO"));

        // SMS-DELIVER from 15551234, 7-bit text "hi"
        final byte[] pdu = HexFormat.of().parseHex("000408815155214300001110101010100002e834");
        // getSerializableExtra is overridden so that any name returns the one-PDU array, giving
        // the converter its pdus without a real SMS broadcast.
        Intent sms = new Intent("a.SMS") {
            @Override
            public Serializable getSerializableExtra(String name) {
                return new Object[]{pdu};
            }
        };
        JSONObject sj = new JSONObject(IntentJsonUtil.convertPdu2Json(sms));
        // The top level must hold exactly the action, the count 1 and the messages array, and the
        // one message holds the sender and the body.
        JSONArray messages = sj.getJSONArray(keyOf(sj, JSONArray.class));
        assertEquals(new HashSet<Object>(Arrays.asList("a.SMS", 1, messages)), values(sj));
        assertEquals(new HashSet<Object>(Arrays.asList("15551234", "hi")), values(messages.getJSONObject(0)));

        // Null input gives an empty string from every to-JSON method.
        assertEquals("", IntentJsonUtil.convertIntent2Json(null));
        assertEquals("", IntentJsonUtil.convertBundle2Json(null));
        assertEquals("", IntentJsonUtil.convertBundle2TypeJson(null));
        assertEquals("", IntentJsonUtil.convertPdu2Json(null));
        // When reading back, empty text gives null, but text that does not parse gives an empty
        // Bundle.
        assertNull(IntentJsonUtil.convertTypeJson2Bundle(""));
        assertTrue(IntentJsonUtil.convertTypeJson2Bundle("{bad").isEmpty());
        // An intent JSON with nothing in it, or an array, gives null.
        assertNull(IntentJsonUtil.convertJson2Intent("{}"));
        assertNull(IntentJsonUtil.convertJson2Intent("[]"));
        assertNull(IntentJsonUtil.convertJson2IntentFilter(null));
        // A filter whose action value is a single string rather than an array gives null.
        assertNull(IntentJsonUtil.convertJson2IntentFilter(new JSONObject().put(action, "a.ONE").toString()));
    }

    /**
     * Six extras of different types. The long 1<<40, which is 1099511627776, is beyond int range,
     * so a round trip that narrowed it to int would fail.
     */
    private static Bundle typed() {
        Bundle b = new Bundle();
        b.putString("s", "text");
        b.putInt("i", 7);
        b.putLong("l", 1L << 40);
        b.putDouble("d", 2.5);
        b.putBoolean("z", true);
        b.putByteArray("y", "raw".getBytes());
        return b;
    }

    private static void assertTyped(Bundle b) {
        // Exactly six keys, so nothing extra is added on the way back.
        assertEquals(6, b.size());
        assertEquals("text", b.getString("s"));
        assertEquals(7, b.getInt("i"));
        assertEquals(1L << 40, b.getLong("l"));
        assertEquals(2.5, b.getDouble("d"), 0);
        assertTrue(b.getBoolean("z"));
        assertArrayEquals("raw".getBytes(), b.getByteArray("y"));
    }

    /** The key whose value has the given type, found without naming it. */
    private static String keyOf(JSONObject o, Class<?> type) throws Exception {
        for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (type.isInstance(o.get(key))) {
                return key;
            }
        }
        return null;
    }

    /**
     * Collects values into a set, so key names and order don't matter. A JSONArray stays as the
     * same object it was read from.
     */
    private static HashSet<Object> values(JSONObject o) throws Exception {
        HashSet<Object> values = new HashSet<Object>();
        for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
            values.add(o.get(keys.next()));
        }
        return values;
    }
}
