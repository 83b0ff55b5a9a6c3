/*
 * Collects phone, SIM, network, device and SDK details into a string map and renders that map as
 * key-value text or as nested JSON. Every key and fixed value is rebuilt at run time by
 * decodeString from the static delta table, so the instance fields and the many inline calls all
 * depend on that table and on baseOffset. getDeviceInfo must run first to fill the map, while
 * toKvpString, toJsonObject and getMap only read it. When IapClientConfig reports sandbox mode,
 * the phone number and carrier may come from a content provider row instead of TelephonyManager.
 */
package com.skplanet.payplanet.internal.auth;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.skplanet.payplanet.iap.client.IapClientConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance key fields are built during construction, which works because Java finishes static
 * initialization of encodedBytes and baseOffset before any instance exists.
 */
public final class DeviceParamInfo implements ParamInfo
{
    /**
     * Built with the same arguments as the meta-data lookup in getMetaDataVersion, so it yields
     * that same key string.
     */
    private final String metaDataKey = decodeString((byte) encodedBytes[99], (byte) encodedBytes[99], (short) encodedBytes[88]);
    /**
     * Built with the same arguments as the pair separator in toKvpString.
     */
    private final String pairSeparator = decodeString((byte) encodedBytes[87], (byte) (encodedBytes[87] | 0x51), 75);
    /**
     * Map key for the meta-data version; toJsonObject rebuilds this string with identical
     * arguments for its top-level entry.
     */
    private final String versionKey = decodeString((byte) encodedBytes[4], (byte) (encodedBytes[20] - 1), (short) (baseOffset | 0x8E));
    private final String phoneNumberKey = decodeString((byte) encodedBytes[52], (byte) encodedBytes[4], (short) (encodedBytes[45] - 1));
    private final String carrierKey = decodeString((byte) encodedBytes[142], (byte) -encodedBytes[160], 129);
    private final String networkKey = decodeString((byte) encodedBytes[27], (byte) encodedBytes[6], (short) (encodedBytes[6] | 0xC2));
    private final String deviceIdKey = decodeString((byte) encodedBytes[11], (byte) encodedBytes[99], 74);
    private final String modelKey = decodeString((byte) encodedBytes[2], (byte) encodedBytes[4], (short) (encodedBytes[4] | 0xC5));
    private final String simSerialKey = decodeString((byte) encodedBytes[52], (byte) encodedBytes[2], (short) (baseOffset + 2));
    private final String simStateKey = decodeString((byte) encodedBytes[21], (byte) encodedBytes[2], (short) (encodedBytes[2] | 0x29));
    /**
     * Same arguments as the lookup toJsonObject uses for its first SDK entry, so that entry reads
     * the sandbox value stored under this key.
     */
    private final String sandboxKey = decodeString((byte) encodedBytes[4], (byte) encodedBytes[21], (short) (baseOffset | 0x98));
    /**
     * Same arguments as the lookup for the second SDK entry in toJsonObject.
     */
    private final String sdkVersionKey = decodeString((byte) encodedBytes[84], (byte) encodedBytes[21], 146);
    /**
     * Its arguments match the carrier string resolveCarrier returns for network index 0.
     */
    private final String simOperatorKey = decodeString((byte) encodedBytes[52], (byte) encodedBytes[2], (short) (baseOffset | 0x10));

    /**
     * Same arguments as the carrier string resolveCarrier returns for network index 1.
     */
    private final String secondaryCarrierValue = decodeString((byte) encodedBytes[11], (byte) encodedBytes[2], (short) (baseOffset | 0x58));
    /**
     * Same arguments as the carrier string resolveCarrier returns for network index 5.
     */
    private final String carrierNameLguValue = decodeString((byte) encodedBytes[11], (byte) encodedBytes[27], 149);
    /**
     * Same arguments as the carrier string resolveCarrier shares for network indexes 2, 3 and 4.
     */
    private final String carrierNameKtfValue = decodeString((byte) encodedBytes[7], (byte) encodedBytes[30], 75);
    
