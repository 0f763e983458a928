/*
 * Feeds a Gallery with one ImageView per entry in imagenes, loading each path through
 * ImageManager. Each view's box comes from the matching row of dimensiones, with each side capped
 * at half of G.screenG. Its background comes from the theme's galleryItemBackground.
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

public class ImageAdapterAlbums extends BaseAdapter {
	int mGalleryItemBackground;
	private Context mContext;
	private String[] imagenes;
	/**
	 * Row i gives the width at [0] and the height at [1] for imagenes[i]; there must be at least
	 * as many rows as images.
	 */
	private int[][] dimensiones;


	public ImageAdapterAlbums(Context c,String[] imagenes,int [][] dimensiones) {
		mContext = c;

		this.imagenes = imagenes;
		this.dimensiones= dimensiones;

		TypedArray attr = mContext.obtainStyledAttributes(R.styleable.Galeria);
		// Resolves to 0 when the attribute is absent; recycle returns the TypedArray for reuse.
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

		// A new view is built on every call, and convertView is ignored.
		ImageView imageView = new ImageView(mContext);

		// A null entry yields a bare ImageView with no image, tag or size.
		if(imagenes[position]==null){
			System.out.println("nula la "+position);
		}else{
			imageView.setTag(imagenes[position]);
			// The cast requires that the adapter's Context is an Activity.
			ImageManager.getInstance(mContext).displayImage(imagenes[position], (Activity)mContext, imageView);
			
			int w,h;
			
			// Example: with G.screenG 800 the cap is 400, so a 600x300 image gets a 400x300 box;
			// each side is capped on its own, and FIT_CENTER keeps the image's proportions inside
			// the box.
			int max = G.screenG/2;
			
			w=(dimensiones[position][0] < max)? dimensiones[position][0]:max;
			h=(dimensiones[position][1] < max)? dimensiones[position][1]:max;
			
			imageView.setLayoutParams(new Gallery.LayoutParams(w, h));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setBackgroundResource(mGalleryItemBackground);
		}



		return imageView;
	}

}
