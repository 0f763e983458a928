/*
 * Shows Facebook profile photos, given as URLs in G.fotos_perfil_facebook, in a Gallery. Tapping
 * one downloads it, scales it so its longer side is 492 px, stores it in G.foto_a_subir and opens
 * ComponeMeme. A download or decode failure leaves the screen in place.
 */
package cl.garsadex.pepsystem;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GaleriaFacebook extends Activity
{
	private Activity thisActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.galeriafacebook);
		thisActivity=this;
		
		String[] fotos=G.fotos_perfil_facebook;
    	
    	Gallery gallery = (Gallery) findViewById(R.id.gallery_albums);
    	gallery.setAdapter(new ImageAdapterFacebook(this,fotos,null));

    	gallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
    	{
    		public void onItemClick(AdapterView parent, View v, int position, long id)
    		{
    			String seleccion=fotos[position];
    			Toast.makeText(GaleriaFacebook.this, seleccion, Toast.LENGTH_SHORT).show();
    			
    			// Null when the connection fails or the bytes are not a decodable image. In that
    			// case the tap does nothing more.
    			G.foto_a_subir=getBitmapFromURL(seleccion);
    			// la imagen no se pudo descargar o decodificar
    			if(G.foto_a_subir==null)
    			{
    				return;
    			}
    			
    			int bmp_w=G.foto_a_subir.getWidth();
    			int bmp_h=G.foto_a_subir.getHeight();
    			
    			boolean is_horizontal=true;
    			
    			// Square images count as horizontal, so 600x600 becomes 492x492.
    			if(bmp_w>=bmp_h)
    			{
    				is_horizontal=true;
    			}
    			else
    			{
    				is_horizontal=false;
    			}
    			
    			//Escalar para que el lado mayor mida 492 px, manteniendo la proporción
    			int w_target=492;
    			int h_target=0;
    			
    			if(!is_horizontal)
    			{
    				h_target=492;
    				// Example: 600x800 gives h=492 and w=600*492/800=369. Integer division
    				// truncates.
    				w_target=bmp_w*h_target/bmp_h;
    			}
    			else
    			{
    				w_target=492;
    				// Example: 800x600 gives w=492 and h=600*492/800=369.
    				h_target=bmp_h*w_target/bmp_w;
    			}
    			
    			G.foto_a_subir=Bitmap.createScaledBitmap(G.foto_a_subir, w_target, h_target, true);    			
    			
    			// Clears the URL list once a photo has been picked.
    			G.fotos_perfil_facebook=null;
    			
    			Intent i = new Intent(Intent.ACTION_VIEW);
                i.setClassName(thisActivity, ComponeMeme.class.getName());
                thisActivity.startActivity(i);
    		}
    	});
    	
    	new Botonera(thisActivity);
	}
	
	/**
	 * Returns the decoded bitmap, or null on an IOException or when BitmapFactory cannot decode
	 * the stream. The connection is closed in every case.
	 */
	public static Bitmap getBitmapFromURL(String src)
	{
		Bitmap myBitmap;
		HttpURLConnection connection = null;
		
	    try {
	        URL url = new URL(src);
	        connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        myBitmap = BitmapFactory.decodeStream(input);
	        input.close();
	    } catch (IOException e) {
	    	myBitmap=null;
	    	e.printStackTrace();
	    } finally {
	    	if (connection != null) connection.disconnect();
	    }
	    
	    return myBitmap;
	}
	
}
