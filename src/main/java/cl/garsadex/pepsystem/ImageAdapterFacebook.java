/*
 * Feeds a Gallery with one ImageView per path in imagenes, each loaded through ImageManager, with
 * the theme's galleryItemBackground. Unlike the album adapter, it sets no size on its views.
 */
package cl.garsadex.pepsystem;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cl.garsadex.pepsystem.util.ImageManager;

public class ImageAdapterFacebook extends BaseAdapter {
	int mGalleryItemBackground;
	private Context mContext;
	private String[] imagenes;


	public ImageAdapterFacebook(Context c,String[] imagenes,int [][] dimensiones) {
		mContext = c;

		this.imagenes = imagenes;

		TypedArray attr = mContext.obtainStyledAttributes(R.styleable.Galeria);
		// Resolves to 0 if the theme lacks the attribute; recycle frees the TypedArray.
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

		// A new view is made on every call, and convertView is ignored.
		ImageView imageView = new ImageView(mContext);

		// For a null entry the returned view has no image or tag.
		if(imagenes[position]==null){
			System.out.println("nula la "+position);
		}else{

			imageView.setTag(imagenes[position]);
			// Requires the Context to be an Activity because of the cast.
			ImageManager.getInstance(mContext).displayImage(imagenes[position], (Activity)mContext, imageView);

			// No layout params are set, so the Gallery applies its defaults.
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setBackgroundResource(mGalleryItemBackground);
		}



		return imageView;
	}

}
