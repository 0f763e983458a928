/*
 * Stand-in for the Facebook Android SDK's Util, written for this project from its callers.
 */
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

	/** Parses a Graph answer; an "error" object in it becomes a FacebookError. */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		// Unlike the SDK, bare true or false answers are not special-cased.
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			JSONObject error = json.getJSONObject("error");
			throw new FacebookError(error.optString("message"));
		}
		return json;
	}
}
