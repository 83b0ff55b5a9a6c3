/*
 * Runs one IAP query as a Callable. call() passes the request's uid and parameter JSON to
 * iapQuery, which adds a device-info block run through CipherUtils. postRequest then POSTs the
 * result over HTTPS to the configured query URL and returns the body. A failure at any step yields
 * null instead of an exception, and call() returns that null as is.
 */
package com.skplanet.payplanet.dodo.util;

import android.content.Context;

import com.skplanet.payplanet.dodo.ByteArrayIapResponse;
import com.skplanet.payplanet.iap.client.IapClientConfig;
import com.skplanet.payplanet.internal.auth.DeviceParamInfo;
import com.skplanet.payplanet.internal.crypto.CipherUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class IapQueryTask implements Callable<ByteArrayIapResponse> {

	private final IapRequest request;

	/**
	 * Used for both the connect and the read timeout, so each phase may wait up to 10 seconds.
	 */
	private final int timeoutMillis = 10000;

	private final Context context;

	/**
	 * decodeString reads this table as running differences: each entry adds (entry − 6) to the
	 * previous byte.
	 */
	private final static byte[] decodeTable = new byte[] {
		15,78,-100,64,5,-8,-19,17,-2,13,5,10,7,21,6,2,3,0,4,25,-5,12,5,-57,65,15,2,5,50,5,12,-9,15,12,-65,45,43,-3,-5,1,7,15,12,-5,3,9,2,19,-2,21,-13,9,3,25,-13
	};

	/**
	 * requestParam must parse as a JSON object, otherwise the method returns null.
	 */
	public String iapQuery(Context context, String uid, String requestParam) {
		JSONObject jsonObject;

		try {
			jsonObject = new JSONObject(requestParam);
			DeviceParamInfo deviceInfo = new DeviceParamInfo(context);

			boolean result = deviceInfo.getDeviceInfo();

			// Outside sandbox mode, a failed device-info lookup ends the query with null. In
			// sandbox mode the request continues with whatever DeviceParamInfo gathered.
			if (!result) {
				if (!IapClientConfig.getInstance().getSandboxMode()) {
					return null;
				}
			}

			JSONObject deviceInfoJson = deviceInfo.toJsonObject();
			// The uid goes inside the device JSON. That whole JSON is then passed through
			// CipherUtils and stored in the request.
			deviceInfoJson.put(decodeString((byte) 35, (byte) decodeTable[14], (byte) decodeTable[18]), uid);
			jsonObject.put(decodeString((byte) (decodeTable[35]-1), (byte) -decodeTable[5],(byte) decodeTable[17]), CipherUtils
					.getFullCipherText(deviceInfoJson.toString()));

			requestParam = jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		IapClientConfig apiInfo = IapClientConfig.getInstance();

		String url = apiInfo.getQueryUrl();
		String returnData = postRequest(url, requestParam);

		return returnData;
	}

	public IapQueryTask(Context context, IapRequest request) {
		this.request = request;
		this.context = context;
	}

	/**
	 * Returns null rather than throwing when the query fails, so whoever consumes the result must
	 * check for null.
	 */
	@Override
	public ByteArrayIapResponse call() throws Exception {
		ByteArrayIapResponse response;

		String id = request.getUid();
		String param = request.getParam();

		String responseString = iapQuery(context, id, param);

		if (responseString == null) {
			return null;
		} else {
			response = new ByteArrayIapResponse(responseString);
		}

		return response;
	}

	/**
	 * Builds an SSLContext and sets both timeouts, the method and one request header. It writes
	 * the body and reads the response only on HTTP 200. Any other status, or any exception,
	 * returns null without reading the error stream.
	 */
	private String postRequest(String url, String requestParam) {
		String responseStr = null;

		try {
			URL requestUrl = new URL(url);

			HttpsURLConnection connection = (HttpsURLConnection) requestUrl
					.openConnection();

			SSLContext sslContext = SSLContext.getInstance(decodeString((byte) decodeTable[18], (byte) decodeTable[9], (byte)decodeTable[19]));
			// Null key and trust managers make init use the defaults of the installed security
			// providers.
			sslContext.init(null, null, new SecureRandom());
			connection.setSSLSocketFactory(sslContext.getSocketFactory());
			connection.setConnectTimeout(timeoutMillis);
			connection.setReadTimeout(timeoutMillis);
			connection.setRequestMethod(decodeString((byte) decodeTable[14], (byte) decodeTable[21],(byte)(decodeTable[21]|0x11)));
			connection.setRequestProperty(decodeString((byte) (decodeTable[19]-1), (byte) decodeTable[18], (byte) (decodeTable[36]-1)), decodeString((byte) decodeTable[45], (byte) decodeTable[17], (byte) decodeTable[21]));
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.connect();

			BufferedOutputStream os = new BufferedOutputStream(
					connection.getOutputStream());

			os.write(requestParam.getBytes(decodeString((byte) decodeTable[17], (byte) (decodeTable[17] | 0xb),(byte)(decodeTable[19]-1))));
			os.flush();
			// The body must be fully written and the stream closed before getResponseCode, which
			// waits for the server's reply.
			os.close();

			if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
				BufferedInputStream input = new BufferedInputStream(connection.getInputStream());
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				byte[] buffer = new byte[2048];

				int bytesRead = -1;
				while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1) {
					output.write(buffer, 0, bytesRead);
				}
				byte[] image = output.toByteArray();

				// Decodes with the platform default charset, not the charset used to encode the
				// request body.
				responseStr = new String(image);
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return responseStr;
	}

	// Decodes an obfuscated string from the table.
	private static String decodeString(byte offset, short length, int subtracter)
	{
		int index = 0;
		// The result has 16 − length bytes, so length 9 gives seven bytes. The first byte is 109 −
		// subtracter, and each later byte adds decodeTable[offset+4 …] − 6.
		int newLength = 16 - length;
		int position = offset + 4;
		byte[] newBytes = new byte[newLength];
		newLength--;
		int c = 109 - subtracter;
		while (true) {
			newBytes[index] = (byte) c;
			if (index == newLength)
				return new String(newBytes, 0).intern();
			index++;
			c = c + decodeTable[position] - 6;
			position++;
		}
	}
}
