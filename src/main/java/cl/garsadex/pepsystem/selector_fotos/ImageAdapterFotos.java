/*
 * Supplies one ImageView per thumbnail URL for the gallery built by GaleriaFotos. Each view's
 * image loads through ImageManager, and its box is capped at half of G.screenG on each side.
 */
package cl.garsadex.pepsystem.selector_fotos;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cl.garsadex.pepsystem.G;
import cl.garsadex.pepsystem.R;
import cl.garsadex.pepsystem.util.ImageManager;

public class ImageAdapterFotos extends BaseAdapter {
    int mGalleryItemBackground;
    private Context mContext;
    private String[] imagenes;
    int[][] dimensiones;
   
    
    public ImageAdapterFotos(Context c, String[] imagenes_tmp, int[][] dimensiones, String aid) {
        mContext = c;
		imagenes = imagenes_tmp;
        this.dimensiones = dimensiones;
        
        // Reads the gallery item background from the Galeria styleable, then recycles the
        // TypedArray.
        TypedArray attr = mContext.obtainStyledAttributes(R.styleable.Galeria);
        mGalleryItemBackground = attr.getResourceId(R.styleable.Galeria_android_galleryItemBackground, 0);
        attr.recycle();
    }

	public int getCount() {
        // dimensiones must be at least as long as imagenes, since getView indexes both by the same
        // position.
        return (imagenes.length);
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView img = new ImageView(mContext);
         
        // A null URL yields a bare ImageView with no image, size or background.
        if(imagenes[position] == null)        
        	System.out.println("nula la " + position);
        else{      
        	img.setTag(imagenes[position]);
        	// The context is cast to Activity, so the adapter must be built with an Activity.
        	ImageManager.getInstance(mContext).displayImage(imagenes[position],(Activity) mContext, img); 	
        	     
        	// tamaño máximo: la mitad de la pantalla
        	int tmp = G.screenG / 2;
        
        	int ancho = tmp;
        	int alto = tmp;
        	
        	// Each side is capped on its own: with screenG 800 the cap is 400, so a 600x300
        	// thumbnail gets a 400x300 box and FIT_CENTER keeps the image proportional inside it.
        	if(dimensiones[position][0] < tmp)
        		ancho = dimensiones[position][0];
        	
        	if(dimensiones[position][1] < tmp)
        		alto = dimensiones[position][1];
        	
        	Gallery.LayoutParams lp = new Gallery.LayoutParams(ancho, alto);
        	img.setLayoutParams(lp);
        
        	img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        	img.setBackgroundResource(mGalleryItemBackground);
        }
        
        return img;
      
    }
    
  
}