    /**
     * Signed deltas read by decodeString, where each entry minus 2 is added to the running
     * character, so editing one entry changes every string whose read range covers it.
     */
    private final static byte[] encodedBytes =
        {(byte) 87, (byte) 30, (byte) 4, (byte) 97, (byte) 10 , 
        (byte) -6, (byte) 9, (byte) 1, (byte) -7, (byte) 4, 
        (byte) -9, (byte) 3, (byte) 9, (byte) -7, (byte) 17, 
        (byte) 5, (byte) -6, (byte) 5, (byte) -5, (byte) -10, 
        (byte) 23, (byte) 7, (byte) -7, (byte) -9, (byte) -18, 
        (byte) 4, (byte) 3, (byte) 11, (byte) -11, (byte) 3, 
        (byte) 12, (byte) -5, (byte) -2, (byte) 11, (byte) -12, 
        (byte) 4, (byte) 7, (byte) -13, (byte) 16, (byte) 4 , 
        (byte) -9, (byte) 3, (byte) 17, (byte) -5, (byte) -8, 
        (byte) 25, (byte) -15, (byte) 15, (byte) 3, (byte) -8, 
        (byte) 8, (byte) 1, (byte) 2, (byte) -2, (byte) 11, 
        (byte) -12, (byte) 4, (byte) 7, (byte) -15, (byte) 15, 
        (byte) 3, (byte) -8, (byte) 8, (byte) 1, (byte) 4, 
        (byte) -9, (byte) 3, (byte) -3, (byte) 16, (byte) -72, 
        (byte) -2, (byte) 11, (byte) -12, (byte) 4, (byte) 7, 
        (byte) -13, (byte) 25, (byte) -15, (byte) 15, (byte) 3, 
        (byte) -8, (byte) 8, (byte) 1, (byte) -3, (byte) 13, 
        (byte) 9, (byte) -12, (byte) 0, (byte) 19, (byte) 2, 
        (byte) -7, (byte) -2, (byte) 15, (byte) 9, (byte) -7, 
        (byte) 2, (byte) -6, (byte) 11, (byte) -5, (byte) 14, 
        (byte) 1, (byte) 8, (byte) -13, (byte) 11, (byte) 8, 
        (byte) -56, (byte) -9, (byte) 2, (byte) 54, (byte) 14, 
        (byte) 0, (byte) -61, (byte) 71, (byte) -6, (byte) 7, 
        (byte) -2, (byte) -9, (byte) 15, (byte) -7, (byte) 17, 
        (byte) -68, (byte) 61, (byte) -6, (byte) 17, (byte) -64, 
        (byte) 65, (byte) -7, (byte) 12, (byte) 7, (byte) -12, 
        (byte) 17, (byte) 2, (byte) -9, (byte) 7, (byte) -5, 
        (byte) -54, (byte) 60, (byte) 7, (byte) -6, (byte) 11, 
        (byte) 10, (byte) 11, (byte) 6, (byte) -6, (byte) 6, 
        (byte) 14, (byte) 1, (byte) 2, (byte) -7, (byte) 0, 
        (byte) 19, (byte) -9, (byte) 15, (byte) -11, (byte) 13, 
        (byte) 7, (byte) 6, (byte) 50, (byte) 2, (byte) 17, 
        (byte) -20, (byte) -6, (byte) 17, (byte) 7, (byte) 0, 
        (byte) 5, (byte) -14, (byte) 8, (byte) -6, (byte) 11, 
        (byte) 4, (byte) -8, (byte) 6, (byte) -8, (byte) 7, 
        (byte) -1, (byte) 0, (byte) 10, (byte) -12, (byte) -1, 
        (byte) 5, (byte) -16, (byte) -8, (byte) 6, (byte) 14, 
        (byte) -9, (byte) 9, (byte) 0, (byte) 4, (byte) 8, 
        (byte) 8, (byte) 0, (byte) -7, (byte) 12, (byte) 0, 
        (byte) -12, (byte) 15, (byte) -6, (byte) 17, (byte) -52, 
        (byte) 41, (byte) 17, (byte) -5, (byte) -8, (byte) 25, 
        (byte) -15, (byte) 15, (byte) 3, (byte) -8, (byte) 8, 
        (byte) 1, (byte) 4, (byte) -11, (byte) 9, (byte) 5, 
        (byte) -5, (byte) -25};
    /**
     * Added or ORed into many offsets; since it is static and not final, reassigning it would
     * change every string derived from it afterwards.
     */
    private static int baseOffset = 32;
    private Context context;
    /**
     * Empty until getDeviceInfo runs; values can be null, for example with no active network.
     */
    private HashMap<String, String> params;
    private TelephonyManager phoneManager;

