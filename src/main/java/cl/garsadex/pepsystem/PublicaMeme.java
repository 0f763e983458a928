/*
 * Runs the last step of the meme flow, where the captured bitmap is uploaded and shared. A
 * CompartirAsyncTask is created lazily and run with a share type: "mail", "twitter" or "publicar"
 * from those buttons, and "facebook" from funcionCompartir. doInBackground sends the image with a
 * uid and token and stores the id and url from the reply in G. onPostExecute then does the
 * type-specific step on the UI thread and nulls asyncTask, so the next tap builds a fresh task.
 * Facebook needs a valid session first and may log in before sharing.
 */
package cl.garsadex.pepsystem;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import cl.garsadex.pepsystem.facebook.SessionEvents;
import cl.garsadex.pepsystem.util.ImageManager;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Last screen of the meme flow. It uploads the finished image and shares it by mail, Twitter,
 * Facebook or a plain publish. All four paths go through the one CompartirAsyncTask held in
 * asyncTask.
 */
public class PublicaMeme extends Activity  {

private ImageView btn_atras_pm;


private Bitmap foto_lista;
 /**
  * Null whenever no share is pending. Set by the click handlers and funcionCompartir, and cleared
  * by the task itself in onPostExecute or onCancelled.
  */
 private CompartirAsyncTask asyncTask;
	private Activity thisActivity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    //Ocultar el titulo de la aplicacion
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.publicameme);
		
		thisActivity = this;
		// Read once here. The task uploads and compresses this field, not G.foto_lista, so a later
		// reassignment of G.foto_lista does not change what is shared.
		foto_lista= Bitmap.createBitmap(G.foto_lista);
		
		//BOTON PARA VOLVER A LA PANTALLA ANTERIOR
		btn_atras_pm = (ImageView) findViewById(R.id.btn_atras_pm);		
		btn_atras_pm.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Back goes straight to EncabezadoMeme rather than to VistaMeme, after G.direccion is
			// set to "bwd".
			G.direccion="bwd";
		
			Intent intent=new Intent(Intent.ACTION_VIEW);
			intent.setClassName(thisActivity, EncabezadoMeme.class.getName());		
			thisActivity.startActivity(intent);
			
		}
		});
		
		//mail
		ImageView boton_mail =(ImageView) findViewById(R.id.imageView2);
		boton_mail.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// An AsyncTask can execute only once, so a new task is built whenever onPostExecute or
			// onCancelled has cleared asyncTask. While one is running, further clicks are only
			// logged.
			if (asyncTask == null)
				asyncTask = new CompartirAsyncTask(thisActivity);
			if (!asyncTask.isRunning()) {
				asyncTask.execute("mail");
			} else {
				System.out.println("ya estï¿½ corriendo");
			}

		}
		});
		//twitter
		ImageView boton_twitter =(ImageView) findViewById(R.id.imageView1);
		boton_twitter.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (asyncTask == null)
				asyncTask = new CompartirAsyncTask(thisActivity);
			if (!asyncTask.isRunning()) {
				asyncTask.execute("twitter");
			} else {
				System.out.println("ya estï¿½ corriendo");
			}

		}
		});
		
		//COMPARTIR POR FACEBOOK
		ImageView boton_fb =(ImageView) findViewById(R.id.btn_fbk);
		boton_fb.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The connector is pointed at this activity before the session check, so a login
			// started below runs against this screen.
			G.facebookConnector.setActivityContext(PublicaMeme.this, PublicaMeme.this.getApplicationContext());
			if (G.facebookConnector.getFacebook().isSessionValid()) {
				funcionCompartir();
			} else {
				System.out.println("-- sin sesiï¿½n, loguear");
				
				SessionEvents.AuthListener listener = new SessionEvents.AuthListener()
				{
					@Override
					public void onAuthSucceed() 
					{
						// One login, one share: a later login elsewhere must not share again.
						SessionEvents.removeAuthListener(this);
						funcionCompartir();
					}					
					
					@Override
					public void onAuthFail(String error) 
					{
						SessionEvents.removeAuthListener(this);
						Toast.makeText(PublicaMeme.this,"Facebook no conectado",Toast.LENGTH_LONG).show();						
					}
				};
				// Registered before login() so that a callback fired during login is not missed.
				SessionEvents.addAuthListener(listener);
				
				G.facebookConnector.login();
				
			}

		}
		});
		
			
		//PUBLICAR
		ImageView boton_publicar =(ImageView) findViewById(R.id.btn_publicar);
		boton_publicar.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (asyncTask == null)
				asyncTask = new CompartirAsyncTask(thisActivity);
			if (!asyncTask.isRunning()) {
				asyncTask.execute("publicar");
			} else {
				System.out.println("ya estï¿½ corriendo");
			}

		}
		});		
		
		new Botonera(thisActivity);	
		
	}
	/**
	 * Shared entry for Facebook, called directly when a session is valid or from onAuthSucceed
	 * after login. It uses the same null-and-running guard as the other buttons.
	 */
	public void funcionCompartir() {
		if (asyncTask == null)
			asyncTask = new CompartirAsyncTask(thisActivity);
		if (!asyncTask.isRunning()) {
			asyncTask.execute("facebook");
		} else {
			System.out.println("ya estï¿½ corriendo");
		}
	} 

	
	
	/**
	 * Params is a single share type and Result is the raw server reply. running is set in
	 * onPreExecute and cleared only in onCancelled; after a normal finish the instance is dropped
	 * by nulling asyncTask instead.
	 */
	private class CompartirAsyncTask extends AsyncTask<String, Integer, String> {

			private ProgressDialog dialog;
			private Activity act;
			private boolean running;
			/**
			 * Written in doInBackground and read in onPostExecute to pick the finishing step.
			 */
			private String tipo_compartir;
			
			@Override
			protected void onPreExecute() {
				System.out.println("Comenzado a ejecutar AsyncTask");
				// Set before the worker starts, so a second tap meanwhile does not execute this
				// task again.
				running = true;
				
				// Dismissing the dialog cancels the task with interruption, and onCancelled then
				// clears asyncTask.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		
					@Override
					public void onCancel(DialogInterface arg0) {
						System.out.println("Dialog: cancelado");
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						CompartirAsyncTask.this.cancel(true);
					}
				});
				dialog.setMessage("Preparando Imagen...");
				dialog.show();
				
				
			}
			
			
			@Override
			protected String doInBackground(String... args) {
				// "facebook" "mail" "twitter" "publicar"
				tipo_compartir=args[0];
				System.out.println("compartir por "+tipo_compartir);
				
				// Only the Facebook path sends the session's uid and token. The other types send
				// fixed placeholder strings.
				if (tipo_compartir.equals("facebook")) {
				G.uid = G.facebookConnector.getUidFb();				
				G.token = G.facebookConnector.getFacebook().getAccessToken();
				} else {
					G.uid="No Facebook";
					G.token="NoFacebook";
				}
				
				// For "mail" the query part is "Id_movil=No
				// Facebook&token=NoFacebook&tipo_compartir=mail", sent with foto_lista under the
				// name "imagen".
				String respuestaWS = G.ConexionWS(G.base
						+ "guardarFotoGenerada.php", "Id_movil=" + G.uid
						+ "&token=" + G.token
						+ "&tipo_compartir="+tipo_compartir, 
						foto_lista,"imagen");
				System.out.println("RespuestaWS:"+respuestaWS+"-FinRespuesta");
				// La respuesta viene como "id|url"
				String[] arr=respuestaWS.split("\\|");
				G.idfoto=arr[0];
				G.urlFoto=arr.length > 1 ? arr[1] : "";
				return respuestaWS;
			} 
			@Override
			protected void onProgressUpdate(Integer... values){
				super.onProgressUpdate(values);			
			}
			
			/**
			 * The dialog may already be closed by the cancel listener, hence the isShowing check.
			 * Nulling asyncTask lets the next tap create a new task.
			 */
			@Override
			protected void onCancelled() {
				super.onCancelled();
				running = false;
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				System.out.println("CANCELADO");
				asyncTask = null;
			}


			/**
			 * The branches compare tipo_compartir exactly, so one of the four known types runs one
			 * branch, and each of them sets G.direccion to "bwd".
			 */
			@Override
			protected void onPostExecute(String result) {
				System.out.println("terminado: "+result);
				System.out.println("terminando compartir por "+tipo_compartir);
				
				if (tipo_compartir.equals("facebook")) {				
					Toast.makeText(act,"Imagen publicada en Facebook",Toast.LENGTH_LONG).show();	
					G.direccion="bwd";
				}
				
				if (tipo_compartir.equals("mail")) {				
					G.direccion="bwd";					
					String topText = "SegÃºn el Pepsystem, esto pasa cuando tomas Pepsi";
					String bottomText = "";
	                File f = null;
					// The JPEG, at quality 80, overwrites pepsystem.jpg in the ImageManager cache
					// dir on each mail share. A write failure is only printed, and the chooser is
					// still opened.
					File dir = ImageManager.getInstance(act.getApplicationContext()).getCacheDir();
					f = new File(dir, "pepsystem.jpg");
					FileOutputStream out = null;
					try
					{
						out = new FileOutputStream(f);
						foto_lista.compress(Bitmap.CompressFormat.JPEG, 80, out);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						// The close error is ignored so that the share intent below is still
						// built.
						try{ if (out != null ) out.close(); }	catch (Exception e) {}
					}
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					// The subject carries the caption line, the body text is empty, and the file
					// Uri goes in EXTRA_STREAM.
					shareIntent.setType("application/octet-stream");
					shareIntent.putExtra(Intent.EXTRA_TEXT, bottomText);
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, topText);
					Uri uri = Uri.fromFile(f);
					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
					startActivity(Intent.createChooser(shareIntent, "Compartir Imagen:"));
					Toast.makeText(act,"Imagen enviada por mail",Toast.LENGTH_LONG).show();
				}
				if (tipo_compartir.equals("twitter")) {				
					G.direccion="bwd";
                    // Uses the urlFoto parsed in doInBackground, which is empty when the reply had
                    // no "|".
                    String url = G.base + "publicarTwitter.php?url_imagen=" + G.urlFoto;
        			Intent intent = new Intent(Intent.ACTION_VIEW);
        			intent.setData(Uri.parse(url));
					PublicaMeme.this.startActivity(intent);

                    Toast.makeText(act,"Imagen publicada en Twitter",Toast.LENGTH_LONG).show();
				}
				
				
				if (tipo_compartir.equals("publicar")) {				
					G.direccion="bwd";
					// These overwrite the placeholders that doInBackground set for this type. The
					// request sends the id and url returned by the upload, and its return value is
					// not used.
					G.uid = G.facebookConnector.getUidFb();				
					G.token = G.facebookConnector.getFacebook().getAccessToken();
					String url = G.base + "publicarFoto.php?"
							+ "Modelo=" + "Android" 
							+"&Id_movil="+ G.uid
							+"&token="+ G.token
							+"&id_imagen="+ G.idfoto
							+"&url_imagen="+G.urlFoto;
					G.ConexionWS(url);
					
					Toast.makeText(act,"Imagen publicada",Toast.LENGTH_LONG).show();	
				}
				
				
				// The dialog is dismissed only after every branch has run, so it stays up during
				// the publish request above.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				asyncTask = null;
			}
			
			
		    /**
		     * The dialog is built here because onPreExecute configures and shows it before any
		     * work starts.
		     */
		    public CompartirAsyncTask(Activity a) {
				act = a;
				running = false;
				dialog = new ProgressDialog(a);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			}

			public boolean isRunning() {
				return running;
			}

			
	}


	
}
