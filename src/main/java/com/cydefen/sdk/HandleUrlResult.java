/*
 * Parses a JSON result into a result type plus two string maps, and toJSONString writes them back
 * in the same shape. The constructor fills the fields, which start as the error type and empty
 * maps, so a step that fails leaves the remaining fields at these defaults.
 */
package com.cydefen.sdk;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HandleUrlResult {
	
	public HandleUrlResult(String result) {
		try {
			JSONObject json = new JSONObject(result);
			// The stored number is an index into the enum's constants, so 2 picks the third one; a
			// number below zero or past the last constant lands in the IndexOutOfBoundsException
			// branch.
			this.handleUrlResultType = HandleUrlResultType.values()[json.getInt(keyHandleUrlType)];
			JSONObject sdkParams = json.getJSONObject(keySdkParameters);
			Iterator<String> iter = sdkParams.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				this.sdkParameters.put(key, sdkParams.getString(key));
			}
			// If this object is missing, the JSONException branch runs after the SDK parameters
			// are already stored, so they are kept.
			JSONObject userParams = json.getJSONObject(keyUserParameters);
			iter = userParams.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				this.userParameters.put(key, userParams.getString(key));
			}
		}
		catch (IndexOutOfBoundsException e) {
			this.handleUrlResultType = HandleUrlResultType.HANDLE_URL_RESULT_ERROR; 
			Log.e(TAG,"Tango cannot handle specified url type : " + result);		
		}
		catch (JSONException e) {
			Log.e(TAG,"Cannot parse the json result : " + result);	
		}
	}

	public HandleUrlResultType getHandleUrlResultType() {
		return this.handleUrlResultType;
	}
	public Map<String,String> getSdkParameters() {
		// Returns the field itself, so the caller's changes appear in later toJSONString output.
		return this.sdkParameters;
	}
	public Map<String,String> getUserParameters() {
		return this.userParameters;
	}
	
	/**
	 * Writes the type and both parameter maps as the constructor reads them. Returns an empty
	 * string if encoding fails.
	 */
	public String toJSONString() {
		String result = "";
		JSONObject json = new JSONObject();
		try {
			// Writes the same index the constructor reads back.
			json.put(HandleUrlResult.keyHandleUrlType, handleUrlResultType.ordinal());
			json.put(HandleUrlResult.keySdkParameters, new JSONObject(sdkParameters));
			json.put(HandleUrlResult.keyUserParameters, new JSONObject(userParameters));
			result = json.toString();
		}
		catch (JSONException ex) {			
		}
		return result;
	}

	private final static String TAG = "tango.sdk.Session";
	private static String keyHandleUrlType = "handle_url_result_type";
	private static String keySdkParameters = "sdk_parameters";
	private static String keyUserParameters = "user_parameters";
	
	private HandleUrlResultType handleUrlResultType = HandleUrlResultType.HANDLE_URL_RESULT_ERROR;
	private Map<String,String> sdkParameters = new HashMap<String,String>();
	private Map<String,String> userParameters = new HashMap<String,String>();

}
