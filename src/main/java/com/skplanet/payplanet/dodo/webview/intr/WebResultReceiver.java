/*
 * A ResultReceiver that turns the payment page's result into one call on the request's callback.
 * Code 0 with JSON present calls onResponse, and first clears the shared cache when the JSON
 * reports success. Any other code calls onError with three strings read from the Bundle. A null
 * Bundle calls onError with the code as text. Every Bundle key and the success value are rebuilt
 * at run time by decode from lookupTable.
 */
package com.skplanet.payplanet.dodo.webview.intr;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.skplanet.payplanet.dodo.ByteArrayIapResponse;
import com.skplanet.payplanet.dodo.util.IapRequest;
import com.skplanet.payplanet.iap.client.IapClientConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class WebResultReceiver extends ResultReceiver {
	
	/**
	 * Supplies the request id and the callback that gets the single answer.
	 */
	private final IapRequest session;
	
	private static final byte[] lookupTable = { 120, 84, -3, -108, -12, 15, 3, -8, 9, -4, 10, 12, -10, 12, -62, 1, 2, 45, -60, 74, 6, 7, -14, 14, -3, -12, 12, -75, 70, 14, 1, -2, 4, 1, 1, 1, 13, -10, 2 };

	public WebResultReceiver(IapRequest session, Handler handler) {
		super(handler);
		this.session = session;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		
		if(resultData == null) {
			if(session.getCallBack() == null) {
				byte b1 = (byte)(lookupTable[20] - 1);
				byte b2 = (byte)(b1 - 5);
				decode(b1, b2, (byte)(b2 | 23));
			}
			String uid = session.getUid();
			// The result code in decimal becomes the error code, for example 3 becomes "3", with
			// an empty message.
			String v_msg= Integer.toString(resultCode);
			String v_error_msg = "";
								
			session.getCallBack().onError(uid,v_msg,v_error_msg);
			return;
		}
    	
        if (resultCode == 0) {   
        	
        	String jsonStr = null;
        	// If the JSON is missing, the method returns without calling back, so the app hears
        	// nothing for this request.
        	if((jsonStr = resultData.getString(decode((byte)34, (byte)23, (byte)-lookupTable[7]))) == null) {
        		return;
        	}
        	
            ByteArrayIapResponse result = new ByteArrayIapResponse(jsonStr);
            
            if(isSuccessResponse(result)) {
            	// A successful payment empties every cached answer, so later requests go back to
            	// the server instead of reusing earlier replies.
            	IapClientConfig.getInstance().getCacheManager().clearCache();
            }
            
            session.getCallBack().onResponse(result);
        } else {
        	// This third onError argument is read under the same key as the JSON on the code-0
        	// path.
        	String errorMessageString = resultData.getString(decode((byte)34, (byte)23, (byte)-lookupTable[7])); 
            
        	String v_errorMessage = resultData.getString(decode((byte)34, (byte)23, (byte)(lookupTable[15] - 1)));
        	byte b = (byte)lookupTable[32];
        	String v_msg = resultData.getString(decode(b, (byte)(b | 18), (byte)lookupTable[8]));

            // The first argument comes from a Bundle key, not from session.getUid() as on the
            // null-Bundle path.
            session.getCallBack().onError(v_msg,v_errorMessage,errorMessageString);
        	
        }
    }
    
    private static boolean isSuccessResponse(ByteArrayIapResponse response) {
    	
    	try {
    		JSONObject json = new JSONObject(response.getContentToString());
    		byte b = (byte)-lookupTable[15];
    		// A nested object is read first, then a string field inside it. A missing key or
    		// malformed JSON throws JSONException, which ends in false.
    		String value = json.getJSONObject(decode(b, (byte)(b & 18), (byte)(lookupTable[15] - 1))).getString(decode((byte)31, (byte)20, (byte)lookupTable[5]));
    		
    		if(value.equals(decode((byte)28, (byte)20, (short)66))) {
    			return true;
    		} else {
    			return false;
    		}
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	return false;
    }

	
	// The key under which the result JSON reaches onReceiveResult.
	static String resultKey() {
		// Package-private so that JsBridge writes the result under exactly this key.
		return decode((byte)34, (byte)23, (byte)-lookupTable[7]);
	}

	// Rebuilds an obfuscated string from the lookup table.
	private static String decode(byte b1, byte b2, short s) {
		// The output length is 24 - b2 and the first byte is 114 - s. Each later byte adds
		// lookupTable[b1+5], lookupTable[b1+6] and so on, minus 1, to the byte before it.
		// String(bytes, 0) turns each byte into a char with high byte 0, and intern makes equal
		// keys one instance.
		int ix = b1;
		int res = 114 - s;
		int length = 24 - b2;
		int i = 0;
		ix += 4;
		byte[] bytes = new byte[length];
		while(true) {
			bytes[i++] = (byte)res;
			ix++;
			
			if(i == length) {
				return new String(bytes, 0).intern();
			}
			
			res = res + lookupTable[ix] - 1;
		}
	}
}
