/*
 * Converts Intents, Bundles and IntentFilters to and from JSON strings, and turns the SMS PDUs
 * carried by an Intent into JSON. Every JSON key and type tag is built at run time by decodeString
 * from encodedStrings and keyMask, so a writer and its reader agree only when they pass identical
 * arguments. convertBundle2TypeJson writes each Bundle entry as name → {tag: value}.
 * convertIntent2Json nests that output, and convertTypeJson2Bundle and convertJson2Intent parse
 * the same shape back. JSON failures come back as an empty string, null or a partly filled Bundle
 * rather than as a thrown JSONException.
 */
package com.skplanet.payplanet.dodo.util;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Intent 전달을 위한 Utility class 입니다. 
 */
public final class IntentJsonUtil
{
	/**
	 * Difference table read by decodeString: each caller picks a run by offset and length, so
	 * editing any byte changes every key and tag decoded from that run.
	 */
	private static final byte[] encodedStrings = new byte[] { 
			116, -116, -53, 92, 1, 5, 4, 15, -9, 23, -10, 19, 0, 14, 8, -5, 8, -13, 4, 10, -8, 8, 0, 7, -7, -9, 22, 1, -10, 9, 5, -7, 13, 7, 14, 0, 5, 1, 1, -7, 11, 8, 4, 19, -9, 8, 1, -13, 21, -10, -1, 21, -17, 20, -14, 7, -1, 10, -6, 9, 6, 3, -23, 
			11, -9, 20, 2, -1, -7, 21, -2, 0, -15, 20, -6, 16, 2, -16, 8, 0, 0, 21, -13, 4, 10, 5, 9, 8, -9, 8, 5, 2, 16, -11, 16, 2, -1, 21, -17, 21, 7, -7, -9, -1, 21, -17, 17, -13, 21, -10 
			};
	/**
	 * Not final, yet every call site derives decodeString arguments from it by shifts and masks,
	 * so changing it changes the keys read and written.
	 */
	private static int keyMask = 246;

