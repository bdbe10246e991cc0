/*
 * Keeps a JSON array of objects with "ssid" and "pass" keys, built from a string or added one at a
 * time, and looks entries up by those keys.
 */
package com.priterel.kistvue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class clsJson {

	public JSONArray	Objects = null;
	
	/**
	 * On a parse error Objects keeps its previous value.
	 */
	public void stringToObjects(String objects) {
		try {
			Objects	= new JSONArray(objects);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void addObject(JSONObject object){
		if(Objects == null)
			Objects	= new JSONArray();
		Objects.put(object);
	}
	
	public String objectsToString() {
		return (Objects == null ? null : Objects.toString());
	}
	
	/**
	 * Missing keys read as empty strings, so a null argument never matches.
	 */
	public boolean isObject(String ssid, String pass){
		if(Objects != null && Objects.length() > 0) {
			for(int k = 0; k < Objects.length(); k++) {
				JSONObject	object	= Objects.optJSONObject(k);
				if(object == null) continue;
				String SSID	= object.optString("ssid");
				String PASS	= object.optString("pass");
				if(	SSID.equals(ssid) &&
					PASS.equals(pass))
					return true;
					
			}
		}
		return false;
	}
	
	/**
	 * Returns the pass of the first entry whose ssid matches, so later duplicates are never
	 * reached; null if none match.
	 */
	public String getObjectString(String ssid) {
		if(Objects != null && Objects.length() > 0) {
			for(int k = 0; k < Objects.length(); k++) {
				JSONObject	object	= Objects.optJSONObject(k);
				if(object == null) continue;
				String SSID	= object.optString("ssid");
				if(SSID.equals(ssid))
					return object.optString("pass");
			}
		}
		return null;
	}
	
}
