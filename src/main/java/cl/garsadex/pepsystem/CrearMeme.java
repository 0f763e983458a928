/*
 * Shows a menu of four picture sources and, for the camera and gallery ones, turns the chosen
 * picture into G.foto_a_subir before opening ComponeMeme. Those two go out through
 * startActivityForResult and return in onActivityResult, which reads the MediaStore orientation,
 * rotates the bitmap by it and scales it so its long side is 492 pixels. The social-network choice
 * runs MyAsyncTask, which fetches a list through G.ConexionWS, fills G.fotos_facebook and
 * G.fotos_perfil_facebook, then opens GaleriaFacebook. The asyncTask field is shared by the
 * activity and the task, so only one download runs at a time. The fourth choice opens another
 * activity directly.
 */
package cl.garsadex.pepsystem;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import cl.garsadex.pepsystem.personajes_pepsi.GaleriaPersonajesPepsi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CrearMeme extends Activity implements OnClickListener
{
    private Activity activity;
    private Uri currImageURI;
    private int CAPTURE_IMAGE = 111;
    /**
     * Request code matched in onActivityResult for the gallery pick; it must differ from
     * CAMERA_REQUEST.
     */
    private int GALERIA_IMAGE = 112;
    /**
     * Current download task, or null when none has been made or the last one ended; the task
     * clears it itself.
     */
    private MyAsyncTask asyncTask;
    private ImageView txt_concam;
    private ImageView txt_concel;
    private ImageView txt_conpep;
    /**
     * Request code for the camera capture, matched in onActivityResult.
     */
    private int CAMERA_REQUEST = 1888; 
    private ImageView txt_confb;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView or the framework throws, so it and
        // the fullscreen flag are set first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags( 
        	WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        	WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
    	activity = CrearMeme.this;
    	G.direccion = "fwd";
    	setContentView(R.layout.menu);
    	
    	// The buttons are looked up only after setContentView has inflated R.layout.menu, and
    	// Botonera comes last because it adds its row over that layout.
    	bindMenuBtns();
    	new Botonera(activity);

    }
    
    private void bindMenuBtns()
    {
    	txt_concam = (ImageView) findViewById(R.id.txt_concam);
    	txt_concam.setOnClickListener(this);
    	
    	txt_confb = (ImageView) findViewById(R.id.txt_confb);
    	txt_confb.setOnClickListener(this);
    	
    	txt_concel = (ImageView) findViewById(R.id.txt_concel);
    	txt_concel.setOnClickListener(this);
    	
    	txt_conpep = (ImageView) findViewById(R.id.txt_conpep);
    	txt_conpep.setOnClickListener(this);
    }
    

	/**
	 * All four menu images share this listener; the clicked view is matched by identity against
	 * the fields filled in bindMenuBtns.
	 */
	public void onClick(View v)
	{
		G.direccion = "fwd";
		if(v == txt_concam)
		{
            // With no EXTRA_OUTPUT set, a camera app returns a small bitmap in the "data" extra;
            // it arrives in onActivityResult under CAMERA_REQUEST.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
            startActivityForResult(intent, CAMERA_REQUEST); 
		}
		else if(v == txt_confb)
		{
			imagenesFacebook();
		}
		else if(v == txt_concel)
		{
            // ACTION_PICK on the external images table returns a content URI, handled under
            // GALERIA_IMAGE.
            Intent intent = new Intent(Intent.ACTION_PICK, Media.EXTERNAL_CONTENT_URI);
            // Start the Intent
            startActivityForResult(intent, GALERIA_IMAGE);
		}
		else if(v == txt_conpep)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName(activity, GaleriaPersonajesPepsi.class.getName());
	   		activity.startActivity(intent);
		}
	}
	
	public void imagenesFacebook()
	{
		// An AsyncTask instance can be executed only once, so a new one is made whenever
		// onPostExecute or onCancelled has cleared the field.
		if (asyncTask == null)
		{
			asyncTask = new MyAsyncTask(activity);
		}
		
		// running turns true in onPreExecute, so a second tap during a download only logs.
		if (!asyncTask.isRunning())
		{
			asyncTask.execute();
		}
		else
		{
			System.out.println("ya esta corriendo");
		}
	}

	private class MyAsyncTask extends AsyncTask<Integer, Integer, String>
    {
		private Activity act;
		private boolean running;
		/**
		 * Spinner shown for the whole download; when the user cancels it, the task is cancelled
		 * too.
		 */
		private ProgressDialog dialog;
		private String id_producto;
		
		public MyAsyncTask(Activity activity)
		{
			act = activity;
			running = false;
			
			// dialogo de progreso comun
			dialog = new ProgressDialog(activity);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		
        @Override
        protected void onPreExecute()
        {
            System.out.println("Comenzado a ejecutar AsyncTask");
            // Set inside execute(), before the worker starts, so a second tap meanwhile does not
            // execute this task again.
            running = true;
            // Configuro el dialogo de progreso
            dialog.setOnCancelListener(new OnCancelListener()
            {
				@Override public void onCancel(DialogInterface dialogInterface)
				{
					System.out.println("Dialog: cancelado");
					if (dialog.isShowing())
					{
						dialog.dismiss();
					}
					// cancel(true) interrupts the worker; onCancelled later clears running and
					// asyncTask, so the next tap builds a new task.
					cancel(true);
				}
            });
            dialog.setMessage("Descargando Imagen"); // comun
            dialog.show();
        }

        /**
         * Ejecuto el WS 
         * 
         */
        @Override
        protected String doInBackground(Integer... args)
        {
        	String url = G.base + "fotosUsuario.php";
			// The token is concatenated unencoded into a form-style body together with
			// tipo=android.
			String params = "access_token=" + G.facebookConnector.getFacebook().getAccessToken() + "&tipo=android";
			
			String response = G.ConexionWS(url, params);
			
			// The response is split on "|" into entries and each entry on "*"; the fourth field
			// goes to G.fotos_perfil_facebook, or "" when an entry has fewer than four. E.g.
			// "a*b*c*d|e*f" gives entries ["a*b*c*d", "e*f"] and profile fields ["d", ""]. The
			// split runs before the ERROR check, so both arrays are filled even from an error
			// reply.
			G.fotos_facebook = response.split("\\|");
			
			// Creo el vector de las fotos de perfil
			int num = G.fotos_facebook.length;
			
			G.fotos_perfil_facebook = new String[num];
			
			String[] temp;
			for(int i = 0; i < num; i++)
			{
				temp = G.fotos_facebook[i].split("\\*");
				G.fotos_perfil_facebook[i] = temp.length > 3 ? temp[3] : "";
			}
		    
		    // The toast is posted to the UI thread, and the result becomes "", which onPostExecute
		    // still receives.
		    if (response.startsWith("ERROR"))
		    {
		    	// A toast needs the UI thread.
		    	activity.runOnUiThread(new Runnable()
		    	{
		    		public void run()
		    		{
		    			Toast.makeText(activity.getApplicationContext(),"Error de conexi\u00ef\u00bf\u00bdn",Toast.LENGTH_LONG).show();
		    		}
		    	});
		    	response = "";
		    }
            else if (!running)
            {
            }
		    return response;
        }
        
        @Override
        protected void onProgressUpdate(Integer... values)
        {
            super.onProgressUpdate(values);       
        }
        
        @Override
        protected void onCancelled()
        {
        	super.onCancelled();
        	
        	running = false;
        	
        	if (dialog.isShowing())
        	{
        		dialog.dismiss();
        	}
        	
            System.out.println("CANCELADO");
            asyncTask = null;
        }

        @Override
        protected void onPostExecute(String result)
        {
           // Runs on the UI thread after a normal finish, whatever the result, including "" after
           // an error; the G arrays from doInBackground are already set when GaleriaFacebook
           // starts.
           System.out.println("terminado: " + result);
           
           if (dialog.isShowing())
           {
               dialog.dismiss();
           }
           
           // Cargo el layout de las imagenes de facebook
           Intent intent = new Intent(Intent.ACTION_VIEW);
		   intent.setClassName(activity, GaleriaFacebook.class.getName());
		   activity.startActivity(intent);
           
           // Clearing the field lets imagenesFacebook build a new task next time; running is not
           // reset here because this instance is never executed again.
           asyncTask = null;
        }
        
        /**
         * True from onPreExecute until onCancelled.
         */
        public boolean isRunning()
        {
        	return running;
        }
    }
	
	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{ 
		// Both handled branches build G.foto_a_subir the same way and differ only in the bitmap's
		// source: the camera's "data" extra, or a file decoded with a target size of 500.
		super.onActivityResult(requestCode, resultCode, data);
	    if(requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK)
	    { 
	        Bitmap bmp = (Bitmap) data.getExtras().get("data"); 
	        
			Uri imageUri = data.getData();
	        String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
	        // A camera that returns only the thumbnail gives no URI to ask.
	        Cursor cur = imageUri == null ? null : managedQuery(imageUri, orientationColumn, null, null, null);

	        // Stays 0, no turn, when there is no row.
	        int orientation = 0;
	        if (cur != null && cur.moveToFirst())
	        { 
	        	// The orientation is in degrees; it drives the rotation and decides whether width
	        	// and height swap.
	        	orientation = cur.getInt(cur.getColumnIndex(orientationColumn[0])); 
	        } 

	        Matrix matrix = new Matrix();
	        matrix.postRotate(orientation);

			int bmp_wdt = 0;
			int bmp_hgt = 0;

			int bmp_w = bmp.getWidth();
			int bmp_h = bmp.getHeight();
			
	        // For 90 and 270 the sides swap, so landscape and the target size are judged on the
	        // image as it will look after rotation; e.g. a raw 640x480 bitmap at 90 is treated as
	        // 480 wide and 640 high.
	        if (orientation == 0 || orientation == 180) 
	        {
	        	bmp_wdt = bmp.getWidth();
	        	bmp_hgt = bmp.getHeight();
	        }
	        else if (orientation == 90 || orientation == 270)
	        {
	        	bmp_wdt = bmp.getHeight();
	        	bmp_hgt = bmp.getWidth();
	        }
	        
	        boolean landscape = false;
	        // A square image counts as landscape.
	        if(bmp_wdt >= bmp_hgt)
	        {
	        	landscape = true;
	        }

	        // The long side is fixed at 492 pixels and the other side follows the aspect ratio.
	        int dstWidth = 492;
	        int dstHeight = 0;

	        // Landscape
			if(landscape)
			{
				// The product and quotient use int arithmetic, so Math.round receives an already
				// truncated value: 640x480 gives 492*480/640 = 369.
				dstHeight = Math.round(dstWidth * bmp_hgt / bmp_wdt);
			}
			// Portrait
			else
			{
				dstHeight = dstWidth;
				// Portrait: height 492 and width scaled, so the 480x640 case gives 369x492.
				dstWidth = Math.round(dstHeight * bmp_wdt / bmp_hgt);
			}

			// Rotates the whole bitmap, so at 90 or 270 the result has swapped sides, then scales
			// it to the target worked out from those swapped sides.
			G.foto_a_subir = Bitmap.createBitmap(bmp, 0, 0, bmp_w, bmp_h, matrix, true);
    		G.foto_a_subir = Bitmap.createScaledBitmap(G.foto_a_subir, dstWidth, dstHeight, true);
    		
    		Intent intent = new Intent(Intent.ACTION_VIEW);
        	intent.setClassName(activity, ComponeMeme.class.getName());
        	activity.startActivity(intent);
	    }
	    else if (requestCode == GALERIA_IMAGE && resultCode == Activity.RESULT_OK)
	    {
	    	// The picked URI is both queried for orientation and turned into a file path by
	    	// getRealPathFromURI.
	    	currImageURI = data.getData();
	        
			Uri imageUri = data.getData();
	        String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
	        Cursor cur = managedQuery(imageUri, orientationColumn, null, null, null);

	        int orientation = 0;
	        if (cur != null && cur.moveToFirst())
	        { 
	        	orientation = cur.getInt(cur.getColumnIndex(orientationColumn[0])); 
	        } 

	        Matrix matrix = new Matrix();
	        matrix.postRotate(orientation);

	        // decodeFile returns null on IOException; the method then returns without setting
	        // G.foto_a_subir or opening ComponeMeme.
	        Bitmap bmp = decodeFile(getRealPathFromURI(currImageURI), 500);
	        // la imagen no se pudo abrir o decodificar
	        if (bmp == null)
	        {
	        	return;
	        }
			int bmp_wdt = 0;
			int bmp_hgt = 0;

			int bmp_w = bmp.getWidth();
			int bmp_h = bmp.getHeight();
			
	        if (orientation == 0 || orientation == 180) 
	        {
	        	bmp_wdt = bmp.getWidth();
	        	bmp_hgt = bmp.getHeight();
	        }
	        else if (orientation == 90 || orientation == 270)
	        {
	        	bmp_wdt = bmp.getHeight();
	        	bmp_hgt = bmp.getWidth();
	        }
	        
	        boolean landscape = false;
	        if(bmp_wdt >= bmp_hgt)
	        {
	        	landscape = true;
	        }

	        int dstWidth = 492;
	        int dstHeight = 0;

	        // Landscape
			if(landscape)
			{
				dstHeight = Math.round(dstWidth * bmp_hgt / bmp_wdt);
			}
			// Portrait
			else
			{
				dstHeight = dstWidth;
				dstWidth = Math.round(dstHeight * bmp_wdt / bmp_hgt);
			}

			G.foto_a_subir = Bitmap.createBitmap(bmp, 0, 0, bmp_w, bmp_h, matrix, true);
    		G.foto_a_subir = Bitmap.createScaledBitmap(G.foto_a_subir, dstWidth, dstHeight, true);
    		
    		Intent intent = new Intent(Intent.ACTION_VIEW);
        	intent.setClassName(activity, ComponeMeme.class.getName());
        	activity.startActivity(intent);
	    }
	    else
	    {
	    	System.out.println("ORIGEN DE FOTO DESCONOCIDO");
	    }
	}

	/**
	 * Decodes in two passes: first the bounds only, then the pixels at a power-of-two
	 * inSampleSize.
	 */
	private Bitmap decodeFile(String filePath, int req_size)
	{
		Bitmap b = null;
		try
		{
			File f = new File(filePath);

			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			FileInputStream in = new FileInputStream(f);
			BitmapFactory.decodeStream(in, null, o);
			in.close();

			// Halve the sample size while both sides stay at or above req_size
			int width_tmp = o.outWidth;
			int height_tmp = o.outHeight;
			int scale = 1;
			// E.g. 2000x1500 with req_size 500: one halving to 1000x750 (scale 2), then 750/2 =
			// 375 is under 500 and the loop stops, so the file decodes at about 1000x750.
			while (width_tmp / 2 >= req_size && height_tmp / 2 >= req_size)
			{
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			in = new FileInputStream(f);
			b = BitmapFactory.decodeStream(in, null, o2);
			in.close();
		}
		catch (IOException e)
		{}

		// b stays null if either stream failed to open or read.
		return b;
	}
	
	/**
	 * Compresses bmp as JPEG at quality 80 into f; returns true when the output stream was opened
	 * and then closed without an exception, false when opening or closing failed.
	 */
	private boolean writeFile(Bitmap bmp, File f)
	{
        //write the bytes in file
        FileOutputStream fos = null;
        boolean written = false;
		try
		{
			fos = new FileOutputStream(f);
	        bmp.compress(CompressFormat.JPEG, 80, fos);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (fos != null)
				{
					fos.close();
					written = true;
				}
			}
			catch (Exception ee)
			{
				ee.printStackTrace();
			}
		}
		return written;
	}

	/**
	 * Resolves a content URI to a file path through MediaStore's DATA column, read from the
	 * managed cursor.
	 */
	private String getRealPathFromURI(Uri contentUri)
	{
		String[] proj = {MediaStore.Images.Media.DATA};
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// The cursor is moved onto its first row before the path is read from it.
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
}
