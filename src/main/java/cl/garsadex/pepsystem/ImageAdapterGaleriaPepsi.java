/*
 * Backs the gallery in GaleriaPepsi, turning each path in the list into an ImageView loaded
 * through ImageManager. Every view gets the same square box, half of G.screenG on each side, with
 * the theme's gallery item background.
 */
package cl.garsadex.pepsystem;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cl.garsadex.pepsystem.util.ImageManager;

import java.util.ArrayList;

public class ImageAdapterGaleriaPepsi extends BaseAdapter {
	int mGalleryItemBackground;
	private Context mContext;
	private ArrayList imagenes;


	public ImageAdapterGaleriaPepsi(Context c,ArrayList imagenes) {
		mContext = c;

		// The caller's list itself is stored, not a copy, so getCount reads its current size.
		this.imagenes = imagenes;

		TypedArray attr = mContext.obtainStyledAttributes(R.styleable.Galeria);
		mGalleryItemBackground = attr.getResourceId(R.styleable.Galeria_android_galleryItemBackground, 0);
		attr.recycle();	
		

		
	}

	public int getCount() {
		return imagenes.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// A new view is built on every call, and convertView is ignored.
		ImageView imageView = new ImageView(mContext);
		
		
		// A null element returns an empty view without size or tag.
		if(imagenes.get(position)==null){
			System.out.println("nula la "+position);
		}else{
			imageView.setTag(imagenes.get(position));
			// Elements must be Strings, and the Context must be an Activity, or these casts throw.
			ImageManager.getInstance(mContext).displayImage((String)imagenes.get(position), (Activity)mContext, imageView);

			// Example: with G.screenG 720, each view gets a 360x360 box.
			int w=G.screenG/2;
			int h=G.screenG/2;
			
			imageView.setLayoutParams(new Gallery.LayoutParams(w, h));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setBackgroundResource(mGalleryItemBackground);
		}



		return imageView;
	}

}
