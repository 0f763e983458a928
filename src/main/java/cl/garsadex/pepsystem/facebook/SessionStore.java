/*
 * Persists only the access token, in a private preferences file, so a later launch can reuse the
 * session. restore sets the saved token, or null when none was saved, and returns whether the SDK
 * then deems the session valid. save returns the commit result, and clear wipes the whole file.
 */
package cl.garsadex.pepsystem.facebook;

import android.content.Context;
import android.content.SharedPreferences.Editor;

import com.facebook.android.Facebook;

/**
 * Guarda, restaura y borra la sesión de Facebook en las preferencias de la aplicación.
 */
public class SessionStore {

	private static final String TOKEN = "access_token";
	private static final String KEY = "facebook-session";

	public static boolean save(Facebook session, Context context) {
		Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, session.getAccessToken());
		return editor.commit();
	}

	public static boolean restore(Facebook session, Context context) {
		session.setAccessToken(context.getSharedPreferences(KEY, Context.MODE_PRIVATE).getString(TOKEN, null));
		return session.isSessionValid();
	}

	public static void clear(Context context) {
		Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}
}
