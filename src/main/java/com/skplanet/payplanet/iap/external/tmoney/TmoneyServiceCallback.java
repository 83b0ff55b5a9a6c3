/*
 * Binder callback registered with the wallet billing service. Each balance or billing-state report
 * is formatted into one command string and passed to the WebCommandListener as
 * WebMessageHandler.MSG_A2W. Format strings are rebuilt at run time by decode from lookupTable.
 * Calls arrive on a binder thread, not the main thread.
 */
package com.skplanet.payplanet.iap.external.tmoney;

import android.os.Bundle;
import android.os.RemoteException;

import com.skplanet.payplanet.dodo.util.IntentJsonUtil;
import com.skplanet.payplanet.dodo.webview.WebMessageHandler;
import com.skplanet.payplanet.dodo.webview.intr.WebCommandListener;
import com.fenlera.aidl.ITMoneyBillingServiceCallback;

import java.util.Locale;

public class TmoneyServiceCallback extends ITMoneyBillingServiceCallback.Stub {
    private WebCommandListener requester;
    private static int key = 235;
    private static final byte[] lookupTable = {
            95, 61, 90, 39, 9, -21, 21, -18, 16, -15, 9, -7, -4, 58,
            -53, 1, 26, -25, -2, 1, 9, -20, 55, -39, -3, 0, 3,
            -5, 7, 20, -33, 19, -19, 15, 61, 3, -63, 56, 12, -5,
            -63, 56, 12, -5, -63, 56, 12, -5, -63, 56, 12, -7, 2,
            -78, 76, -5, 12, -7, 2, -78, 76, -2, -18, -38, -16,
            82, -15, -15, 9, -21, 21, -18, 16, -15, 9, -7, -4, 58,
            -53, 1, 26, -25, -2, 1, 9, -20, 55, -31, -11, 11, -13,
            11, -2, 61, 3, -63, 56, 12, -7, 2, -78, 76, -2, -18,
            27, 3, -114, 114,-31
    };

    public TmoneyServiceCallback(WebCommandListener requester) {
        this.requester = requester;
    }

    @Override
    public void init() throws RemoteException {
    }

    @Override
    public void onBalance(int resultCode, Bundle data) throws RemoteException {
        String result;
        // The data Bundle becomes JSON text. That text goes into the command whether or not it is
        // empty.
        if ((result = IntentJsonUtil.convertBundle2Json(data)).length() > 0) {
            byte b1 = (byte) -lookupTable[30];
            byte b2 = (byte) lookupTable[25];
            decode(b1, b2, (byte) b2).intern();
            decode((byte) 23, (byte) (key & 0x3d), (byte) lookupTable[25]).intern();
        }

        byte b = (byte) lookupTable[25];
        // The format takes the result code and the JSON text, with number formatting from the
        // device's default locale.
        String command = String.format(Locale.getDefault(), decode(b, (byte) (b | 0x24), (byte) -lookupTable[87]).intern(), resultCode, result);
        this.requester.requestCommand(WebMessageHandler.MSG_A2W, command);
    }

    // 과금 인증 처리 상태 값을 확인할 수 있다.
    @Override
    public void onBillingState(int state, int resultCode, int firstValue, int secondValue, String message, Bundle data) throws RemoteException {
        String result = IntentJsonUtil.convertBundle2Json(data);

        byte b = (byte) lookupTable[25];
        // All six reported values, with data converted to JSON, go into one command for the page.
        String command = String.format(Locale.getDefault(), decode(b, (byte) (b | 0x64), (byte) (lookupTable[22] - 1)).intern(), state, resultCode, firstValue, secondValue, message, result);
        this.requester.requestCommand(WebMessageHandler.MSG_A2W, command);
    }

    // Rebuilds an obfuscated string from the lookup table.
    private static String decode(byte b1, short s, byte b2) {
        // The output length is b2 + 6 and the first byte is 106 - 2*b1. Each later byte subtracts
        // lookupTable[104-s], lookupTable[105-s] and so on from the byte before it. The result is
        // not interned here; callers intern it.
        int n = b2;
        int res = 106 - 2 * b1;

        int ix = 0;

        int i = 104 - s;

        n += 6;
        byte bytes[] = new byte[n];
        do {
            bytes[ix++] = (byte) res;
            if (ix == n) {
                return new String(bytes, 0);
            } else {
                res -= lookupTable[i];
                i++;
            }
        } while (true);
    }
}