	/**
	 * 전달받은 intent의 내용을 JSON형식으로 변환합니다.
	 * @param intent Intent
	 * @return JSON형식의 String
	 */
	public static final String convertIntent2Json(final Intent intent)
	{
		// A null Intent yields the same empty string as a JSON failure.
		if (intent == null) {
			return "";
		}
		
		JSONObject jo = new JSONObject();
	    
	    try
	    {  
	    	// Only action, type and extras are written here. A null action leaves its key out,
	    	// because JSONObject.put with null removes the mapping.
	    	jo.put(decodeString((byte)(keyMask>>>2), (byte)encodedStrings[6], (byte)(encodedStrings[6] | 0x19)), intent.getAction());
	    	
	    	if (intent.getType() != null) {
		    	jo.put(decodeString((byte)(keyMask&0x158), (byte)encodedStrings[60], (byte)(keyMask&56)), intent.getType());
	    	}
	    	
	    	Bundle bundle = intent.getExtras();
	    	if (bundle != null) { 
	    		// Extras go through their typed form and are parsed again so they nest as an
	    		// object rather than as a quoted string. If the typed conversion returns "", this
	    		// parse throws and the whole method returns "".
	    		String strTypedJson = convertBundle2TypeJson(bundle);
	    		JSONObject jb = new JSONObject(strTypedJson);
	    		jo.put(decodeString((byte)(keyMask&43), (byte)encodedStrings[6], (byte)33), jb);
	    	}
	    	
	    	return jo.toString();
	    	
	    } catch (JSONException ex) {
	    	ex.printStackTrace();
	    }
	    
	    return "";
	}

	
	/**
	 * 전달받은 JSON 형식의 문자열을 Bundle 형태로 변환합니다.
	 * @param json
	 * @return Bundle
	 */
	public static final Bundle convertTypeJson2Bundle(final String json)
	{
	    Bundle bundle = null;
	    // Empty input returns null. Once parsing starts, a JSONException returns the Bundle filled
	    // so far, never null.
	    if (TextUtils.isEmpty(json)) {
	    	return bundle;
	    }
	    
	    try
	    {
	    	bundle = new Bundle();
	        JSONObject jsonObject = new JSONObject(json);

	        // Expected shape is {name: {tag: value}}. Each tag is matched against the tags for
	        // bytes, string, boolean, int, double and long that convertBundle2TypeJson writes.
	        Iterator it1 = jsonObject.keys();
	        while(it1.hasNext()) {
	        	String name = it1.next().toString();
	      		JSONObject jo = jsonObject.getJSONObject(name);
	            Iterator it2 = jo.keys();
	            while(it2.hasNext()) {
	                String type = it2.next().toString();
	                
	                if (type.equals(decodeString((short)41, (byte)encodedStrings[14], (byte)encodedStrings[9]))) {
	                	// The bytes were stored as a String, so they come back through getBytes()
	                	// in the platform default charset.
	                	bundle.putByteArray(name, jo.getString(type).getBytes());
	                }
	                else if (type.equals(decodeString((byte)(keyMask>>>2), (byte)encodedStrings[29], (byte)encodedStrings[7]))) {
	               		bundle.putString(name, jo.getString(type));
	               	}
	               	else if (type.equals(decodeString((short)44, (byte)encodedStrings[29], (byte)encodedStrings[26]))) {
	               		bundle.putBoolean(name, jo.getBoolean(type));
	               	}
	               	else if (type.equals(decodeString((short)77, (byte)encodedStrings[29], (byte)encodedStrings[5]))) {
	               		bundle.putInt(name, jo.getInt(type));
	               	}
	               	else if (type.equals(decodeString((short)99, (byte)encodedStrings[29], (byte)encodedStrings[12]))) {
	               		bundle.putDouble(name, jo.getDouble(type));
	               	}
	               	else if (type.equals(decodeString((byte)(keyMask&351), (byte)encodedStrings[29], (byte)encodedStrings[14]))) {
	               		bundle.putLong(name, jo.getLong(type));
	               	}
	               	else if (jo.get(type) instanceof JSONObject) {
	               		// A nested bundle is written as its own typed object, with names in place of tags.
	               		bundle.putBundle(name, convertTypeJson2Bundle(jo.toString()));
	               		// Stops scanning this entry: the nested object's other keys are names, not
	               		// tags, and the recursive call has already handled all of them.
	               		break;
	               	}
	            }

	        }	        	        
	    }
	    catch(JSONException ex) {
	    	ex.printStackTrace();
	    }
	    
	    return bundle;
	}

	
	/**
	 * 전달받은 Bundle의 내용을 JSON형식으로 변환합니다.
	 * @param bundle
	 * @return JSON형식의 String
	 */
	public static final String convertBundle2Json(final Bundle bundle)
	{
	    if (bundle == null) {
	    	return "";
	    }

	    JSONObject jsonObject = new JSONObject();
	    
	    try
	    {
	    	Set<String> keySet = bundle.keySet();
	    	Iterator<String> it = keySet.iterator();
	      	while(it.hasNext()) {
	      		String key = it.next();
	      		
	      		Object object = bundle.get(key);
	      		// Nested Bundles recurse. A failure inside returns "", which the JSONObject
	      		// constructor rejects, so the whole result becomes "".
	      		if (object instanceof Bundle) {
	      			String json = convertBundle2Json(bundle.getBundle(key));
	      			jsonObject.put(key, new JSONObject(json));
	      		}
	      		else if (object instanceof byte[]) {
	      			byte[] b = bundle.getByteArray(key);
	      			// No type tag is kept, so convertTypeJson2Bundle cannot read this output;
	      			// bytes become a String in the platform default charset.
	      			jsonObject.put(key, new String(b));
	      		}
	      		else  {      		
	      			// A null value drops the key, because put with null removes the mapping. A NaN
	      			// or infinite Double makes put throw, and the method returns "".
	      			jsonObject.put(key, bundle.get(key));
	      		}
	      	}
			
	    } catch (JSONException ex) {
	    	ex.printStackTrace();
	    	return "";
	    }
	    
	    return jsonObject.toString();
	}

	
	/**
	 * 전달받은 Bundle의 내용을 type을 포함한 JSON형식으로 변환합니다.
	 * @param bundle
	 * @return JSON형식의 String
	 */
	public static final String convertBundle2TypeJson(final Bundle bundle)
	{
	    if (bundle == null) {
	    	return "";
	    }

	    JSONObject jsonObject = new JSONObject();
	    
	    try
	    {
	    	Set<String> keySet = bundle.keySet();
	    	Iterator<String> it = keySet.iterator();
	      	while(it.hasNext()) {
	      		String key = it.next();
	      		
	      		Object object = bundle.get(key);
	      		// Holds exactly one tag → value pair for this key. A nested Bundle does not use it
	      		// and is written untagged as its own typed object.
	      		JSONObject jd = new JSONObject();
	      		if (object instanceof Bundle) {
	      			String json = convertBundle2TypeJson(bundle.getBundle(key));
	      			jsonObject.put(key, new JSONObject(json));
	      		} 
	      		else { 
	      			if (object instanceof byte[]) {
	      				// Each tag here must come from the same decodeString call that
	      				// convertTypeJson2Bundle and convertJson2Intent compare against.
	      				jd.put(decodeString((short)41, (byte)encodedStrings[14], (byte)encodedStrings[9]), new String((byte[]) object));
	      			}
	      			else if (object instanceof Integer || object instanceof Short) {
	      				// Short shares the int tag, so it reads back as an int.
	      				jd.put(decodeString((short)77, (byte)encodedStrings[29], (byte)encodedStrings[5]), object);
	      			}
	      			else if (object instanceof Boolean) {
	      				jd.put(decodeString((short)44, (byte)encodedStrings[29], (byte)encodedStrings[26]), object);
	      			}
	      			else if (object instanceof String || object instanceof Character) {
	      				// A Character is written as a one-character JSON string under the string
	      				// tag and reads back as a String.
	      				jd.put(decodeString((byte)(keyMask>>>2), (byte)encodedStrings[29], (byte)encodedStrings[7]), object);
	      			}
	      			else if (object instanceof Double || object instanceof Float) {
	      				// Float shares the double tag, so it reads back as a double.
	      				jd.put(decodeString((short)99, (byte)encodedStrings[29], (byte)encodedStrings[12]), object);
	      			}
	      			else if (object instanceof Long) {
	      				jd.put(decodeString((byte)(keyMask&351), (byte)encodedStrings[29], (byte)encodedStrings[14]), object);
	      			} 
	      			else {
	      				// Every other type, including null, ends here. A null value leaves jd
	      				// empty, because put with null removes the mapping.
	      				jd.put(decodeString((byte)(keyMask&344), (byte)encodedStrings[29], (byte)encodedStrings[40]), object);
	      			}
	      			
	      			jsonObject.put(key, jd);
	      		}	      		
	      	}
	      	
	    } catch (JSONException ex) {
	    	ex.printStackTrace();
	    	return "";
	    }

	    return jsonObject.toString();
	}

	
	/**
	 * 전달받은 JSON 형식의 문자열을 IntentFilter 형태로 변환합니다.
	 * @param json
	 * @return IntentFilter
	 */
	public static final IntentFilter convertJson2IntentFilter(final String json)
	{
		// Empty or unparsable input yields null. isValidJson parses the text once, and it is
		// parsed again below.
		if (!isValidJson(json)) return null;
		
		IntentFilter filter = new IntentFilter();
		 
	    JSONObject jo;
	    JSONArray ja;
		int i = 0;
		try {
			jo = new JSONObject(json);
			if (jo.has(decodeString((byte)(keyMask>>>2), (byte)encodedStrings[6], (byte)(encodedStrings[6] | 0x19)))) {
				ja = jo.getJSONArray(decodeString((byte)(keyMask>>>2), (byte)encodedStrings[6], (byte)(encodedStrings[6] | 0x19)));
				// Arrays are walked from last to first, so entries are added in the reverse of
				// their JSON order.
				for (i = ja.length() - 1; i >= 0; i--) {
					filter.addAction(ja.getString(i));
				}
			}
			if (jo.has(decodeString((byte)encodedStrings[9], (byte)encodedStrings[66], (byte)(encodedStrings[66] | 0x1d)))) {
				ja = jo.getJSONArray(decodeString((byte)encodedStrings[9], (byte)encodedStrings[66], (byte)(encodedStrings[66] | 0x1d)));
				for (i = ja.length() - 1; i >= 0; i--) {
					filter.addCategory(ja.getString(i));
				}
			}
			if (jo.has(decodeString((byte)encodedStrings[23], (byte)encodedStrings[66], (byte)(keyMask&40))))
			{
				ja = jo.getJSONArray(decodeString((byte)encodedStrings[23], (byte)encodedStrings[66], (byte)(keyMask&40)));
				for (i = ja.length() - 1; i >= 0; i--) {
					// addDataType can throw MalformedMimeTypeException, which discards the whole
					// filter and returns null.
					filter.addDataType(ja.getString(i));
				}
			}
			if (jo.has(decodeString((byte)(-encodedStrings[2]), (byte)encodedStrings[12], (byte)(encodedStrings[12] | 0x20))))
			{
				ja = jo.getJSONArray(decodeString((byte)(-encodedStrings[2]), (byte)encodedStrings[12], (byte)(encodedStrings[12] | 0x20)));
				for (i = ja.length() - 1; i >= 0; i--) {
					filter.addDataScheme(ja.getString(i));
				}
			}
			if (jo.has(decodeString((byte)encodedStrings[12], (byte)encodedStrings[66], (byte)(keyMask&40)))) {
				ja = jo.getJSONArray(decodeString((byte)encodedStrings[12], (byte)encodedStrings[66], (byte)(keyMask&40)));
				for (i = ja.length() - 1; i >= 0; i--) {
					JSONObject o = ja.getJSONObject(i);
					// Each element must be an object holding the path string and the int pattern
					// type that addDataPath takes. A missing field throws and returns null.
					filter.addDataPath(
							o.getString(decodeString((short)56, (byte)encodedStrings[60], (byte)44)),
							o.getInt(decodeString((byte)(keyMask&344), (byte)encodedStrings[60], (byte)(keyMask&56)))
							);
				}
			}
			if (jo.has(decodeString((short)77, (byte)encodedStrings[4], (byte)(encodedStrings[4] | 0x1c))))
			{
				ja = jo.getJSONArray(decodeString((short)77, (byte)encodedStrings[4], (byte)(encodedStrings[4] | 0x1c)));
				for (i = ja.length() - 1; i >= 0; i--) {
					JSONObject o = ja.getJSONObject(i);
					// Each element supplies the host and port strings that addDataAuthority takes.
					filter.addDataAuthority(
							o.getString(decodeString((short)44, (byte)encodedStrings[60], (byte)(keyMask&45))),
							o.getString(decodeString((short)99, (byte)encodedStrings[60], (byte)44))
							);
				}
			}
			return filter;
		}
		catch (JSONException e) {
		}
		catch (IntentFilter.MalformedMimeTypeException e) {
		}
		
		// Any JSONException also ends here with null, for example a present key whose value is not
		// an array.
		return null;
	}

	
	/**
	 * 전달받은 JSON 형식의 문자열을 intent 형태로 변환합니다.
	 * @param json
	 * @return Intent
	 */
	public static final Intent convertJson2Intent(final String json)
	{
		if (!isValidJson(json)) return null;
		
		Intent intent = new Intent();
		try {
			JSONObject jo = new JSONObject(json);
			// getString throws when this key is missing, so input without it returns null.
			String action = jo.getString(decodeString((byte)(keyMask>>>2), (byte)encodedStrings[6], (byte)(encodedStrings[6] | 0x19)));
			String type = jo.has(decodeString((byte)(keyMask&344), (byte)encodedStrings[60], (byte)(keyMask&56))) ? jo.getString(decodeString((byte)(keyMask&344), (byte)encodedStrings[60], (byte)(keyMask&56))) : null;
			Uri data = jo.has(decodeString((byte)(keyMask&45), (byte)encodedStrings[23], (byte)49)) ? Uri.parse(jo.getString(decodeString((byte)(keyMask&45), (byte)encodedStrings[23], (byte)49))) : null;
			// -1 marks absent flags, so a stored flags value of -1 is never applied.
			int flag = jo.has(decodeString((byte)encodedStrings[75], (byte)encodedStrings[60], (byte)(keyMask&43))) ? jo.getInt(decodeString((byte)encodedStrings[75], (byte)encodedStrings[60], (byte)(keyMask&43))) : -1;
			
			ComponentName componentName = null;
			if (jo.has(decodeString((short)69, (byte)encodedStrings[4], (byte)(encodedStrings[4] | 0x1e)))) {
				JSONObject jc = jo.getJSONObject(decodeString((short)69, (byte)encodedStrings[4], (byte)(encodedStrings[4] | 0x1e)));
				String packageName = jc.has(decodeString((byte)(keyMask&351), (byte)encodedStrings[61], (byte)44)) ? jc.getString(decodeString((byte)(keyMask&351), (byte)encodedStrings[61], (byte)44)) : null;
				String compName = jc.has(decodeString((short)40, (byte)encodedStrings[5], (byte)(encodedStrings[5] | 0x1a))) ? jc.getString(decodeString((short)40, (byte)encodedStrings[5], (byte)(encodedStrings[5] | 0x1a))) : null;
				
				// The component is set only when both names are non-empty.
				if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(compName)) {
					componentName = new ComponentName(packageName, compName);
				}
			}
			
			int i = 0;
			if (jo.has(decodeString((byte)(keyMask&43), (byte)encodedStrings[6], (byte)33)))
			{
				// Extras are read as an array of type-tagged objects, or as the single object that
				// convertIntent2Json writes.
				Object extras = jo.get(decodeString((byte)(keyMask&43), (byte)encodedStrings[6], (byte)33));
				// A lone object is wrapped in an array so both shapes share the loop below.
				JSONArray ja = extras instanceof JSONArray ? (JSONArray) extras : new JSONArray().put(extras);
				// Walking backwards means an earlier element's putExtra overwrites a later one
				// with the same name, so the first occurrence wins.
				for (i = ja.length() - 1; i >= 0; i--) {
					// jo is reused here; every top-level field has already been read above.
					jo = ja.getJSONObject(i);
					
					Iterator it1 = jo.keys();
			        while(it1.hasNext()) {
			        	String name = it1.next().toString();
			      		// Each name must map to an object, or the throw returns null for the whole
			      		// Intent. An object whose keys match none of the six tags adds nothing, so
			      		// nested Bundles are not rebuilt here.
			      		JSONObject jz = jo.getJSONObject(name);
			            Iterator it2 = jz.keys();
			            while(it2.hasNext()) {
			                String type2 = it2.next().toString();
			                
			                if (type2.equals(decodeString((short)41, (byte)encodedStrings[14], (byte)encodedStrings[9]))) {
			                	intent.putExtra(name, jz.getString(type2).getBytes());
			                }
			                else if (type2.equals(decodeString((byte)(keyMask>>>2), (byte)encodedStrings[29], (byte)encodedStrings[7]))) {
			               		intent.putExtra(name, jz.getString(type2));
			               	}
			               	else if (type2.equals(decodeString((short)44, (byte)encodedStrings[29], (byte)encodedStrings[26]))) {
			               		intent.putExtra(name, jz.getBoolean(type2));
			               	}
			               	else if (type2.equals(decodeString((short)77, (byte)encodedStrings[29], (byte)encodedStrings[5]))) {
			               		intent.putExtra(name, jz.getInt(type2));
			               	}
			               	else if (type2.equals(decodeString((short)99, (byte)encodedStrings[29], (byte)encodedStrings[12]))) {
			               		intent.putExtra(name, jz.getDouble(type2));
			               	}
			               	else if (type2.equals(decodeString((byte)(keyMask&351), (byte)encodedStrings[29], (byte)encodedStrings[14]))) {
			               		intent.putExtra(name, jz.getLong(type2));
			               	}
			            }		        	
			        }				
				}
			}
			
			if (action != null) {
				intent.setAction(action);
			}
			if (type != null) {
				intent.setType(type);
			}
			if (data != null) {
				intent.setData(data);
			}
			if (componentName != null) {
				intent.setComponent(componentName);
			}
			if (flag != -1) {
				intent.setFlags(flag);
			}
		} catch (JSONException e) {
			return null;
		}
		
