/*
 * Shows a full-screen gallery of character images loaded by URL; tapping one downloads that image,
 * scales it so its longer side is 492 pixels, stores it in G.foto_a_subir, clears
 * G.fotos_perfil_facebook and opens ComponeMeme. onCreate fills G.personajes_pepsi before building
 * the adapter, and the click handler reads the same array by position, so adapter positions and
 * array indexes must stay aligned.
 */
package cl.garsadex.pepsystem.personajes_pepsi;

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
import android.widget.TextView;

import cl.garsadex.pepsystem.Botonera;
import cl.garsadex.pepsystem.ComponeMeme;
import cl.garsadex.pepsystem.G;
import cl.garsadex.pepsystem.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Clase que presenta una galeria con los personajes Pepsi disponibles.
 */
public class GaleriaPersonajesPepsi extends Activity {
	private TextView txt_tit;
	private TextView txt_subtit;
	
	/**
	 * Kept so the anonymous click listener can use the activity as the Intent's package context,
	 * and so it can be handed to Botonera.
	 */
	private Activity thisActivity;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // requestWindowFeature has to run before setContentView, otherwise Android throws an
        // exception when the feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
        setContentView(R.layout.personajes_pepsi);
        
        thisActivity = this;
        
        txt_tit = (TextView) findViewById(R.id.txt_tit_gp);
        txt_subtit = (TextView) findViewById(R.id.txt_subtit_gp);
    
    	// The array is rebuilt with 13 entries on every onCreate; both the adapter's count and the
    	// click handler's index come from it, so a new image only needs a new slot here.
    	G.personajes_pepsi = new String[13];
    	G.personajes_pepsi[0] = "http://media.example/mobile/personajes/amiga1.png";
    	G.personajes_pepsi[1] = "http://media.example/mobile/personajes/amiga2.png";
    	G.personajes_pepsi[2] = "http://media.example/mobile/personajes/amiga3.png";
    	G.personajes_pepsi[3] = "http://media.example/mobile/personajes/amiga4.png";
    	G.personajes_pepsi[4] = "http://media.example/mobile/personajes/amigo1.png";
    	G.personajes_pepsi[5] = "http://media.example/mobile/personajes/amigo2.png";
    	G.personajes_pepsi[6] = "http://media.example/mobile/personajes/amigo3.png";
    	G.personajes_pepsi[7] = "http://media.example/mobile/personajes/chico1.png";
    	G.personajes_pepsi[8] = "http://media.example/mobile/personajes/chico2.png";
    	G.personajes_pepsi[9] = "http://media.example/mobile/personajes/mama1.png";
    	G.personajes_pepsi[10] = "http://media.example/mobile/personajes/mama2.png";
    	G.personajes_pepsi[11] = "http://media.example/mobile/personajes/papa1.png";
    	G.personajes_pepsi[12] = "http://media.example/mobile/personajes/papa2.png";
    	
    	
        Gallery gallery = (Gallery) findViewById(R.id.gallery_albums);
        // null is passed for the dimensions argument, which the adapter's constructor never reads.
        gallery.setAdapter(new ImageAdapterPersonajesPepsi(this, G.personajes_pepsi, null));
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			 	    // position can index the array directly because the adapter's getItem and
			 	    // getItemId return the position itself.
			 	    String seleccion = G.personajes_pepsi[position];
		    	    // The download runs synchronously inside the click callback and yields null
		    	    // when the URL cannot be opened or the data is not a decodable image.
		    	    G.foto_a_subir = getBitmapFromURL(seleccion);
		    	    // la imagen no se pudo descargar o decodificar
		    	    if (G.foto_a_subir == null) {
		    	    	return;
		    	    }
		    	 	
		    	 	int bmp_w = G.foto_a_subir.getWidth();
					int bmp_h = G.foto_a_subir.getHeight();
					
					boolean landscape = false;
					
					// A square image takes the landscape branch, so it ends up 492 by 492.
					if(bmp_w >= bmp_h) {
						landscape = true;
					}
					
					int dstH = 0;
					int dstW = 0;
					
					// The longer side is fixed at 492 and the other side keeps the aspect ratio
					// with integer division, e.g. 800x600 gives 492x369 and 300x600 gives 246x492.
					if(landscape) {
						dstW = 492;
						dstH = (bmp_h*dstW)/bmp_w;
						
					} else {
						dstH = 492;
						dstW = (bmp_w*dstH)/bmp_h;
					}
					
					G.foto_a_subir = Bitmap.createScaledBitmap(G.foto_a_subir, dstW, dstH, true);
					G.fotos_perfil_facebook = null;
					
		    	    
		    	    Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setClassName(thisActivity, ComponeMeme.class.getName());
					startActivity(intent);
				}
			});
        
        new Botonera(thisActivity);
    }

    /**
     * Obtiene un bitmap a partir de una URL (http).
     * @param src URL desde donde se obtendrá el Bitmap.
     * @return Bitmap construido a partir de la imagen hallada en la URL especificada o null si ésta no es válida o accesible.
     */
    public static Bitmap getBitmapFromURL(String src) {
    	// Stays null on any IOException, including the MalformedURLException from a bad URL
    	// string, and also when BitmapFactory.decodeStream cannot decode the data.
    	Bitmap bit = null;
    	HttpURLConnection connection = null;
        try {
            URL url = new URL(src);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bit = BitmapFactory.decodeStream(input);
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The connection is disconnected whether reading succeeded or not; the null check
            // covers a failure before openConnection returns.
            if (connection != null) connection.disconnect();
        }
        return bit;
    }    
}
