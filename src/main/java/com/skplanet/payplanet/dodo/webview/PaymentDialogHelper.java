/*
 * Builds the dialogs shown during a payment and sends their result back through PaymentCallback.
 * getIspAlertDialog fills the params JSON and returns a dialog whose buttons both go to onClick,
 * which may start the market download and then reports params. startMarketDownload picks an action
 * from the device carrier: send a broadcast or open one of two market URIs. Every string is
 * rebuilt by decodeString from encodedTable; the static table and seed are set before the instance
 * fields that call it.
 */
package com.skplanet.payplanet.dodo.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.skplanet.payplanet.dodo.webview.intr.PaymentCallback;
import com.skplanet.payplanet.iap.client.IapClientConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentDialogHelper implements DialogInterface.OnClickListener{
    private static final short[] encodedTable = {0, -128, 33, -32, -53, 101, 74, 86, 97, 80, 89, 97, 74, 87, 93, 85, 101, 131, 99,
            88, 24, 91, 88, 95, 85, 83, 100, 71, 95, 94, 73, 157, 62, 83, 93, 94, 82, 78, 124, 62, 78, 91, 121, 58, 86,
            101, 81, 85, 95, 84, 78, 91, 121, 28, 77, 94, 154, 28, 88, 73, 163, 57, 60, 78, 91, 135, 43, 98, 74, 91, 94,
            93, 137, 89, 90, -6932, 3832, -17996, 12944, 3252, -4980, 4820, 5780, -5565, 4165, 1236, -20891, 3048, 83,
            91, 103, 83, 95, 70, 102, 73, 95, 98, 65, 105, 75, 87, 98, 82, 89, 3252, 93, 74, 162, -6932, -14252, 12944,
            3252, -3292, 96, 89, 88, 76, 90, 151, 19, 96, 79, 158, 19, 96, 98, 83, 144, 44, 130, 88, 88, 88, 57, 90, 85,
            100, 80, 118, 66, 77, 80, 97, 90, 85, 102, 85, 91, 97, 96, 79, 95, 79, 89, 97, 74, 87, 93, 85, 101, 131, 99,
            88, 18, 93, 92, 79, 90, 88, 87, 93, 85, 101, 142, 62, 83, 93, 94, 82, 78, 124, 62, 78, 91, 121, 58, 86, 101,
            81, 85, 95, 84, 78, 91, 121, 28, 77, 94, 154, 28, 88, 73, 163, 57, 60, 78, 91, 135, 43, 98, 74, 91, 94, 93,
            137, 89, 90, 82, 94, 87, 103, 80, -6932, 7284, -21448, 12944, 3252, 3532, -4440, 875, 4165, 60, -19698, 102,
            19860, -4000, -15596, 21448, -6932, -3300, 4036, -14812, 14204, 1639, 105, -752, -14770, 73, 88, 121, 87,
            88, 88, 88, 88, 86, 85, 86, 94, 88, 76, 99, 87, 4820, -4868, 96, 79, 96, 74, 88, 106, 82, 90, -276, -2832,
            -14412, 47, 78, 91, 136, 15044, -3840, 7096, -5372, 2020, 1652, -1476, -14420, 16212, -3292, 6808, -4420,
            -14868, 14576, -480, -13832, 15150, 749, 4165, 60, -19698, 124, 33, 41, 88, 168, 5, 87, 93, 85, 101, 18529,
            -18284, 14596, 5107, -8487, 5212, 144, -16044, 14568, 5135, -4875, 3896, -18284, 16212, -3292, 5428, -17996,
            17501, -2761, 1208, 5780, -5565, 4165, 1236, -20891, 75, 98, 74, 91, 94, 93, 142, 29, 83, 82, 103, 79, 82,
            158, 37, 86, 71, 99, 82, 89, 152, 48, 101, 92, 70, 3885, 652, -16156, 15111, 805, -3748, 3140, 6668, -21448,
            16212, -3292, 6808, -5456, -13832, 15150, 74, 763, 4165, 60, -19698, 102, 11971, 3885, 652, -16156, 15111,
            805, -3748, 3140, -14868, 16212, -3292, -12656, 10676, -10500, 19860, -4000, -15596, 15772, 3952, -8508,
            5240, -1284, -14658, 96, 73, 100, 81, 99, 93, 87, 79, 82, 99, 91, 85, 92, 75};
    /**
     * Several calls derive arguments from this, e.g. seed & 7 is 2 and seed & 0x170 is 64.
     */
    private static int seed = 202;

    private Activity activity;
    private PaymentCallback paymentCallback;

    /**
     * Field initializers run once per instance, after the static table and seed are set.
     */
    private final String title = decodeString((byte)(encodedTable[304] - 1),  (short)((byte)(encodedTable[304] - 1) | 0x94) , 44151);
    private final String message = decodeString((byte)(seed & 7), (short)encodedTable[72], 47727);



    private final String cancelTitle =  decodeString((byte)(encodedTable[32] -1),  302, 44151);
    private final String cancelMessage =  decodeString((byte)-encodedTable[4], 336, 44151);

    //url
    private final String marketUrlSkt =  decodeString((byte)encodedTable[0], (short) ((byte)encodedTable[0] | 0x191), 54);
    private final String marketUrlOther =  decodeString((byte) (encodedTable[0] + 1), (short) ((byte)(encodedTable[0] + 1) | 0x100), 54);


    // Decodes an obfuscated string from encodedTable.
    private static String decodeString(short num, int key, int keyLen) {
        // Makes a string of 66 - num chars: the first is keyLen + 57, and each next char is the
        // previous minus encodedTable[411 - key + i] plus 88. For num 55 and key 316 that is 11
        // chars using entries 95 through 104.
        char[] chars = new char[66 - num];
        int startIndex = 411 - key;
        int value = keyLen + 57;

        int ii = 0;
        short previous;
        short encoded;
        while (true) {
            chars[ii++] = (char)value;
            // The check comes before the table read, so a string of n chars reads exactly n - 1
            // entries.
            if (ii == chars.length) {
                return new String(chars).intern();
            }
            encoded = encodedTable[startIndex];
            previous = encoded;
            startIndex++;
            value = value - previous + 88;
        }
    }

    private String orderId = null;

    //결제 결과
    JSONObject params = new JSONObject();
    private JSONObject extraParams = new JSONObject();

    public PaymentDialogHelper(Activity activity,  PaymentCallback paymentCallback, String orderId) {
        this.activity = activity;
        this.paymentCallback = paymentCallback;
        this.orderId = orderId;
    }


    /**
     * carrierName must not be null, or hashCode throws NullPointerException.
     */
    public void startMarketDownload() {
        String carrierName = IapClientConfig.getInstance().getIapDeviceInfo().getDeviceCarrier();
        // Matches the carrier by hash code first, then by the decoded name
        int carrierType = -1;
        // Each hash case is confirmed with equals, because different strings can share a hash; a
        // name that matches a hash but not the string leaves carrierType at -1.
        switch (carrierName.hashCode()) {
            case 3433:
                if (carrierName.equals(decodeString((byte)(seed & 0x170), 258, seed >>> 2))) {
                    carrierType = 2;
                }
                break;
            case 113948:
                if (carrierName.equals(decodeString((byte)(encodedTable[32] + 1), (short)(encodedTable[128] + 1), encodedTable[43]))) {
                    carrierType = 0;
                }
                break;
            case 3320081:
                if (carrierName.equals(decodeString((byte)encodedTable[32], 305, 51))) {
                    carrierType = 3;
                }
                break;
            case 3532497:
                if (carrierName.equals(decodeString((byte)encodedTable[32], 261, encodedTable[43]))) {
                    carrierType = 1;
                }
                break;
            default:
                break;
        }
        // Types 0, 1 and any unmatched carrier (-1) send the broadcast; only 2 and 3 open a market
        // URI.
        switch (carrierType) {
            case 0:
            case 1:
                sendBroadcastIntent();
                break;
            case 2:
                openMarketUri(marketUrlSkt);
                break;
            case 3:
                openMarketUri(marketUrlOther);
                break;
            default:
                sendBroadcastIntent();
                break;
        }
    }

    public AlertDialog getIspAlertDialog() {
        try {
            // Each call puts the same keys again, and JSONObject.put replaces the old values, so
            // repeated calls do not duplicate entries.
            params.put(decodeString((short)55 , 316, 40), IapClientConfig.getInstance().getIAP_API_VERSION());
            params.put(decodeString((byte)(encodedTable[61] - 1), encodedTable[0], encodedTable[358]), orderId);
            params.put(decodeString((byte)encodedTable[62], encodedTable[307], 52), decodeString((byte)encodedTable[43], 323, 55));
            // extraParams is nested under its own key in params, and the last put in the try block
            // adds it.
            extraParams.put(decodeString((byte)encodedTable[32], (short)(encodedTable[119] - 1), encodedTable[66] - 1), decodeString((byte)encodedTable[32], 297, encodedTable[0]));
            extraParams.put(decodeString((byte)(encodedTable[62] - 1), (short)(encodedTable[128] - 1), 52), decodeString((byte)(encodedTable[304] - 1),  (short)((byte)(encodedTable[304] - 1) | 0x94) , 44151));
            params.put(decodeString((byte)encodedTable[62], 406, encodedTable[61]), extraParams);
        } catch (JSONException e) {
            e.printStackTrace();
            // Callers must handle null, which is returned when any put fails.
            return null;
        }

        return new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(decodeString((byte)(seed & 0x170), (short)((byte)(seed & 0x170) | 0x104), 50451))
                .setMessage(decodeString((byte)(seed & 7), (short)encodedTable[72], 47727))
                .setPositiveButton(decodeString((byte)(seed & 0x170), 298, seed | 0xc021), this)
                .setNegativeButton(decodeString((byte)(seed & 0x170), 306, 52655), this)
                .create();
    }

    /**
     * The positive button starts the market download first; either button then reports the params
     * filled by getIspAlertDialog.
     */
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            startMarketDownload();
        }
        paymentCallback.onPaymentResult(decodeString((byte)encodedTable[62], 193, 26), params.toString());
    }

    /**
     * Only the positive button reports a result, with the fixed code SYSTEM; the negative button
     * just closes the dialog.
     */
    public AlertDialog getPaymentCancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(decodeString((byte)(encodedTable[32] -1),  302, 44151));
        builder.setMessage(decodeString((byte)-encodedTable[4], 336, 44151));
        builder.setPositiveButton(decodeString((byte)encodedTable[98],  (short) (encodedTable[60]),  seed | 0xc505), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                paymentCallback.onPaymentResult("SYSTEM", params.toString());
            }
        });

        builder.setNegativeButton(decodeString((byte)(encodedTable[32] + 1), 147, 50443), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        return builder.create();
    }

    /**
     * The broadcast has no explicit target, so any receiver registered for the decoded action gets
     * it.
     */
    private void sendBroadcastIntent() {
        Intent intent = new Intent();
        intent.setAction(decodeString((byte)(encodedTable[2] + 1), (short) ((byte)(encodedTable[2] + 1) | 0x104), encodedTable[66] - 1));
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach apps that are in the stopped
        // state.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        // The broadcast carries exactly one decoded string extra.
        intent.putExtra(decodeString((byte)(encodedTable[32] + 1), 263, encodedTable[53]), decodeString((short)52, (short)encodedTable[60], seed & 60));
        activity.sendBroadcast(intent);
    }

    private void openMarketUri(String marketUri) {
        Intent i = new Intent(decodeString((byte)(encodedTable[304] - 1), (short)encodedTable[6], encodedTable[304] - 1));
        i.setData(Uri.parse(marketUri));

        // Any launch failure, not only a missing activity, is caught and shown as a short toast.
        try {
            activity.startActivity(i);
        } catch (Exception e) {
            Toast.makeText(activity, decodeString((short)21, (short)(encodedTable[358] + 1),  53628), Toast.LENGTH_SHORT).show();
        }
    }
}