		return intent;
	}
	
	
	/**
	 * Only checks that the text parses as a JSON object; callers then parse it again.
	 */
	private static boolean isValidJson(final String json)
	{
		if (TextUtils.isEmpty(json)) {
			return false;
		}
		
		try {
			new JSONObject(json);
		} catch (JSONException e) {
			return false;
		}
		
		return true;
	}
	

	/**
	 * Writes the action, the PDU count and one originating address and body pair per PDU, read
	 * from the array extra under a decoded key.
	 */
	public static final String convertPdu2Json(Intent intent)
	{
		if (intent == null) {
			return "";
		}

		try {
			JSONObject jo = new JSONObject();
			jo.put(decodeString((byte)(keyMask>>>2), (byte)encodedStrings[6], (byte)(encodedStrings[6] | 0x19)), intent.getAction());
			Object pdus[] = (Object[]) intent.getSerializableExtra(decodeString((byte)(1 + encodedStrings[3]), (byte)encodedStrings[60], (byte)44));
			int size = pdus.length;
			jo.put(decodeString((short)90, (byte)encodedStrings[5], (byte)(encodedStrings[5] | 0x1a)), size);
			JSONArray jArray = new JSONArray();
			for (int i=0; i < size; i++) {
				// Each PDU is decoded on its own, so a message split over several PDUs yields
				// several entries.
				SmsMessage item = SmsMessage.createFromPdu((byte[])pdus[i]);

				JSONObject jSub = new JSONObject();
				jSub.put(decodeString((byte)encodedStrings[32], (byte)encodedStrings[61], (byte)29), item.getOriginatingAddress());
				jSub.put(decodeString((byte)(keyMask&360), (byte)encodedStrings[60], (byte)(encodedStrings[60] | 0x18)), item.getMessageBody());
				jArray.put(jSub);
			}

			// The array key is left out entirely when there are no PDUs.
			if (jArray.length() > 0) {
				jo.put(decodeString((short)29, (byte)encodedStrings[61], (byte)41), jArray);
			}

			return jo.toString();

		} catch (JSONException e) {

			e.printStackTrace();
		}

		return "";
	}
	

	/**
	 * Static-only class: the private constructor blocks instantiation.
	 */
	private IntentJsonUtil()
	{
	}

		// Decodes an obfuscated string from encodedStrings.
		private static String decodeString(short offsetKey, byte sizeKey, byte seed) {
			// The first byte is seed + 68. Each next byte adds the following table byte minus 2,
			// reading from one past 102 - offsetKey because of the pre-increment.
			int currentOffset = 102 - offsetKey;
			int currentSize = 10 - sizeKey;
			int value = seed + 68;
			byte[] chars = new byte[currentSize];
			for (int i=0; i < currentSize; i++) {
				chars[i] = (byte)value;
				// Breaking here means only currentSize - 1 table bytes are consumed.
				if (i == currentSize - 1) break;
				value += encodedStrings[++currentOffset];
				value -= 2;
			}
			// new String(byte[], 0) maps each byte b to the char b & 0xff with no charset
			// decoding. Interning makes repeated calls share one instance.
			return new String(chars, 0).intern();
		}
}
