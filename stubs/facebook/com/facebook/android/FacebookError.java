/*
 * Stand-in for the Facebook Android SDK's FacebookError, written for this project from its callers.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	/**
	 * The SDK also offers an error type and code; this has only the message.
	 */
	public FacebookError(String message) {
		super(message);
	}
}
