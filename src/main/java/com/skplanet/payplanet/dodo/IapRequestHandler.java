/*
 * Payment requests are validated, have marked parameter values Base64-encoded and are sent to the
 * IapWeb activity together with a WebResultReceiver built on this instance's Handler. Command
 * requests are validated, then answered from the RequestCache when it can process them, or else
 * run as an IapQueryTask on a RequestExecutor. Both return paths build their Bundle through
 * createErrorBundle or createSuccessBundle. Both entry methods are synchronized, which serialises
 * the lazy setup of the cache and executor fields, and exitGracefully stops that executor.
 */
package com.skplanet.payplanet.dodo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapWeb;
import com.skplanet.payplanet.dodo.util.IapQueryTask;
import com.skplanet.payplanet.dodo.util.IapRequest;
import com.skplanet.payplanet.dodo.util.RequestCompletionHandler;
import com.skplanet.payplanet.dodo.util.RequestExecutor;
import com.skplanet.payplanet.dodo.webview.intr.WebResultReceiver;
import com.skplanet.payplanet.iap.client.IapClientConfig;
import com.skplanet.payplanet.internal.crypto.Base64;
import com.skplanet.payplanet.internal.crypto.CryptoInitializer;
import com.skplanet.payplanet.internal.misc.RequestCache;

/**
 * Validates a payment or command request, starts it and answers at once with a result bundle. The
 * caller's callback travels inside the IapRequest.
 */
public class IapRequestHandler {

	public static final String EXTRA_REQUEST_RESCODE = "req.rescode";
	public static final String EXTRA_REQUEST_RESMSG = "req.resmsg";
	public static final String EXTRA_REQUEST_ID = "req.id";
	public static final String REQUEST = "request";
	public static final String RESULT_RECEIVER = "resultreceiver";
	
    private final Activity activity;
    private final Handler handler;
    public ClassLoader mClassLoader;
    private RequestCache cacheManager;
    private RequestExecutor executor;
	private static final byte[] STRING_DATA = {65, 21, 84, 25, -13, 14, 2, -9, 8, -2, -13, -2, 2, 4, 13, -17, 13, -13, 12, -67,
			68, -13, 14, -6, 6, -12, 2, -3, -11, 17, -18, 17, -21, 15, -13, 12, -8, -13, 12, 4, -16, 14, 1, 19, 12, 4,
			-16, 14, 1, -84, 83, 2, -18, 0, 2, 14, 0, -13, 12, -67, 68, -13, 14, -16, 12, -11, 1, -13, 12, -67, 59, -5};
	private static int dataSeed = 34;

	public IapRequestHandler(Activity activity) {
		this.activity = activity;
		// The no-argument Handler binds to the constructing thread's Looper and throws if that
		// thread has none, so the handler must be built on a Looper thread.
		this.handler = new Handler();
		mClassLoader = activity.getClassLoader();
		CryptoInitializer.apply();
	}

	/**
	 * 결제 요청을 실행함
	 */
	public synchronized Bundle handlePaymentRequest(String parameter, IapPlugin.RequestCallback requestCallback) {

		// A null callback is rejected with -1 before any validation runs, because the request
		// built below carries the callback.
		if (requestCallback == null) {
			return createErrorBundle(IapValidationConstant.BUNDLE_CODE_M1);
		}
		int errorCode = new PaymentRequestValidator(this.activity, parameter).validate();
		if (errorCode != IapValidationConstant.BUNDLE_CODE_SUCCESS) {
			return createErrorBundle(errorCode);
		}
		// Validation sees the raw parameter string; only the request handed to IapWeb carries the
		// encoded form.
		IapRequest request = IapRequest.makePaymentRequest(encodeSensitiveParams(parameter), requestCallback);

		WebResultReceiver momWebSession = new WebResultReceiver(request, this.handler);
		Intent intent = new Intent();
		intent.setClass(this.activity, IapWeb.class);
		// Both extra keys are rebuilt by decode on every call, and IapWeb reads the request and
		// receiver under them.
		intent.putExtra(decode((byte) (dataSeed - 2), STRING_DATA[53], STRING_DATA[24]), request);
		intent.putExtra(decode((byte) -STRING_DATA[42], STRING_DATA[53], STRING_DATA[14]), momWebSession);
		// An IapWeb already in the task is brought forward and the activities above it are closed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.activity.startActivity(intent);
		return createSuccessBundle(request);
	}

	/**
	 * 커맨드 요청을 실행함
	 */
	public synchronized Bundle handleCommandRequest(String parameter, IapPlugin.RequestCallback requestCallback) {

		if (requestCallback == null) {
			return createErrorBundle(IapValidationConstant.BUNDLE_CODE_M1);
		}
		int errorCode = new CommandRequestValidator(this.activity, parameter).validate();

		if (errorCode != IapValidationConstant.BUNDLE_CODE_SUCCESS) {
			return createErrorBundle(errorCode);
		}
		IapRequest session = IapRequest.makeCommandRequest(parameter, requestCallback);
		// The cache manager is fetched from IapClientConfig on the first command and then reused.
		if (this.cacheManager == null) {
			this.cacheManager = IapClientConfig.getInstance().getCacheManager();
		}

		// Both cache checks must succeed to skip the network query; if either returns false, the
		// request falls through to an IapQueryTask.
		if (this.cacheManager.checkData(session)) {
			if (this.cacheManager.processDodoRequest(session)) {
				return createSuccessBundle(session);
			}
		}
		IapQueryTask requestTask = new IapQueryTask(this.activity, session);
		if (this.executor == null) {
			this.executor = new RequestExecutor();
		}
		
		this.executor.execute(requestTask, session, new RequestCompletionHandler());
		// Success here means the task was handed to the executor, not that the query has finished.
		return createSuccessBundle(session);
	}

