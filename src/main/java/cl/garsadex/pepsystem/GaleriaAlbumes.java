/*
 * Loads the chosen friend's Facebook albums and shows their covers in a Gallery. Tapping a cover
 * opens GaleriaFotos for that album. Loading runs on the con1 thread: first it gets a session
 * (directly if one is valid, otherwise through an auth listener and login), then it shows a
 * progress dialog and starts con1. con1 fills the parallel G.selector_albums_* arrays and posts
 * avanzar or no_avanzar to the UI thread. The loader and the UI share cuanto/cuantos for progress
 * and threadBreaker for cancellation. A ticker thread nudges the progress handler until loading
 * ends.
 */
package cl.garsadex.pepsystem;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

import cl.garsadex.pepsystem.facebook.SessionEvents;
import cl.garsadex.pepsystem.selector_fotos.GaleriaFotos;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GaleriaAlbumes extends Activity
{
	private Activity thisActivity;
	private String uid,datos_albums;
	/**
	 * cuantos is the number of albums with a cover, and cuanto is how many have been loaded.
	 * cuantos starts at 1 so that the handler's check cuanto>=cuantos does not close the dialog
	 * before the count is known.
	 */
	private int cuantos,cuanto;
	ProgressDialog progDialog;
	TextView titulo;
	private Handler mHandler = new Handler();
	/**
	 * Set by back presses on the activity or the dialog. con1 checks it after each album and stops
	 * early.
	 */
	private boolean threadBreaker;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.galeriaalbums);
		
		thisActivity=this;
		
		cuanto=0;
		cuantos=1;
		
		threadBreaker=false;
		
		//Id de Facebook del amigo elegido
    	uid=G.uid_amigo_elegido;
    	
		G.facebookConnector.setActivityContext(thisActivity, this.getApplicationContext());
		
		if(G.facebookConnector.getFacebook().isSessionValid())
		{
			G.uid=G.facebookConnector.getUidFb();
            
    		// The dialog must exist before con1 runs, because onCreateDialog creates progDialog
    		// and progThread, which the loader's callbacks use.
    		showDialog(1);
            con1.start();
		}
		else
		{
    		System.out.println("-- sin sesi\u00ef\u00bf\u00bdn, loguear");
    		
			// Without a session, loading waits for the login callback. con1 is a single Thread
			// object, so a second start on it throws IllegalThreadStateException: the listener
			// removes itself at the first outcome, and a later login elsewhere leaves it alone.
			SessionEvents.AuthListener listener = new SessionEvents.AuthListener()
			{
	            public void onAuthSucceed()
	            {
	            	SessionEvents.removeAuthListener(this);
	            	G.uid=G.facebookConnector.getUidFb();
	                
            		showDialog(1);
	                con1.start();
	            }

	            public void onAuthFail(String error)
	        	{
	            	SessionEvents.removeAuthListener(this);
	            	Toast.makeText(thisActivity, "Facebook no conectado", Toast.LENGTH_LONG).show();
	            }
	        };

	        SessionEvents.addAuthListener(listener);
	        
			G.facebookConnector.login();
		}
	}
	
	@Override
	public void onBackPressed()
	{
		threadBreaker=true;
    	super.onBackPressed();
	}
	
	/**
	 * Runs off the UI thread. It only touches views through mHandler and progressHandler, which
	 * were created on the UI thread.
	 */
	private Thread con1 = new Thread()
    { 
        public void run() 
        {
        	String albums = G.facebookConnector.getById(uid+"/albums");
    		
        	System.out.println("albums = "+albums);

        	if (albums == null)
        	{
        		// A null result means the request failed, so the error path runs on the UI thread.
        		mHandler.post(no_avanzar);
        	}
        	else
        	{
        		try
	        	{
		        	JSONObject json=null;
		        	try
		        	{
		        		json = Util.parseJson(albums);
		        	}
			        catch (FacebookError e)
			        {
			        	System.out.println("EXCEPCI\u00c3\u201cN FB "+e.toString());
			        	mHandler.post(no_avanzar);
			        	return;
			        }
		        	// A missing "data" key throws JSONException, which falls through to the catch
		        	// below and reports an error.
		        	JSONArray jsonArray = json.getJSONArray("data");
	
		        	datos_albums = "";

		        	//Contar álbumes con tapa
		        	int acum=0;
		        	// First pass only counts albums with a cover, so the arrays below can be sized
		        	// exactly.
		        	for(int i=0; i<jsonArray.length(); i++)
		            {
		                JSONObject data = new JSONObject(jsonArray.get(i).toString());
		                
		                if(!data.isNull("cover_photo"))
		                {
		                	acum=acum+1;
		                }
		            }
		
		        	//Cantidad de álbumes con tapa
		        	cuantos=acum;
		        	acum=0;
		        	
		        	// The arrays are parallel and dense. Example: three albums where the second
		        	// has no cover give cuantos=2, and albums one and three land at indices 0 and
		        	// 1, which match the gallery positions.
		        	G.selector_albums_aid        = new String[cuantos];
		        	G.selector_albums_nombre     = new String[cuantos];
		        	G.selector_albums_coverurl   = new String[cuantos];
		        	G.selector_albums_coverurl_dimensiones = new int[cuantos][2];
		        	
		        	for(int i=0; i<jsonArray.length(); i++)
		            {
		                JSONObject data = new JSONObject(jsonArray.get(i).toString());
		            	String aid = data.getString("id");
		            	String anombre = data.getString("name");

		            	if(!data.isNull("cover_photo"))
		                {
		                	String acover = data.getString("cover_photo");
		                	String cover = G.facebookConnector.getById(acover);
		                	// null when the request fails
		                	if (cover == null)
		                	{
		                		mHandler.post(no_avanzar);
		                		return;
		                	}
		                	
		                    JSONObject json_cover = new JSONObject(cover);
		                    JSONArray imgs_array = json_cover.getJSONArray("images");
		                    // Takes the second entry of the cover's images list. If there are
		                    // fewer than two, get throws JSONException and the load ends with the
		                    // error message.
		                    JSONObject imgs_obj = new JSONObject(imgs_array.get(1).toString()); //AQUI CAMBIA EL TAMAÑO
		                	String acoverphoto = imgs_obj.getString("source");
		                	int ancho = Integer.parseInt(imgs_obj.getString("width"));
		                	int alto = Integer.parseInt(imgs_obj.getString("height"));
		                    
		                    G.selector_albums_aid[acum]=aid;
		                    G.selector_albums_nombre[acum]=anombre;
		                    G.selector_albums_coverurl[acum]=acoverphoto;
		                    G.selector_albums_coverurl_dimensiones[acum][0]=ancho;
		                    G.selector_albums_coverurl_dimensiones[acum][1]=alto;
		                    
		                    // Each entry is "id name url" followed by a run of dashes as the
		                    // separator.
		                    datos_albums = datos_albums + aid + " " + anombre + " " + acoverphoto +"---------";
		                    acum++;
		                    
				        	cuanto=cuanto+1;
				        	// Each loaded cover raises cuanto and asks the UI thread to redraw the
				        	// progress bar.
				        	progressHandler.sendMessage(progressHandler.obtainMessage());
		                }
			        	if(threadBreaker)
			        	{
				        	progThread.setState(ProgressThread.DONE);
				        	return;
			        	}
		            }
		        	// The count goes in front, e.g. "2---" followed by the two entries.
		        	datos_albums = acum+"---" + datos_albums;
		        	mHandler.post(avanzar);
	        	}
	        	catch(JSONException je)
	        	{
	        		System.out.println("Excepci\u00ef\u00bf\u00bdn en json array = "+ je.toString());
	        		mHandler.post(no_avanzar);
	        	}
	        }
        }
    };

    private Runnable avanzar = new Runnable()
    {
        public void run()
        {
            onThreadOK();
        }
    };
    
    private Runnable no_avanzar = new Runnable()
    {
        public void run()
        {
        	// Runs on the UI thread after any failed request or parse.
        	Toast.makeText(thisActivity, "Error en conexi\u00ef\u00bf\u00bdn a Facebook", Toast.LENGTH_LONG).show();
        	// The load has ended: close the dialog and stop its ticker.
        	progDialog.dismiss();
        	progThread.setState(ProgressThread.DONE);
        }
    };

    private void onThreadOK()
    {
    	// Both arrays were filled by con1 in the same order as selector_albums_aid, so the gallery
    	// position indexes all three.
    	String[] albumes=G.selector_albums_coverurl;
    	int[][] dimensiones=G.selector_albums_coverurl_dimensiones;
    	
    	Gallery gallery = (Gallery) findViewById(R.id.gallery_albums);
    	gallery.setAdapter(new ImageAdapterAlbums(this,albumes,dimensiones));

    	gallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
    	{
    		public void onItemClick(AdapterView parent, View v, int position, long id)
    		{
    			//Al tocar, guardar el id del álbum elegido y abrir sus fotos
    			G.album_elegido_aid=G.selector_albums_aid[position];
    			
    			// Before this intent is built, the tapped album's id is stored in
    			// G.album_elegido_aid, and the next screen is opened.
    			Intent i = new Intent(Intent.ACTION_VIEW);
                i.setClassName(thisActivity, GaleriaFotos.class.getName());
                thisActivity.startActivity(i);
    		}
    	});
    	
    	gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    	{
    		public void onItemSelected(AdapterView parent, View v, int position, long id)
    		{
    		}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
    	});
    }
    
	@Override
    protected Dialog onCreateDialog(int id)
    {
    	// Called once for dialog id 1 by showDialog. It also starts the ticker, with the
    	// placeholder total cuantos=1.
    	progDialog = new MyDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progDialog.setMax(cuantos);
        progDialog.setMessage("Descargando \u00c3\u00a1lbumes desde Facebook");
        progThread = new ProgressThread(progressHandler,cuantos);
        progThread.start();
        return progDialog;
    }

	/**
	 * Back on the dialog flags the loader to stop, closes the dialog, and then runs the activity's
	 * own back handling.
	 */
	private class MyDialog extends ProgressDialog
	{
	    public MyDialog(Context context)
	    {
	        super(context);
	    }
	    
	    @Override
	    public void onBackPressed()
	    {
	    	threadBreaker=true;
	    	super.onBackPressed();
	    	thisActivity.onBackPressed();
	    }
	}
	
    ProgressThread progThread;
 
    
    /**
     * Re-reads cuantos on every message, because the dialog was created before the real count
     * existed. Messages come both from con1 and from the ticker.
     */
    private Handler progressHandler=new Handler()
    {
    	public void handleMessage(Message msg)
    	{
    		progDialog.setMax(cuantos);
    		progDialog.setProgress(cuanto);
    		// With zero covered albums, cuantos becomes 0, and the next ticker message closes the
    		// dialog at once.
    		if(cuanto>=cuantos)
    		{
    			dismissDialog(1);
    		    progThread.setState(ProgressThread.DONE);
    		}
        }
    };

    // Thread con mensajes
    private class ProgressThread extends Thread
    {
    	// Class constants defining state of the thread
    	static final int DONE = 0;
    	static final int RUNNING = 1;

    	Handler mHandler;
    	int mState;
    	int total;

    	// Constructor with an argument that specifies Handler on main thread
    	// to which messages will be sent by this thread.
    	ProgressThread(Handler h,int t) {
    		mHandler = h;
    		total=t;
    	}
 
    	// While running, periodically sends a message to the Handler on the UI thread
    	// so that it refreshes the progress display.
    	public void run()
    	{
    		mState = RUNNING;
    	
    		// Loops until setState(DONE) is called by the progress handler, by no_avanzar, or by
    		// con1 on cancel.
    		while (mState == RUNNING)
    		{
    			try {
    				// Control speed of update (but precision of delay not guaranteed)
    				Thread.sleep(200);
    			} catch (InterruptedException e) {
    				Log.e("ERROR", "Thread was Interrupted");
    			}
 
    			// Send message (with current value of total as data) to Handler on UI thread
    			Message msg = mHandler.obtainMessage();
				Bundle b = new Bundle();
				// The message carries the current total, which drops by one on each tick.
				b.putInt("total", total);
				msg.setData(b);
				mHandler.sendMessage(msg);
    			total--;
    		}
    	}
 
    	// Set current state of thread (use state=ProgressThread.DONE to stop thread)
    	public void setState(int state) {
    		mState = state;
    	}
    }
}
