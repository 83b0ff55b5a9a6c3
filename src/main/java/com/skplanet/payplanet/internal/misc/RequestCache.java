/*
 * Keeps a small LRU map from raw request parameter strings to encrypted response data, so that a
 * repeated request can be answered locally. processQueryCache stores a response after a request
 * completes. For three request kinds it first checks a field of the first result item and may
 * clear the whole cache instead of storing. checkData reports whether a request's parameter is
 * cached, but only while the device's USIM check flag is set. processDodoRequest then decrypts the
 * stored entry, wraps it with fields taken from the request and the config, and delivers it
 * through the request's callback.
 */
package com.skplanet.payplanet.internal.misc;

import com.skplanet.payplanet.dodo.ByteArrayIapResponse;
import com.skplanet.payplanet.dodo.util.IapRequest;
import com.skplanet.payplanet.iap.client.IapClientConfig;
import com.skplanet.payplanet.internal.crypto.CipherUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestCache implements Cache<String, String> {
	// LRU cache
	private final int cacheSize = 25;
	/**
	 * The capacity of 25 is passed to SearchableLruCache; how entries count toward it is decided
	 * by sizeOf in the superclass chain.
	 */
	private final SearchableLruCache<String, String> cache = new SearchableLruCache<String, String>( cacheSize );

	@Override
	public String get( String key ) {
		return cache.get( key );
	}

	@Override
	public String put( String key, String value ) {
		return cache.put( key, value );
	}

	@Override
	public String remove( String key ) {
		return cache.remove( key );
	}

	@Override
	public void clearCache() {
		cache.evictAll();
	}

	/**
	 * Returns false whenever the USIM check flag is off, so the caller sends the request itself;
	 * otherwise a hit needs the exact same param string, so the same JSON with different spacing
	 * or key order misses.
	 */
	public boolean checkData( IapRequest request ) {
		if ( !IapClientConfig.getInstance().getIapDeviceInfo().getUsimCheck() ) {
			return false;
		}

		return cache.containsKey( request.getParam() );
	}

	/**
	 * Returns true only when the callback ran without an exception. A failure at any step (param
	 * that is not JSON, a missing field, no stored entry, a decryption error) is printed and
	 * yields false, so checkData should be called first.
	 */
	public boolean processDodoRequest( IapRequest dodoRequest ) {
		boolean isCached = false;
		try {
			// The param must be a JSON object; one of its string fields is copied into the
			// response.
			JSONObject jRequestObject = new JSONObject( dodoRequest.getParam() );
			
			JSONObject result = new JSONObject();
			result.put( decodeString((short) 42, (byte) 58, (byte)(RequestCache.stringTable[45])), jRequestObject.getString( decodeString((short) 42, (byte) 58, (byte) RequestCache.stringTable[45] )));
			result.put( decodeString((byte) RequestCache.stringTable[29], (byte) RequestCache.stringTable[18], (byte)(RequestCache.stringTable[98])), IapClientConfig.getInstance().getIAP_API_VERSION() );
			result.put( decodeString((short) 38, (byte) 87, (byte) RequestCache.stringTable[6] ), dodoRequest.getUid() );

			// Stored values are ciphertext produced in processQueryCache and must be decrypted
			// back into the JSON object saved there.
			String cachedData = cache.get( dodoRequest.getParam() );
			cachedData = CipherUtils.decrypt( cachedData );
			JSONObject jCachedData = new JSONObject( cachedData );
			result.put( decodeString((short) 47, (byte) RequestCache.stringTable[13], (byte) RequestCache.stringTable[45]), jCachedData );

			ByteArrayIapResponse dodoResp = new ByteArrayIapResponse( result.toString() );
			dodoRequest.getCallBack().onResponse( dodoResp );
			isCached = true;
			
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return isCached;
	}

	/**
	 * requestData is used verbatim as the key, which matches the lookups in checkData and
	 * processDodoRequest.
	 */
	public void processQueryCache( String requestData, String resultData ) {
		try {
			JSONObject jResultData = new JSONObject( resultData );
			String cacheData = jResultData.getString( decodeString((short) 47, (byte) RequestCache.stringTable[13], (byte) RequestCache.stringTable[45] ));
			JSONObject jRequestData = new JSONObject( requestData );
			String requestValue = jRequestData.getString( decodeString((short) 42, (byte) 58, (byte) RequestCache.stringTable[45]) );

			// For three request kinds the response is inspected before caching; any other kind is
			// stored without a check in the else branch.
			if( requestValue.equals( decodeString((short) 38, (byte) 51, (byte) RequestCache.stringTable[11]) ) || requestValue.equals(decodeString((short) 32, (byte) 63, (byte) RequestCache.stringTable[53]) )
			    || requestValue.equals(decodeString((short) 42, (byte) RequestCache.stringTable[31], (byte) RequestCache.stringTable[8]) ) ) {
				JSONArray dataArray = jResultData.getJSONObject( decodeString((short) 47, (byte) RequestCache.stringTable[13], (byte) RequestCache.stringTable[45])).getJSONArray( decodeString((short) 45, (byte) 45, (byte) RequestCache.stringTable[21]) );
				
				// An empty result array leaves the cache untouched: nothing is stored and nothing
				// is cleared.
				if( dataArray.length() > 0 ){
					String fieldValue = dataArray.getJSONObject(0).getJSONObject(decodeString((short) 48, (byte) 36, (byte) RequestCache.stringTable[45]) ).get(decodeString((short) 32, (byte) 42, (byte) RequestCache.stringTable[33])).toString();
					// Clearing is required when the field equals one value, ignoring case, or
					// contains any of three others.
					boolean clearRequired = fieldValue.equalsIgnoreCase(decodeString(
                            (byte) RequestCache.stringTable[11],
                            (byte) RequestCache.stringTable[45],
                            (byte) RequestCache.stringTable[33]))
                            || fieldValue.contains(decodeString((byte) RequestCache.stringTable[40],
                            (byte) (RequestCache.stringTable[40] << 1),
                            (byte) RequestCache.stringTable[33]))
							|| fieldValue.contains(decodeString((byte) RequestCache.stringTable[73],
                            (byte) (0x29 | RequestCache.stringTable[73]),
                            (byte) RequestCache.stringTable[73]))
							|| fieldValue.contains(decodeString((byte) RequestCache.stringTable[26], (byte) 35,
                            (byte) RequestCache.stringTable[73]));
					
					// Clearing drops every entry, not just this key, so every cached param has to
					// be fetched again.
					if( clearRequired ){
						clearCache();
					} else {
						String encryptedResponseData = CipherUtils.encrypt( cacheData );
						// When encryption returns null, nothing is stored, so plaintext is never
						// cached.
						if ( encryptedResponseData != null ) {
							put( requestData, encryptedResponseData );
						}
					}
				}
				
			} else {
				String encryptedResponseData = CipherUtils.encrypt( cacheData );
				if ( encryptedResponseData != null ) {
					put( requestData, encryptedResponseData );
				}
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Signed step values read by decodeString; a call with offset j reads its first step at index
	 * j+5.
	 */
	private static final byte[] stringTable = {92, -46, -124, -52, -7, 20, 8, -3, 14, 18, -31, 6, 21, -1, -4, 29, -11, 19, 7, -4, 12, 5, 8, 5, 12, -6, 10, 19, -20, 30, -8, 17, -6, 2, 20, -11, 28, 3, -26, 6, 16, 7, -13, 25, 7, 4, 22,
            18, -5, 7, 8, 3, -5, 23, -12, 23, 17, -9, 14, -8, 28, 4, -8, -2, 21, -6, 13, -5, 11, -1, 19, -1, 4, 0, 23, 8, 3, -5,
            23, -12, 23, -15, 23, 8, 3, 7, -5, 19, 8, -5, 2, 20, 1, 7, 15, 12, -5, 3, 9, 2, 19};


    /**
     * Builds k+2 bytes. The first byte is i+67, and each later byte adds the next table entry
     * minus 6. The bytes become a String through the high-byte constructor with a high byte of 0,
     * and the result is interned.
     */
    private static String decodeString(short i, byte j, byte k) {
        int last = k + 1;
        int index = j + 4;
        int value = i + 67;
        byte[] bArr = new byte[k + 2];
        int pos = 0;
        while (true) {
            bArr[pos] = (byte) value;
            index++;
            if (pos == last) {
                break;
            }
            pos++;
            value = value + stringTable[index] - 6;
        }
        return new String(bArr, 0).intern();
    }
}
