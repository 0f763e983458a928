/*
 * Loads the photos of the album chosen earlier (G.album_elegido_aid) from Facebook on a background
 * thread and shows them in a gallery. onCreate starts the loader thread con1 at once when the
 * session is valid; otherwise it registers an auth listener and logs in, and the listener starts
 * con1 on success. The loader fills the parallel G.selector_fotos_* arrays, advances cuanto and
 * messages progressHandler. It then posts avanzar, which builds the gallery through onThreadOK, or
 * no_avanzar to the UI thread through mHandler. A ProgressThread keeps the progress dialog
 * refreshing until it is set to DONE, and a back press in the dialog sets threadBreaker to stop
 * the loader.
 */
package cl.garsadex.pepsystem.selector_fotos;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.Toast;

import cl.garsadex.pepsystem.G;
import cl.garsadex.pepsystem.R;
import cl.garsadex.pepsystem.facebook.SessionEvents;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GaleriaFotos extends Activity {
	 /**
	  * The activity itself, kept so inner runnables and listeners can use it as the Toast context
	  * and call its onBackPressed.
	  */
	 private Activity thisActivity;
	 private String aid; 
	 TextView titulo; 

	 // variables utilizadas en la barra de progreso
		ProgressDialog progDialog;
		ProgressThread progThread;
		/**
		 * cuanto counts the photos stored so far. cuantos is the expected total: it starts at 1
		 * and is replaced by the number of entries that have a picture.
		 */
		private int cuanto;
		private int cuantos;
		/**
		 * Set by the dialog's back button. The loader checks it after each entry and returns early
		 * when it is true.
		 */
		private boolean threadBreaker;
	  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Pone el app en modo sin títulos y
		// pantalla completa
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.galeriafotos);
       
        thisActivity = this;        
   		// Reset before showDialog, because onCreateDialog reads cuantos for the bar's first max
   		// and progressHandler compares cuanto against it.
   		cuanto = 0;
        cuantos = 1;
        threadBreaker = false;
        
        aid = G.album_elegido_aid;
        
		  // Runs before isSessionValid and login so the connector works with this activity.
		  G.facebookConnector.setActivityContext(thisActivity,this.getApplicationContext());
		  
		  if(G.facebookConnector.getFacebook().isSessionValid()){       	 
		  	 	G.uid = G.facebookConnector.getUidFb();		   
		  	 	// showDialog must come before con1.start(): the first call to onCreateDialog
		  	 	// creates progDialog and progThread, which progressHandler and no_avanzar use.
		  	 	showDialog(1);
				con1.start();
	   		}else{
	   			System.out.println("-- sin sesi\u00ef\u00bf\u00bdn, loguear");
	   			SessionEvents.AuthListener listener = new SessionEvents.AuthListener() {

	   		         public void onAuthSucceed() {
	   		        	// One start per screen: a later login elsewhere must not reach con1.
	   		        	SessionEvents.removeAuthListener(this);
	   		        	G.uid = G.facebookConnector.getUidFb();
	   		        	showDialog(1);
	   					con1.start();
	   		         }

	   		         public void onAuthFail(String error) {   	                  
	   		        	SessionEvents.removeAuthListener(this);
	   		            Toast.makeText(thisActivity,"Facebook no conectado",
	   		            Toast.LENGTH_LONG).show();
	   		         }
	   		     	 };
	   		    // The listener is added before login is called so the login result reaches it.
	   		    SessionEvents.addAuthListener(listener);
	   		    
	   		    G.facebookConnector.login();	
	   		    
	   		}
	 
	}
	
    // recibir código desde el thread
	private Handler mHandler = new Handler();
	
	// thread que se va a ejecutar en paralelo
    private Thread con1 = new Thread() {
        // Runs off the UI thread, so every view change goes through mHandler or progressHandler.
        @Override
        public void run() {
        	System.out.println("thread!!!!");
    		String response;
    		JSONObject json = null;
    		
    		// Fetches the album's photo list as JSON text using the album id plus the "/photos"
    		// path.
    		response = G.facebookConnector.getById(aid + "/photos");
    		
    		// A null response ends the load with the error toast, and the dialog closes.
    		if(response == null)
    			mHandler.post(no_avanzar);
    		else{
    			try {
        			try {        			
        				// If the response parses as a Facebook error, no_avanzar is posted and the
        				// thread returns before any array is touched.
        				json = Util.parseJson(response);		
        			} catch (FacebookError e) {
        				System.out.println("EXCEPCI\u00ef\u00bf\u00bdn FB " + e.toString());
        				mHandler.post(no_avanzar);
        				return;
        			}
        		    
        			JSONArray jsonArray;
					
						jsonArray = json.getJSONArray("data");
						
						int counter;
        		      
        			    counter = 0;
        			    // The first pass only counts entries with a non-null picture, so the
        			    // shared arrays can be sized exactly; for example, 5 entries with one
        			    // lacking a picture gives cuantos = 4.
        			    for(int i=0; i<jsonArray.length(); i++){  
        			    	
        			    	JSONObject json_foto = new JSONObject(jsonArray.get(i).toString());
        					
        			    	if(!json_foto.isNull("picture")){		
        			    		counter++;        			    			        			    	
        			    	}
        				}
        			    
        			    cuantos = counter;
        			    // The four arrays are parallel and indexed by counter, and each new load
        			    // replaces any arrays from an earlier album.
        			    G.selector_fotos_id = new String[cuantos];							
    					G.selector_fotos_imgurl = new String[cuantos];
    					G.selector_fotos_imgurl_dimensiones = new int[cuantos][2];
    					G.selector_fotos_imgurl_grande = new String[cuantos];
    					
        			    counter = 0;
        			    
        			    // The second pass uses the same order and filter as the count, so counter
        			    // ends equal to cuantos and every slot is filled.
        			    for(int i=0; i<jsonArray.length(); i++){  
    					         								
        					JSONObject json_foto = new JSONObject(jsonArray.get(i).toString());
        					
        					// The id is read for every entry, even one without a picture, so a
        					// missing id raises JSONException and ends the load through
        					// no_avanzar.
        					String id_foto = json_foto.getString("id");		
        			    			
        			    	if(!json_foto.isNull("picture")){		

        			    		JSONArray imgs_array = json_foto.getJSONArray("images");	
								// Uses the second element of "images"; a photo with fewer than two
								// entries there throws and ends the load. That entry's source,
								// width and height become the thumbnail URL and size.
								JSONObject imgs_obj = new JSONObject(imgs_array.get(1).toString());
								
								String url_foto = imgs_obj.getString("source");
								
								int ancho = Integer.parseInt(imgs_obj.getString("width"));
								int alto = Integer.parseInt(imgs_obj.getString("height"));
								
        			    		G.selector_fotos_id[counter] = id_foto;							
        						G.selector_fotos_imgurl[counter] = url_foto;
        						G.selector_fotos_imgurl_dimensiones[counter][0] = ancho;
        						G.selector_fotos_imgurl_dimensiones[counter][1] = alto;    
        						// The large URL comes from the photo's own top-level "source", not
        						// from the images array.
        						G.selector_fotos_imgurl_grande[counter] = json_foto.getString("source");
        			    		
        						counter++;
        						
        						// One increment and one redraw message per stored photo; once
        						// cuanto reaches cuantos, progressHandler closes the dialog.
        						cuanto++;
        						progressHandler.sendMessage(progressHandler.obtainMessage());
        			    	}
        			    	// Checked after every entry, including skipped ones; on a back press
        			    	// the ticker is stopped and avanzar is never posted.
        			    	if(threadBreaker){
        			    		progThread.setState(ProgressThread.DONE);
        			    		return;
        			    	}
        			    	
        				}
        			    
        			    // Posted to the UI thread because onThreadOK touches views.
        			    mHandler.post(avanzar);
        			    
					} catch (JSONException e1) {
						System.out.println("Excepci\u00ef\u00bf\u00bdn en json array = " + e1.toString());
						mHandler.post(no_avanzar);
					}    			            		
    			
    		}
        }
    };

         // Create runnable for posting
     private Runnable avanzar = new Runnable() {
         public void run() {
        	 onThreadOK();             
         }
     };
     
     private Runnable no_avanzar = new Runnable() {
         public void run() {           	 
        	 // Runs on the UI thread through mHandler for both a null response and a parse error.
        	 Toast.makeText(thisActivity, "Error en conexi\u00ef\u00bf\u00bdn a Facebook",
			            Toast.LENGTH_LONG).show();
        	 // The load has ended: close the dialog and stop its ticker.
        	 progDialog.dismiss();
        	 progThread.setState(ProgressThread.DONE);
         }
       };
		
	@Override
	protected Dialog onCreateDialog(int id) {		
		// Creates the dialog and starts its ticker thread together for dialog id 1. The max set
		// here is still 1, because progressHandler resets it from cuantos on every message.
		progDialog = new MyDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progDialog.setMax(cuantos);
		progDialog.setMessage("Descargando Fotos desde Facebook");
		progThread = new ProgressThread(progressHandler, cuantos);
		progThread.start();
		return progDialog;
	}
	
	private class MyDialog extends ProgressDialog{

		public MyDialog(Context context) {
			super(context);			
		}

		@Override
        public void onBackPressed() {			
        	// Set first so the loader stops at its next check; the activity's own onBackPressed
        	// then closes the screen too.
        	threadBreaker = true;
        	super.onBackPressed();
        	thisActivity.onBackPressed();
        	
        }

	}
		
	/**
	 * Ticks every 200 ms by sending progressHandler a message with a decreasing "total" in its
	 * bundle, until setState(DONE). progressHandler ignores the bundle and redraws from cuanto and
	 * cuantos.
	 */
	private class ProgressThread extends Thread {
		
		Handler mHandler;
		int mState;
		int total;
		
		static final int DONE = 0;
		static final int RUNNING = 1;
		
		ProgressThread(Handler h,int total) {
			mHandler = h;
			this.total = total;
		}
		
		public void run() {
			mState = RUNNING;			
         while (mState == RUNNING) {
        	 try {
        		 Thread.sleep(200);
        	 } catch (InterruptedException e) {
        		 // An interrupt is only logged, and the loop keeps ticking while the state is
        		 // RUNNING.
        		 Log.e("ERROR", "Thread was Interrupted"); 
        	 }

        	 Message msg = mHandler.obtainMessage();
        	 Bundle b = new Bundle();
        	 b.putInt("total", total);
        	 msg.setData(b);
        	 mHandler.sendMessage(msg);
        	
        	 total--;  	 
         }
		}
		
		public void setState(int state) {
			mState = state;
		}
	}
	
	// Handler de la barra de progreso.
	private Handler progressHandler = new Handler() {
		// Example: cuantos 4 and cuanto 4 gives 4/4, then the dialog is dismissed and the ticker
		// stopped. With zero pictures both values are 0, so the first tick dismisses the dialog.
		public void handleMessage(Message msg) {
			progDialog.setMax(cuantos);
			progDialog.setProgress(cuanto);
			if (cuanto >= cuantos) {
				dismissDialog(1);
				progThread.setState(ProgressThread.DONE);
			}
		}
	};
	
	
	/**
	 * Reads the album id and arrays back from G, not from the loader; a null album id shows a
	 * toast and builds no gallery.
	 */
	private void onThreadOK(){
		  String aid = G.album_elegido_aid;
     	  String[] imagenes = G.selector_fotos_imgurl;	
     	  int[][] dimensiones = G.selector_fotos_imgurl_dimensiones;
     	  
     	  if(aid == null)
    		  Toast.makeText(this, "Error en \u00ef\u00bf\u00bdlbum", Toast.LENGTH_SHORT).show();
    	  else{
    		// Agregar imagen de acuerdo a longitud de arreglo
        	      
        	  
			Gallery galeria = (Gallery)findViewById(R.id.gallery_albums);
			// Adapter positions match the G arrays, so a click position indexes them directly.
			galeria.setAdapter(new ImageAdapterFotos(this, imagenes, dimensiones, aid));
       	 
			// Evento click en imagen
			galeria.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {							
                	// Stores the large URL and the thumbnail URL of the tapped photo in G and
                	// clears G.foto_a_subir.
                	String url = G.selector_fotos_imgurl_grande[position];                	
                	System.out.println("guardar foto con uid = --" + G.uid + "--");
                	G.url_fb_pepsinometro = url;
                	G.url_fb_pepsinometro_prev = G.selector_fotos_imgurl[position];
            		G.foto_a_subir = null;

				}	 		 
			});		
			
	    
	        // Evento seleccion de imagen
			galeria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				}

				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
			});
			        	
    	  }
	}
		
	// envía los datos de la imagen al servidor por multi-part
	private String conexionWS(String imagen_persona, String id_usuario, String tipo_origen, String access_token){			 
        // Sends the four values as text parts of a multipart POST to G.base plus
        // "saveImagenPersona.php" and returns the first line of the reply; any exception makes it
        // return "NO".
        String resp = "";
        try {      
        	  HttpClient httpClient = new DefaultHttpClient();

        	  HttpPost postRequest = new HttpPost(
        		         G.base + "saveImagenPersona.php");
           
           MultipartEntity reqEntity = new MultipartEntity(
                   HttpMultipartMode.BROWSER_COMPATIBLE);
           reqEntity.addPart("imagen_persona", new StringBody(imagen_persona));
           reqEntity.addPart("id_usuario", new StringBody(id_usuario));
           reqEntity.addPart("tipo_origen", new StringBody(tipo_origen));
           reqEntity.addPart("access_token", new StringBody(access_token));
           
           postRequest.setEntity(reqEntity);
           HttpResponse response = httpClient.execute(postRequest);
           // obtener respuesta del servidor, leer respuesta
        	 BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
             resp = in.readLine();                
             System.out.println("asd : " + resp);
        } catch (Exception e) {
        	resp = "NO";
            Log.e(e.getClass().getName(), e.getMessage());
        }                 

        return resp;
}
	
}
