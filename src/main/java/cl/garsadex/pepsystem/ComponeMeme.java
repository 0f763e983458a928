/*
 * Lets the user erase parts of a photo by dragging a finger over it, before the meme moves on to
 * its background step. restaurar makes a mutable copy of G.foto_a_subir and wraps it in the Canvas
 * that onTouch draws into with goma, so the source bitmap is never changed and can always be
 * copied again. The brush buttons change only goma's stroke width and their own images. onClick
 * hands the edited bitmap to G.foto_editada and sets G.direccion before starting the next or
 * previous screen. goma must exist before elegirPincel runs, and foto before restaurar.
 */
package cl.garsadex.pepsystem;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Step screen where the user erases the background of G.foto_a_subir with a finger, using one of
 * five brush sizes. Next passes the edited copy to FondoMeme in G.foto_editada; back opens
 * CrearMeme.
 */
public class ComponeMeme extends Activity implements View.OnClickListener, View.OnTouchListener {
	private Activity activity;
	private ImageView btn_atras_cm, btn_sig_cm, btn_borrar, foto;
	private ImageView[] pinceles = new ImageView[5];
	/**
	 * idPinceles, imgOff, imgOn and anchos run parallel to pinceles: index i of each describes the
	 * same brush, so all four must keep its length of five.
	 */
	private int[] idPinceles = {R.id.img_4, R.id.img_8, R.id.img_12, R.id.img_16, R.id.img_20};
	private int[] imgOff = {R.drawable.i4, R.drawable.i8, R.drawable.i12, R.drawable.i16, R.drawable.i20};
	private int[] imgOn = {R.drawable.i4on, R.drawable.i8on, R.drawable.i12on, R.drawable.i16on, R.drawable.i20on};
	private int[] anchos = {4, 8, 12, 16, 20};

	private Bitmap editada;
	private Canvas canvas;
	private Paint goma;
	private float xAnt, yAnt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.crearmeme);

		// Borra pintando transparente, con trazo redondo
		goma = new Paint();
		goma.setAntiAlias(true);
		goma.setStyle(Paint.Style.STROKE);
		goma.setStrokeCap(Paint.Cap.ROUND);
		goma.setStrokeJoin(Paint.Join.ROUND);
		goma.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		foto = new ImageView(this);
		((RelativeLayout) findViewById(R.id.rl_bmp_container)).addView(foto);
		foto.setOnTouchListener(this);
		restaurar();

		for (int i = 0; i < pinceles.length; i++) {
			pinceles[i] = (ImageView) findViewById(idPinceles[i]);
			pinceles[i].setOnClickListener(this);
		}
		// Starts on the last and widest brush, width 20.
		elegirPincel(pinceles.length - 1);

		btn_borrar = (ImageView) findViewById(R.id.btn_borrar);
		btn_borrar.setOnClickListener(this);
		btn_atras_cm = (ImageView) findViewById(R.id.btn_atras_cm);
		btn_atras_cm.setOnClickListener(this);
		btn_sig_cm = (ImageView) findViewById(R.id.btn_sig_cm);
		btn_sig_cm.setOnClickListener(this);

		new Botonera(activity);
	}

	// Vuelve a la foto sin editar
	private void restaurar() {
		// The copy must be mutable for the Canvas to draw on it, and it needs an alpha channel so
		// cleared pixels show as transparent.
		editada = G.foto_a_subir.copy(Bitmap.Config.ARGB_8888, true);
		canvas = new Canvas(editada);
		foto.setImageBitmap(editada);
	}

	private void elegirPincel(int elegido) {
		for (int i = 0; i < pinceles.length; i++) {
			pinceles[i].setImageResource(i == elegido ? imgOn[i] : imgOff[i]);
		}
		goma.setStrokeWidth(anchos[elegido]);
	}

	public void onClick(View v) {
		if (v == btn_sig_cm) {
			// The same bitmap object is handed on, not a copy, so it stays shared with this screen
			// until restaurar replaces editada.
			G.foto_editada = editada;
			G.direccion = "fwd";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setClassName(activity, FondoMeme.class.getName());
			activity.startActivity(i);
		} else if (v == btn_atras_cm) {
			G.direccion = "bwd";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setClassName(activity, CrearMeme.class.getName());
			activity.startActivity(i);
		} else if (v == btn_borrar) {
			restaurar();
		} else {
			for (int i = 0; i < pinceles.length; i++) {
				if (v == pinceles[i]) {
					elegirPincel(i);
				}
			}
		}
	}

	public boolean onTouch(View v, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// A down event draws one round dot of the brush width, so a touch with no move still
		// erases. A move draws the segment from the previous position. Any other action draws
		// nothing but still updates the position.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			canvas.drawPoint(x, y, goma);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			canvas.drawLine(xAnt, yAnt, x, y, goma);
		}
		xAnt = x;
		yAnt = y;
		v.invalidate();
		// Returning true claims the gesture, so the move events that follow keep arriving here.
		return true;
	}
}
