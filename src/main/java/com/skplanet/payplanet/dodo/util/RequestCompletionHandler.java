/*
 * Receives a finished request task and reports the outcome to the request's callback. A cancelled
 * task or a null response is reported as an error; otherwise the response is first handed to the
 * query cache.
 */
package com.skplanet.payplanet.dodo.util;

import com.skplanet.dodo.IapPlugin;
import com.skplanet.payplanet.dodo.ByteArrayIapResponse;
import com.skplanet.payplanet.iap.client.IapClientConfig;

public class RequestCompletionHandler implements CompletionListener<ByteArrayIapResponse>{
	
	private static final byte[] encodedStrings = new byte[] { 
			1, -85, -101, -125, 10, -15, -7, 13, -17, -4, 81, -76, -13, 80, -70, -1, -16, 8, -5, -10, -3, 4, -2, -22, -17, 0, -2, -2, -8, 11, 66, -76, -13, 80, -81, -10, 6, -3
			};

	public void onComplete(IapRequestFuture<ByteArrayIapResponse> task) {
		// A missing task, request or callback ends the method without reporting anything.
		if (task == null) return;
		
		IapRequest req = task.getRequest();
		if (req == null) return;
		
		IapPlugin.RequestCallback callback = req.getCallBack();
		if (callback == null) return;
		
		// Cancelling only sets a flag, so a cancelled task has still run to completion and its
		// response is dropped here.
		if (task.isCancelled()) {
			callback.onError(req.getUid(), Integer.toString(-1), decodeString((byte)encodedStrings[0], (byte)encodedStrings[25], (byte)encodedStrings[0]).intern());
			return;
		} 
		
		// Does not block when called from RequestTask.run, which marks the task done before
		// notifying the listener.
		ByteArrayIapResponse resp = task.get();
		if(resp == null){
			// A null response, which is also what a throwing call leaves, clears the whole cache
			// before the error is reported.
			IapClientConfig.getInstance().getCacheManager().clearCache();
			callback.onError(req.getUid(), Integer.toString(-1), decodeString((byte)encodedStrings[25], (byte)encodedStrings[0], (byte)encodedStrings[25]).intern());
			return ;
		}
		
		// Cache failures are printed and swallowed so the callback still receives the response.
		try {
				IapClientConfig.getInstance().getCacheManager().processQueryCache(req.getParam(), resp.getContentToString());
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		callback.onResponse(resp);
		
	}
	

		// Decodes an obfuscated string from encodedStrings.
		private static String decodeString(byte keyA, byte keyB, byte count) {
			// Builds count*4 + 16 bytes, starting from 114 - (keyB << 5) at offset 23 - keyA*19.
			// Each next byte subtracts one table byte plus 3.
			int currentOffset = (23) - keyA*19;
			int currentSize = count*4 + 16;
			int value = 114 - (keyB<<5);
			byte[] chars = new byte[currentSize];
			for (int i=0; i < currentSize; i++) {
				chars[i] = (byte)value;
				if (i == currentSize - 1) break;
				value -= encodedStrings[currentOffset++];
				value -= 3;
			}
			return new String(chars, 0);
		}
}
