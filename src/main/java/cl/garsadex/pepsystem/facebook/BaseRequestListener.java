/*
 * Gives Facebook SDK request listeners shared error handling: SDK errors and I/O failures are only
 * written to the log under the tag Facebook, and the request state is ignored.
 */
package cl.garsadex.pepsystem.facebook;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.FacebookError;

import java.io.IOException;

/**
 * RequestListener que solo registra los errores; las subclases implementan onComplete.
 */
public abstract class BaseRequestListener implements RequestListener {

	public void onFacebookError(FacebookError e, final Object state) {
		Log.e("Facebook", e.toString());
	}

	public void onIOException(IOException e, final Object state) {
		Log.e("Facebook", e.toString());
	}
}
