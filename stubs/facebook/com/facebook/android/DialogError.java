/*
 * Stand-in for the Facebook Android SDK's DialogError, written for this project from its callers.
 */
package com.facebook.android;

public class DialogError extends Throwable {

	/**
	 * Takes only a message; the SDK's constructor also takes an error code and failing URL.
	 */
	public DialogError(String message) {
		super(message);
	}
}
