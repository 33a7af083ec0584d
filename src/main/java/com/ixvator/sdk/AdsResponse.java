/*
 * Parses a server reply into code, msg and content; each stays at -1 or null when the text is
 * blank, not an object, or lacks a key.
 */
package com.ixvator.sdk;

import com.ixvator.sdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AdsResponse{
	final AdsLoader owner;
	int code;
	String msg;
	JSONArray content;

	AdsResponse(AdsLoader owner, String jsonString){
		this.owner = owner;
		code = -1;
		msg = null;
		content = null;

		if(jsonString != null && jsonString.trim().length() != 0){

			JSONObject jsonResult = null;
			try {
				jsonResult = new JSONObject(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The three keys are read in order, so a type error on a later key leaves earlier ones
			// assigned, such as code set while content stays null.
			if(jsonResult != null && jsonResult.has("code") && jsonResult.has("msg") && jsonResult.has("content")){
				try {
					code = jsonResult.getInt("code");
					msg  = jsonResult.getString("msg");
					content = jsonResult.getJSONArray("content");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else{
				Logger.debug("not json... "+jsonString);
			}
		} else{
			Logger.debug("get empty data...");
		}
	}
}
