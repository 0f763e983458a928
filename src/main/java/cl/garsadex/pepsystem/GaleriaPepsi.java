/*
 * Shows a full-screen gallery of photo paths that arrive page by page from a web request, and asks
 * for more pages as the user scrolls. onCreate sets the titles from G.tipoGaleriaActual and starts
 * the first load through conexionGaleria with counter 1. MyAsyncTask builds the URL and calls
 * G.ConexionWS on a worker thread. onPostExecute then splits the '|'-separated reply, appends it
 * to the shared fotos list and rebinds the Gallery. Selecting the last item adds 5 to
 * contador_paginacion and calls conexionGaleria again. asyncTask is cleared after each finish or
 * cancel, so each page gets a fresh task.
 */
package cl.garsadex.pepsystem;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import java.util.ArrayList;

public class GaleriaPepsi extends Activity{

	private Activity activity;
	private Gallery gallery;
	/**
	 * Holds every path loaded so far, across pages; it stays null until the first reply reaches
	 * onPostExecute.
	 */
	private ArrayList<String> fotos;
	private String fotosStr = "";
	private TextView titulo,subtitulo;

	/**
	 * At most one task is referenced at a time; it is null between loads.
	 */
	private MyAsyncTask asyncTask;	

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);//sin titulo
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.galeriapepsi);
		activity=this;

		titulo=(TextView)findViewById(R.id.txt_titulo_gal);
		subtitulo=(TextView)findViewById(R.id.txt_subtit_gal);
		
		// When G.tipoGaleriaActual matches neither value, both titles keep the layout's own text.
		if(G.tipoGaleriaActual=="pepsi"){
			titulo.setText("GALERIA PEPSI");
			subtitulo.setText("Estos han sido los meme publicados");
		}else if(G.tipoGaleriaActual=="migal"){
			titulo.setText("MI GALERIA");
			subtitulo.setText("Esta es tu galer\u00c3\u00ada");
		}
		Typeface myTypeface = Typeface.createFromAsset(getAssets(), "futura_bold0.ttf");
		titulo.setTypeface(myTypeface);
		
		Typeface myTypeface1 = Typeface.createFromAsset(getAssets(), "futura01.ttf");
		subtitulo.setTypeface(myTypeface1);
		
		// Only this first request sends counter 1; later pages send contador_paginacion, which
		// goes 5, 10, 15 and so on.
		conexionGaleria(G.tipoGaleriaActual,1);

		// The instance is not kept; only the constructor call on this activity matters here.
		new Botonera(activity);


	}


	/**
	 * While a load is running, the request is not queued: it is only logged and dropped.
	 */
	public void conexionGaleria(String tipoGal, int cont){
		
		// An AsyncTask can execute only once. asyncTask is set to null after each finish or cancel,
		// so the next call builds a new one.
		if(asyncTask==null)
			asyncTask = new MyAsyncTask(activity);

		if (!asyncTask.isRunning()){			
			asyncTask.execute(tipoGal,String.valueOf(cont));
		}else {			
			System.out.println("ya est\u00c3\u00a1 corriendo");
		}		
	}

	/**
	 * This is the offset sent for each scroll-triggered page; it starts at 0 and is never reset.
	 */
	protected int contador_paginacion=0;

	private class MyAsyncTask extends AsyncTask<String, Integer, String> {

		private Activity act;
		private ProgressDialog dialog;
		private boolean running;

		public MyAsyncTask(Activity a) {

			this.act=a;

			running=false;

			// The dialog is created once per task and is shown only in onPreExecute.
			dialog=new ProgressDialog(a);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}

		@Override
		protected void onPreExecute() {
			System.out.println("Comenzado a ejecutar AsyncTask");
			// Set before the worker starts, so reaching the last item again meanwhile does not
			// execute this task twice.
			running=true;

			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface arg0) {
					System.out.println("Dialog: cancelado");
					if(dialog.isShowing())
						dialog.dismiss();

					// Cancelling routes to onCancelled, which clears asyncTask.
					cancel(true);
				}
			});

			dialog.setMessage("Cargando...");
			dialog.show();		
		} 


		@Override
		protected String doInBackground(String... params) {
			String tipo = params[0];
			// params[1] always comes from String.valueOf(int) in conexionGaleria, so parsing it
			// back does not fail.
			int cont = Integer.valueOf(params[1]);
			
			String URI="";
			
			// "pepsi" selects one endpoint; any other type selects the other, which also sends
			// Id_movil from G.facebookConnector.getUidFb().
			if (tipo.equals("pepsi")) {
				URI = G.base+"getGaleriaPepsi.php?t=988&contador="+cont;
			}else{
				URI = G.base+"getMiGaleria.php?t=988&contador="+cont+"&Id_movil="+G.facebookConnector.getUidFb();			
			}

			String fotos = G.ConexionWS(URI);
			// A null reply becomes "", which split turns into a single empty token that
			// onPostExecute then adds to the list.
			fotos=(fotos==null) ?"":fotos;
			return fotos;
		}



		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);				

			// progress[1] is taken as the maximum and progress[0] as the current value.
			dialog.setMax(progress[1]);
			dialog.setProgress(progress[0]);	
		}

		@Override
		protected void onCancelled(){
			super.onCancelled();

			running=false;

			if(dialog.isShowing())
				dialog.dismiss();

			System.out.println("CANCELADO");

			// Clearing the field lets the next conexionGaleria call build a new task.
			asyncTask=null;
		}



		@Override
		protected void onPostExecute(String fotos){

			if(GaleriaPepsi.this.fotos==null)
				GaleriaPepsi.this.fotos = new ArrayList<String>();

			// The pipe is escaped because split takes a regular expression.
			String[] partido = fotos.split("\\|");

			for(int i=0;i< partido.length; i++){
				// The first token is always added. A later token is skipped when it equals the
				// last element of the accumulated list.
				if(i>0){
					if(!partido[i].equals(GaleriaPepsi.this.fotos.get(GaleriaPepsi.this.fotos.size()-1))){
						GaleriaPepsi.this.fotos.add(partido[i]);					
					}	
				}else{
					// Example: with the list [a,b] and the reply "b|c", this adds b, then c
					// differs from b, so the result is [a,b,b,c].
					GaleriaPepsi.this.fotos.add(partido[i]);	
				}			
			}

			gallery = (Gallery)findViewById(R.id.gallery_pepsi);
			// A new adapter wraps the same list after every reply, so the Gallery rebinds from
			// scratch and the selection must be set again below.
			gallery.setAdapter(new ImageAdapterGaleriaPepsi(activity,GaleriaPepsi.this.fotos));
			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView arg0, View arg1,
						int position, long arg3) {
					// While this page is still loading, reaching the last item again makes
					// conexionGaleria only log.
					if((position == GaleriaPepsi.this.fotos.size()-1))//si el elemento en visto es el último ->se cargan mas fotos
					{
						contador_paginacion+=5;
						conexionGaleria(G.tipoGaleriaActual,contador_paginacion);
					}

				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});

			// Example: with 12 items this selects position 7; with 4 items it selects 0.
			int pos = ( GaleriaPepsi.this.fotos.size() > 5)? GaleriaPepsi.this.fotos.size()-5:0;
			gallery.setSelection(pos);
			
			if(dialog.isShowing())
				dialog.dismiss();

			// On success running is not reset to false; dropping the reference replaces this task
			// instead.
			asyncTask=null;
		}

		public boolean isRunning() {
			return running;
		}



	}


}