	/**
	 * 에러 bundle(response) 생성
	 */
	private static Bundle createErrorBundle(int errorCode) {

		Bundle resultBundle = new Bundle();
		// The code and its message from getBundleResultMessage go under two decoded keys, the same
		// keys used by createSuccessBundle.
		resultBundle.putInt(decode((byte) 52, STRING_DATA[53], (byte) (STRING_DATA[53] | 0xa)), errorCode);
		resultBundle.putString(decode(STRING_DATA[18], STRING_DATA[53], (byte) -STRING_DATA[7]), IapValidationConstant.getBundleResultMessage(errorCode));
		return resultBundle;
	}

	/**
	 * 성공 bundle(response) 생성
	 */
	private static Bundle createSuccessBundle(IapRequest session) {

		Bundle resultBundle = new Bundle();
		resultBundle.putInt(decode((byte) 52, STRING_DATA[53], (byte) (STRING_DATA[53] | 0xa)), IapValidationConstant.BUNDLE_CODE_SUCCESS);
		byte messageOffset = (byte) (dataSeed + 4);
		resultBundle.putString(decode(STRING_DATA[18], STRING_DATA[53], (byte) -STRING_DATA[7]), decode(messageOffset, (byte) (messageOffset & 0xf8), STRING_DATA[5]));
		// A third entry holds the request uid, which an error bundle never has.
		resultBundle.putString(decode((byte) (dataSeed | 0x1c), STRING_DATA[53], (byte) -STRING_DATA[71]), session.getUid());
		return resultBundle;
	}

	/**
	 * request 작업을 모두 중단함.
	 */
	public void exitGracefully() {
		// The executor stays null until the first command reaches a query, so before then there is
		// nothing to stop.
		if (this.executor != null) {
			this.executor.shutdownNow();

		}
	}

	/**
	 * 파라미터 문자열을 파싱해서 특정 tag의 값을 인코딩함.
	 *
	 * @param encParam 요청 파라미터 문자열
	 * @return 인코딩한 문자열 전문
	 */
	private static String encodeSensitiveParams(String encParam) {

		// Splits on a separator regex. Each piece that contains a marker is split once at its key
		// separator, and the value part is Base64-encoded. The pieces are then rejoined with the
		// same separator.
		StringBuilder encodeParam = new StringBuilder();
		String[] params;
		int count = (params = encParam.split(decode(STRING_DATA[18], (byte) (STRING_DATA[18] | 0x40), STRING_DATA[53]))).length;
		for (int i = 0; i < count; i++) {
			String param = params[i];

			if (param.contains(decode(STRING_DATA[1], STRING_DATA[6], (byte) -STRING_DATA[28]))) {
				// Only keyValue[1], the whole value, is encoded; the key and its separator are
				// copied unchanged.
				String[] keyValue = param.split(decode((byte) 52, (short) 53, STRING_DATA[53]), 2);
				encodeParam.append(keyValue[0] + decode((byte) 52, (short) 53, STRING_DATA[53]));
				// A marked piece with no key separator still gets its key and separator appended,
				// but with an empty value.
				if (keyValue.length > 1) {
					if (keyValue[1] != null)
						try {
							// getBytes uses the platform default charset. If encoding throws, the
							// value is dropped, but the key and separator already appended stay in
							// the output.
							encodeParam.append(new String(Base64.encode(keyValue[1].getBytes())));
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
			} else {
				encodeParam.append(param);
			}

			// No separator goes after the last piece; trailing empty pieces are already lost,
			// because split(String) discards them.
			if (i >= params.length - 1) {
				continue;
			}

			encodeParam.append(decode(STRING_DATA[18], (byte) (STRING_DATA[18] | 0x40), STRING_DATA[53]));
		}
		return encodeParam.toString();
	}
	
	// STRING_DATA에 인코딩된 문자열을 복원함
	private static String decode(byte offset, short seed, short length) {
		// Returns length + 1 chars. The first is 114 - seed, and each later char adds data[index],
		// starting at offset + 5. For example, length 2 gives 3 chars and reads data[offset + 5]
		// and data[offset + 6].
		byte[] data = STRING_DATA;
		int size = length + 1;
		int index = offset + 4;
		byte[] arrayOfByte = new byte[size];
		int i = 0;

		for (int j = 114 - seed; ; j = j + data[index]) {
			arrayOfByte[i++] = (byte) j;
			index = index + 1;
			if (i == size) {
				return new String(arrayOfByte, 0).intern();
			}
		}
	}
}
