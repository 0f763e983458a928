/*
 * Stand-in for the Facebook Android SDK (a sign-in service and an outside server), written for
 * this project from its callers. Requests go over plain http to the Graph address; authorize takes
 * a token from the Graph server, so a login fails when that server cannot be reached.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {

	public static final String GRAPH_BASE_URL = "http://graph.facebook.com/";

	private final String appId;
	private String accessToken;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, DialogListener listener) {
		authorize(activity, new String[] {}, -1, listener);
	}

	/** Asks the Graph server for a token and reports the outcome to the listener. */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		// The activity and activityCode are ignored and no dialog opens, and onCancel is never
		// called, unlike the SDK's dialog flow.
		Bundle params = new Bundle();
		params.putString("client_id", appId);
		params.putString("scope", String.join(",", permissions));
		try {
			JSONObject json = Util.parseJson(request("oauth/access_token", params, "GET"));
			setAccessToken(json.getString("access_token"));
			Bundle values = new Bundle();
			values.putString("access_token", accessToken);
			listener.onComplete(values);
		} catch (IOException e) {
			listener.onError(new DialogError(e.toString()));
		} catch (JSONException e) {
			listener.onFacebookError(new FacebookError(e.toString()));
		} catch (FacebookError e) {
			listener.onFacebookError(e);
		}
	}

	/** The authorization here completes inside authorize, so there is no result to take. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public boolean isSessionValid() {
		// The SDK also treats a token past its expiry time as invalid; this stub keeps no expiry.
		return accessToken != null;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public String request(String graphPath) throws IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	/** Sends the parameters (and the token) in the query, or as a form body for POST. */
	public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
		if (accessToken != null) {
			params.putString("access_token", accessToken);
		}
		StringBuilder query = new StringBuilder();
		for (String key : params.keySet()) {
			query.append(query.length() == 0 ? "" : "&").append(key).append('=')
					.append(URLEncoder.encode(params.getString(key), "UTF-8"));
		}
		String url = GRAPH_BASE_URL + graphPath;
		boolean post = httpMethod.equals("POST");
		// POST sends a url-encoded form of string values, where the SDK's request sends a
		// multipart body that can carry byte-array parameters.
		HttpURLConnection conn = (HttpURLConnection) new URL(post ? url : url + "?" + query).openConnection();
		conn.setRequestMethod(httpMethod);
		if (post) {
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(query.toString().getBytes("UTF-8"));
			out.close();
		}
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}

	public static interface DialogListener {
		public void onComplete(Bundle values);
		public void onFacebookError(FacebookError e);
		public void onError(DialogError e);
		public void onCancel();
	}
}
