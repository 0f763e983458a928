/*
 * Shows one bitmap while the view is being pressed and another otherwise, swapping them as touch
 * events arrive.
 */
package cl.garsadex.pepsystem.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MyImageView extends ImageView {
	Bitmap bmp_normal;
	Bitmap bmp_hover;

	public MyImageView(Context context, Bitmap btm_n, Bitmap btm_h) {
		super(context);
		bmp_normal = btm_n;
		bmp_hover = btm_h;
		setImageBitmap(bmp_normal);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

		if (event.getAction() == MotionEvent.ACTION_DOWN)
			setImageBitmap(bmp_hover);
		else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			setImageBitmap(bmp_normal);
		}
		// Returning true claims the whole gesture, so the up or cancel event that restores the
		// normal bitmap reaches this view; move events leave the image unchanged.
		return true;
	}
}
