/*
 * Stand-in for the Facebook Android SDK's AsyncFacebookRunner, written for this project from its
 * callers: logout revokes the token on the Graph server off the calling thread.
 */
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class AsyncFacebookRunner {

	private final Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	public void logout(final Context context, final RequestListener listener) {
		new Thread() {
			public void run() {
				try {
					// Unlike the SDK's runner, which calls Facebook.logout, this sends DELETE
					// me/permissions and clears the token itself.
					String response = fb.request("me/permissions", new Bundle(), "DELETE");
					fb.setAccessToken(null);
					Util.parseJson(response);
					listener.onComplete(response, null);
				} catch (IOException e) {
					listener.onIOException(e, null);
				} catch (Exception e) {
					listener.onFacebookError(new FacebookError(e.toString()), null);
				}
			}
		}.start();
	}

	public static interface RequestListener {
		public void onComplete(String response, Object state);
		public void onIOException(IOException e, Object state);
		public void onFacebookError(FacebookError e, Object state);
	}
}