    /**
     * Only stores the context; no device data is read until getDeviceInfo is called.
     */
    public DeviceParamInfo(Context context)
    {
        this.context = context;
        this.params = new HashMap<String, String>();
    }

    // Builds a string from running deltas stored in encodedBytes
    private static String decodeString(int length, int seed, int offset)
    {
        // Offsets count back from 216, so an offset argument of 141 starts reading at index 75.
        offset = 216 - offset;
        // A length argument n yields n + 1 characters and reads n table entries.
        length++;
        // The first character is 119 minus the seed, so a seed of 19 gives 100.
        seed = 119 - seed;

        byte[] result = new byte[length];

        for (int i = 0;; i++)
        {
            // The cast keeps the low 8 bits, so the running value wraps modulo 256.
            result[i] = (byte) seed;
            // Breaking before the read means the last character consumes no table entry, which
            // keeps reads inside the computed range.
            if (i + 1 == length)
                break;
            seed += encodedBytes[offset] - 2;
            offset++;
        }

        // The String(byte[], int hibyte) constructor with hibyte 0 turns each byte into a char
        // from 0 to 255; intern returns a shared instance for equal results.
        return new String(result, 0).intern();
    }

    @Override
    public final boolean getDeviceInfo()
    {
        // Each call overwrites the same keys, so calling again refreshes the map rather than
        // adding entries.
        this.params.put(this.versionKey, this.getMetaDataVersion());
        // Returns non-null only in sandbox mode with a matching provider row; such a value is
        // stored as is, skipping the prefix rewrite below.
        String phoneNumber = this.queryProviderColumn(this.phoneNumberKey);
        if (phoneNumber == null)
        {
            phoneNumber = this.getTelephonyManager().getLine1Number();
            if (phoneNumber != null && phoneNumber.startsWith(decodeString((byte) encodedBytes[87], (byte) (encodedBytes[87] | 0x4C), (short) -encodedBytes[199])))
            {
                // Replace the three-character prefix
                phoneNumber = new StringBuilder()
                    .append(decodeString((byte) encodedBytes[87], (byte) encodedBytes[112], (short) (encodedBytes[112] >>> 1)))
                    .append(phoneNumber.substring(3, phoneNumber.length()))
                    .toString();
            }
        }
        // Stored even when null, for example when TelephonyManager has no line number.
        this.params.put(this.phoneNumberKey, phoneNumber);
        // Also consults the provider first, then falls back to the SIM operator code.
        this.params.put(this.carrierKey, this.resolveCarrier());
        String networkType;
        // The mobile and Wi-Fi types are stored as names. Any other type is stored as its decimal
        // number, for example 9 becomes "9". With no active network, the stored value is null.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) this.context
            .getSystemService(decodeString((byte) encodedBytes[27], (byte) -encodedBytes[160], (short) encodedBytes[112])))
            .getActiveNetworkInfo();
        if (activeNetworkInfo == null)
            networkType = null;
        else
        {
            int type = activeNetworkInfo.getType();
            switch (type)
            {
                case ConnectivityManager.TYPE_MOBILE:
                    networkType = decodeString((byte) encodedBytes[15], (byte) encodedBytes[4], (short) encodedBytes[15]);
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    networkType = decodeString((byte) encodedBytes[11], (byte) encodedBytes[87], (short) (encodedBytes[87] | 0x26));
                    break;
                default:
                    networkType = Integer.toString(type);
            }
        }
        this.params.put(this.networkKey, networkType);
        // Reads through the lazily cached TelephonyManager shared by every method here.
        this.params.put(this.deviceIdKey, this.getTelephonyManager().getDeviceId());
        this.params.put(this.modelKey, Build.MODEL);
        // Any state other than SIM_STATE_ABSENT, including locked or unknown, maps to the second
        // string.
        this.params.put(this.simStateKey, this.getTelephonyManager().getSimState() == TelephonyManager.SIM_STATE_ABSENT
            ? decodeString((byte) encodedBytes[2], (byte) encodedBytes[14], 133)
            : decodeString((byte) encodedBytes[11], (byte) encodedBytes[11], (short) -encodedBytes[199]));
        this.params.put(this.simSerialKey, this.getTelephonyManager().getSimSerialNumber());
        this.params.put(this.sdkVersionKey, IapClientConfig.getInstance().getIAP_SDK_VERSION());
        this.params.put(this.sandboxKey, IapClientConfig.getInstance().getSandboxMode()
            ? decodeString((byte) encodedBytes[87], (byte) (encodedBytes[87] | 0x33), 211)
            : decodeString((byte) encodedBytes[87], (byte) (encodedBytes[87] | 0x25), 133));
        // Compares against the string built with the same arguments as the absent-SIM value, so
        // the result is false exactly when the SIM was absent; get cannot be null since the value
        // was stored just above.
        return this.params
            .get(this.simStateKey)
            .equals(decodeString((byte) encodedBytes[2], (byte) encodedBytes[14], 133)) ? false : true;
    }

    @Override
    public final String toKvpString()
    {
        StringBuilder builder = new StringBuilder();
        // HashMap gives no iteration order, so pair order in the output can vary between runs.
        Iterator<String> iterator = this.params.keySet().iterator();

        while (iterator.hasNext())
        {
            String key = iterator.next();
            String value = this.params.get(key);
            // A null value is appended as the text "null".
            builder.append(key).append('=').append(value);
            // The separator goes only between pairs: a map of a=1 and b=2 gives "a=1", separator,
            // "b=2"; an empty map gives an empty string.
            if (iterator.hasNext())
                builder.append(decodeString((byte) encodedBytes[87], (byte) (encodedBytes[87] | 0x51), 75));
        }

        return builder.toString();
    }

    @Override
    public final JSONObject toJsonObject()
    {
        JSONObject result = new JSONObject();
        JSONObject deviceObject = new JSONObject();
        JSONObject sdkObject = new JSONObject();

        try
        {
            // A null phone number is replaced by a fixed default string so this key is always
            // present in the JSON.
            deviceObject.put(this.phoneNumberKey,
                this.params.get(this.phoneNumberKey) == null
                    ? decodeString((byte) encodedBytes[11], (byte) encodedBytes[6], (short) (encodedBytes[6] | 0x72))
                    : this.params.get(this.phoneNumberKey));
            // JSONObject.put with a null value removes the key, so carrier, device ID, model, SIM
            // state and network are omitted when null.
            deviceObject.put(this.carrierKey, this.params.get(this.carrierKey));
            deviceObject.put(this.deviceIdKey, this.params.get(this.deviceIdKey));
            deviceObject.put(this.modelKey, this.params.get(this.modelKey));
            deviceObject.put(this.simSerialKey, this.params.get(this.simSerialKey) == null
                ? decodeString((byte) encodedBytes[11], (byte) encodedBytes[6], (short) (encodedBytes[6] | 0x72))
                : this.params.get(this.simSerialKey));
            deviceObject.put(this.simStateKey, this.params.get(this.simStateKey));
            deviceObject.put(this.networkKey, this.params.get(this.networkKey));
            // A constant entry that uses the same default string as the null phone and SIM serial
            // fallbacks.
            deviceObject.put(decodeString((byte) encodedBytes[11], (byte) encodedBytes[52], 192),
                decodeString((byte) encodedBytes[11], (byte) encodedBytes[6], (short) (encodedBytes[6] | 0x72)));
            // The lookup key has the same arguments as sandboxKey, so this copies the stored
            // sandbox value.
            sdkObject.put(decodeString((byte) encodedBytes[11], (byte) encodedBytes[4], 152),
                this.params.get(decodeString((byte) encodedBytes[4], (byte) encodedBytes[21], (short) (baseOffset | 0x98))));
            sdkObject.put(decodeString((byte) encodedBytes[142], (byte) encodedBytes[7], 158),
                this.params.get(decodeString((byte) encodedBytes[84], (byte) encodedBytes[21], 146)));
            // The key and the lookup share the arguments of versionKey, so the meta-data version
            // appears at the top level.
            result.put(
                decodeString((byte) encodedBytes[4], (byte) (encodedBytes[20] - 1), (short) (baseOffset | 0x8E)),
                this.params.get(decodeString((byte) encodedBytes[4], (byte) (encodedBytes[20] - 1), (short) (baseOffset | 0x8E))));
            // The result nests the device fields and the SDK fields under two separate keys beside
            // the version entry.
            result.put(decodeString((byte) encodedBytes[11], (byte) encodedBytes[52], (short) (encodedBytes[52] | 0x14)), deviceObject);
            result.put(decodeString((byte) encodedBytes[15], (byte) encodedBytes[21], (short) (baseOffset | 0x83)), sdkObject);
        }
        catch (JSONException e)
        {
            // On failure the partly filled result is still returned rather than null.
            e.printStackTrace();
        }

        return result;
    }

    public final String getSdkVersion()
    {
        StringBuilder builder = new StringBuilder();
        // Joins fixed text pieces with the SDK version from IapClientConfig and the meta-data
        // version, in that order.
        return builder
            .append(decodeString((byte) encodedBytes[142], (byte) encodedBytes[0], (short) (baseOffset | 0x1B)))
            .append(decodeString((byte) encodedBytes[7], (byte) encodedBytes[0], 212))
            .append(IapClientConfig.getInstance().getIAP_SDK_VERSION())
            .append(decodeString((byte) encodedBytes[7], (byte) encodedBytes[136], (short) (encodedBytes[87])))
            .append(this.getMetaDataVersion())
            .append(decodeString((byte) encodedBytes[7], (byte) encodedBytes[136], (short) (baseOffset + 3)))
            .toString();
    }

    /**
     * Returns "0" when the package is not found or declares no meta-data. Bundle.getInt also gives
     * 0 when the key is missing.
     */
    private String getMetaDataVersion()
    {
        int version = 0;

        try
        {
            Bundle metaData = this.context.getPackageManager()
                .getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // The key has the same arguments as metaDataKey.
            version = metaData == null ? 0 : metaData.getInt(decodeString((byte) encodedBytes[99], (byte) encodedBytes[99], (short) encodedBytes[88]));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return Integer.toString(version);
    }

    @Override
    public final Map<String, String> getMap()
    {
        // Returns the live internal map, not a copy, so caller changes also show up in toKvpString
        // and toJsonObject.
        return this.params;
    }

    public final boolean getUsimCheck()
    {
        // Any state other than SIM_STATE_READY, such as absent, locked or unknown, clears the
        // client cache and reports false.
        if (this.getTelephonyManager().getSimState() != TelephonyManager.SIM_STATE_READY)
        {
            IapClientConfig.getInstance().getCacheManager().clearCache();
            return false;
        }
        else
            return true;
    }

    /**
     * Recomputes on each call rather than reading the stored map, so it may query the provider
     * again.
     */
    public final String getDeviceCarrier()
    {
        return this.resolveCarrier();
    }

    private TelephonyManager getTelephonyManager()
    {
        // Fetched once per instance and reused afterwards.
        if (this.phoneManager == null)
            this.phoneManager = (TelephonyManager) this.context
                .getSystemService(decodeString((byte) encodedBytes[2], (byte) encodedBytes[21], 211));

        return this.phoneManager;
    }

    // Reads a column from a content provider, only in sandbox mode
    private String queryProviderColumn(String key)
    {
        String mode = IapClientConfig.getInstance().getSandboxMode()
            ? decodeString((byte) encodedBytes[87], (byte) (encodedBytes[87] | 0x33), 211)
            : decodeString((byte) encodedBytes[87], (byte) (encodedBytes[87] | 0x25), 133);
        // The comparison target matches the value chosen when sandbox mode is on, so the query
        // runs only in that mode.
        if (mode.equalsIgnoreCase(decodeString((byte) encodedBytes[87], (byte) (encodedBytes[87] | 0x33), 211)))
        {
            Uri uri = Uri.parse(decodeString((byte) encodedBytes[200], (byte) -encodedBytes[160], (short) ((byte) -encodedBytes[160] | 0x61)));
            Cursor cursor;
            // Only the first row is read.
            if ((cursor = this.context.getContentResolver().query(uri, null, null, null, null)) != null && cursor.moveToNext())
            {
                int flagIndex = cursor.getColumnIndex(decodeString((byte) encodedBytes[15], (byte) -encodedBytes[24], (short) (baseOffset | 0x9D)));
                int valueIndex = cursor.getColumnIndex(key);
                String flag = cursor.getString(flagIndex);
                String value = cursor.getString(valueIndex);
                // Both strings are read before closing, so the cursor is released on this path
                // whatever the flag holds.
                cursor.close();
                // The flag must match the same string getDeviceInfo stores for a SIM that is not
                // absent; otherwise the column value is ignored and null is returned.
                if (flag.equalsIgnoreCase(decodeString((byte) encodedBytes[11], (byte) encodedBytes[11], (short) -encodedBytes[199])))
                {
                    return value;
                }
            }
            else if (cursor != null)
            {
                // An empty cursor is closed here; a null cursor needs no close.
                cursor.close();
            }
        }

        // Null tells callers to fall back to TelephonyManager data.
        return null;
    }

    private String resolveCarrier()
    {
        // Read before the provider check even though a provider value makes it unneeded.
        String simOperator = this.getTelephonyManager().getSimOperator();
        String carrier;
        // The column name has the same arguments as carrierKey.
        if ((carrier = this.queryProviderColumn(decodeString((byte) encodedBytes[142], (byte) -encodedBytes[160], 129))) != null)
            return carrier;
        else
        {
            if (simOperator == null || simOperator.length() <= 0)
            {
                // A fixed fallback string is returned when the SIM reports no operator code.
                return decodeString((byte) encodedBytes[50], (byte) (encodedBytes[20] - 1), (short) baseOffset);
            }

            // The operator code is the three-digit country code followed by the network code, so
            // this takes the first two network-code digits.
            String networkCode = simOperator.substring(3, 5);
            byte carrierIndex = -1;
            // The hash picks a candidate and equals confirms it; a hash match with different text
            // leaves the index at -1.
            switch (networkCode.hashCode())
            {
                case 1538:
                    if (networkCode.equals(decodeString((byte) encodedBytes[7], (byte) encodedBytes[112], (short) (baseOffset | 0xE))))
                    {
                        carrierIndex = 2;
                    }
                    break;
                case 1540:
                    if (networkCode.equals(decodeString((byte) encodedBytes[7], (byte) encodedBytes[112], (short) encodedBytes[136])))
                    {
                        carrierIndex = 3;
                    }
                    break;
                case 1541:
                    if (networkCode.equals(decodeString((byte) encodedBytes[7], (byte) encodedBytes[112], (short) (baseOffset | 0x15))))
                    {
                        carrierIndex = 0;
                    }
                    break;
                case 1542:
                    if (networkCode.equals(decodeString((byte) encodedBytes[7], (byte) encodedBytes[112], (short) (baseOffset | 0x11))))
                    {
                        carrierIndex = 5;
                    }
                    break;
                case 1544:
                    if (networkCode.equals(decodeString((byte) encodedBytes[7], (byte) encodedBytes[112], (short) ((byte) encodedBytes[112] + 5))))
                    {
                        carrierIndex = 4;
                    }
                    break;
                case 1568:
                    if (networkCode.equals(decodeString((byte) encodedBytes[7], (byte) (encodedBytes[112] - 1), (short) (baseOffset | 0x84))))
                    {
                        carrierIndex = 1;
                    }
            }

            // Indexes 2, 3 and 4 share one carrier string; an unrecognised code returns the raw
            // operator string unchanged.
            switch (carrierIndex)
            {
                case 0:
                    carrier = decodeString((byte) encodedBytes[52], (byte) encodedBytes[2], (short) (baseOffset | 0x10));
                    break;
                case 1:
                    carrier = decodeString((byte) encodedBytes[11], (byte) encodedBytes[2], (short) (baseOffset | 0x58));
                    break;
                case 2:
                case 3:
                case 4:
                    carrier = decodeString((byte) encodedBytes[7], (byte) encodedBytes[30], 75);
                    break;
                case 5:
                    carrier = decodeString((byte) encodedBytes[11], (byte) encodedBytes[27], 149);
                    break;
                default:
                    carrier = simOperator;
            }

            return carrier;
        }
    }
}
