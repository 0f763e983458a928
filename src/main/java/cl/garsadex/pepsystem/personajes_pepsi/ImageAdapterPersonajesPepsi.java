/*
 * Supplies a Gallery with one ImageView per URL in the given array, handing the actual loading to
 * ImageManager with the URL stored as the view's tag. The item background is read once from the
 * Galeria styleable in the constructor, and positions serve as both items and ids.
 */
package cl.garsadex.pepsystem.personajes_pepsi;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cl.garsadex.pepsystem.R;
import cl.garsadex.pepsystem.util.ImageManager;

public class ImageAdapterPersonajesPepsi extends BaseAdapter {
	int mGalleryItemBackground;
    private Context mContext;
    private String[] imagenes;
    
    public ImageAdapterPersonajesPepsi(Context c, String[] imagenes, int[][] dimensiones) {     
    	mContext = c;
        this.imagenes = imagenes;
       

    	TypedArray attr = mContext.obtainStyledAttributes(R.styleable.Galeria);
    	// Falls back to 0 when the theme defines no galleryItemBackground.
    	mGalleryItemBackground = attr.getResourceId(R.styleable.Galeria_android_galleryItemBackground, 0);
        attr.recycle();
    }
    
    
    
    public int getCount() {
        return imagenes.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

        
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new ImageView is created on every call; convertView is never reused.
        ImageView i = new ImageView(mContext);

        // A null entry still returns an empty ImageView, so the view count keeps matching the
        // array length.
        if(imagenes[position] == null)System.out.println("nula la "+position);
        	else{
        
	        i.setTag(imagenes[position]);
	        // mContext must be an Activity here, or the cast throws ClassCastException.
	        ImageManager.getInstance(mContext).displayImage(imagenes[position], (Activity) mContext, i);
	        
	        i.setScaleType(ImageView.ScaleType.FIT_CENTER);
	        i.setBackgroundResource(mGalleryItemBackground);
    }
	    return i;
    
    }
    
}
