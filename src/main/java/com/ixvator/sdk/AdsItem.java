/*
 * Turns the server's ad list text into AdsItem objects. parseList reads a JSON array, parse maps
 * each object's keys onto the public fields, and isValid checks the three fields an ad needs to be
 * shown and clicked. No method here throws: parse failures come back as null and are logged.
 */
package com.ixvator.sdk;

import com.ixvator.sdk.util.Logger;
import com.ixvator.sdk.util.ResourceUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// an ad parsed from a JSON response
public class AdsItem {
	public String title;
	public String imageSize;
	public String adId;
	public String imageUrl;
	public long imageModified;
	public String clickUrl;
	public String downloadUrl;
	public String token;
	public String gameId;
	public int adType;
	public String packageName;

	/**
	 * Starts false for every parsed item; nothing in this class sets it.
	 */
	public boolean selected = false;

	/**
	 * Returns null if any required key is missing. Only pkname is optional and defaults to empty.
	 */
	protected static AdsItem parse(JSONObject json) {
		try {
			AdsItem item = new AdsItem();
			item.adId = json.getString("aid");
			item.clickUrl = json.getString("curl");
			item.title = json.getString("title");
			item.imageUrl = json.getString("img_url");
			item.imageSize = json.getString("img_size");
			// Seconds to milliseconds, e.g. 1500 becomes 1500000.
			item.imageModified = json.getInt("img_modified") * 1000L;
			item.downloadUrl = json.getString("download_url");
			item.token = json.getString("token");
			item.gameId = json.getString("gameid");
			// With no pkname key the item still parses, with an empty package name.
			item.packageName = json.optString("pkname", "");
			return item;
		} catch (JSONException e) {
			Logger.error("Json from get parse error :>>" + e.getMessage());
			return null;
		}
	}

	/**
	 * Ad id, click URL and image URL must be non-blank. Other fields are not checked.
	 */
	protected boolean isValid() {
		if (ResourceUtils.isBlank(adId))
			return false;
		if (ResourceUtils.isBlank(clickUrl))
			return false;
		if (ResourceUtils.isBlank(imageUrl))
			return false;

		return true;
	}

	/**
	 * Returns null for an empty array or text that is not a JSON array. Entries that fail to parse
	 * are skipped, and each kept item gets the given type.
	 */
	protected static ArrayList parseList(String jsonresult, int type) {
		JSONArray jsonArray;
		ArrayList<AdsItem> infos = new ArrayList<AdsItem>();
		try {
			// Text that is not an array throws here. An entry that is not an object throws in
			// getJSONObject, and that also ends the whole parse with null. Only objects missing a
			// key are skipped, through parse returning null.
			jsonArray = new JSONArray(jsonresult);
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					if (json == null)
						continue;
					AdsItem info = parse(json);
					if (info == null)
						continue;
					// Every kept item gets the caller's type; nothing in the JSON sets adType.
					info.adType = type;
					infos.add(info);
				}
			} else {
				Logger.warnWithTag("", "ad list is empty");
				// An empty array gives null, not an empty list, so callers must test for null
				// either way.
				infos = null;
			}
		} catch (JSONException e) {
			infos = null;
			// A plain "false" reply is logged as no ads before the stack trace.
			if ("false".equalsIgnoreCase(jsonresult))
				Logger.warnWithTag("", "no ads...");

			e.printStackTrace();
		}
		return infos;
	}
}
