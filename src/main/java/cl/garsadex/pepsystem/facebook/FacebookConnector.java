package cl.garsadex.pepsystem.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase que encapsula la autenticación con una cuenta de facebook y la obtención del perfil del usuario.
 */
public class FacebookConnector {

	//Objeto de Android que maneja las acciones con Facebook
	private Facebook facebook = null;
	private String[] permissions;
	private SessionListener mSessionListener = new SessionListener();
	private Context context;
	private Handler mHandler;
	private Activity activity;

	//Identificador numérico de usuario en Facebook.
	private String uid;

	/**
	 * Constructor de la clase, requiere la información para poder autenticar la aplicación en la API de Facebook.
	 * @param appId identificador de la aplicación en Facebook.
	 * @param activity actividad en la que se está ejecutando esta parte de la aplicación.
	 * @param context contexto de ejecución de la aplicación.
	 * @param permissions listado de permisos solicitados.
	 */
	public FacebookConnector(String appId, Activity activity, Context context, String[] permissions){
		// The saved session is restored right after the Facebook object is created, so
		// isSessionValid already reflects a stored token before any other method runs.
		facebook = new Facebook(appId);
		SessionStore.restore(facebook, context);
		// The same listener saves the session when login succeeds and clears it when logout
		// finishes.
		SessionEvents.addAuthListener(mSessionListener);
		SessionEvents.addLogoutListener(mSessionListener);
		this.context = context;
		this.permissions = permissions;
		// The handler is bound to the thread that builds this connector, and logout completion is
		// posted back to it.
		mHandler = new Handler();
		this.activity = activity;
	}
	
	/**
	 * Opens the authorization dialog only when there is no valid session; otherwise it only logs.
	 */
	public void login() {
		if (!facebook.isSessionValid()) {
			System.out.println("FB Login");
			facebook.authorize(activity, permissions,
					-1, new LoginDialogListener());
		} else {
			System.out.println("FB Login Vï¿½lido");
		}
    }
	
    /**
     * The logout-begin event fires on the calling thread, while the request runs in the background
     * and finishes through LogoutRequestListener.
     */
    public void logout() {
        SessionEvents.onLogoutBegin();
        AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(facebook);
        asyncRunner.logout(context, new LogoutRequestListener());
    }
    
    /**
     * The request runs on the calling thread. Without a valid session the message is not sent:
     * login is started instead, and the caller must post again. Network errors are only logged.
     */
    public void postMessageOnWall(String msg){
        if(facebook.isSessionValid()){
            Bundle parameters = new Bundle();
            parameters.putString("message", msg);
            
            try {
                
            	String response = facebook.request("me/feed", parameters, "POST");
				System.out.println(response);
			} catch (IOException e) {
				e.printStackTrace();
			}
            
           
        }else{
            login();
        }
    }
    /**
     * Obtener un listado de Albumes del Usuario
     */
    public String getAlbumList(){
    	// Returns the raw response text. Returns null when there is no session, in which case
    	// login is started, or when the request fails.
    	String retValue = null;
        if(facebook.isSessionValid()){
            try {
                String response = facebook.request("me/albums");
                System.out.println("RESPONSE ALBUMS = "+response);
                retValue = response;
			} catch (IOException e) {
				e.printStackTrace();
			}
           
        }else{
            login();
        }
        return retValue;
    }
    /**
     * Obtener contenido por Id 
     */
    public String getById(String id){
    	// Same as getAlbumList, but for any object id or path.
    	String retValue = null;
        if(facebook.isSessionValid()){
            try {
                String response = facebook.request(id);
                System.out.println("RESPONSE BY ID "+id+" = "+response);
                retValue = response;
			} catch (IOException e) {
				System.out.println("RESPONSE ERROR ID "+id+": "+e.toString());
			}
           
        }else{
            login();
        }
        return retValue;
    }

 
	/**
	 * Cambia la actividad y el contexto de la clase de conexion con facebook
	 * @param a Actividad a la cual se conectará.
	 * @param c Contexto nuevo.
	 */
	public void setActivityContext(Activity a, Context c){
		activity = a;
		context = c;
	}

	/**
	 * Obtiene la clase principal de conexión con la API de Facebook.
	 * @return La clase principal de conexion.
	 */
	public Facebook getFacebook(){
		return facebook;
	}

	/**
	 * Obtiene el identificador numérico de Facebook para el usuario identificado.
	 * @return Identificador de usuario.
	 */
	public String getUidFb () {
		String userid = null;
		if(facebook.isSessionValid()) {
			System.out.println("FB Sesiï¿½n OK, obtener UID");
			if(uid != null && uid.length()>1){
				System.out.println("UID ya asgignado = "+uid);
				userid = uid;
			} else {
				try {
					System.out.println("FB Preguntar por me/");
						String json = facebook.request("me");
						JSONObject profile = Util.parseJson(json);
						uid = profile.optString("id");
						System.out.println("FB UID = "+uid);
						// These profile fields are only logged, never kept.
						String name = "";
						if (profile.isNull("name")) name="";
						else name = profile.optString("name");
						String email = "";
						if (profile.isNull("email")) email="";
						else email = profile.optString("email");
						String gender = "";
						if (profile.isNull("gender")) gender="";
						else gender = profile.optString("gender");
						String birthday = "";
						if (profile.isNull("birthday")) birthday="";
						else birthday = profile.optString("birthday");
						
						System.out.println("guardar usuario "+uid+" "+name+" "+email+" "+gender+ " "+ birthday);
						
					 
				} catch (MalformedURLException e) {
					System.out.println("FB Exception");
					 e.printStackTrace();
					 // An empty uid marks the failure, and this call returns it as is.
					 uid = "";
				} catch (IOException e) {
					System.out.println("FB Exception");
					 e.printStackTrace();
					 uid = "";
				} catch (JSONException e) {
					System.out.println("FB Exception");
					 e.printStackTrace();
					 uid = "";
				} catch (FacebookError e) {
					System.out.println("FB Exception");
					e.printStackTrace();
					uid = "";
				}
				System.out.println("UID obtenido = "+uid);
				userid = uid;
			}
		} else {
			System.out.println("UID sin sesiï¿½n = "+uid);
			userid = null;
		}
		return userid;
	}

	/**
	 * Eventos producidos durante y después de la autenticación.
	 */
	private class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {

		@Override
		public void onAuthSucceed() {
			SessionStore.save(facebook, context);
		}

		@Override
		public void onAuthFail(String error) {
		}

		@Override
		public void onLogoutBegin() {
		}

		@Override
		public void onLogoutFinish() {
			SessionStore.clear(context);
		}
	}

	/**
	 * Clears the cached uid as soon as the logout request completes, so getUidFb fetches it again
	 * after the next login.
	 */
	public class LogoutRequestListener extends BaseRequestListener {
		@Override
		public void onComplete(String response, final Object state) {
			// callback should be run in the original thread, 
			// not the background thread
			uid = null;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					SessionEvents.onLogoutFinish();
				}
			});
		}
	}
	
	private final class LoginDialogListener implements Facebook.DialogListener{

		@Override
		public void onComplete(Bundle values) {
			SessionEvents.onLoginSuccess();
		}

		@Override
		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		@Override
		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		@Override
		public void onCancel() {
			// A cancelled dialog is reported as a login error, the same as any other failure.
			SessionEvents.onLoginError("Action Canceled");
		}
	}
}
