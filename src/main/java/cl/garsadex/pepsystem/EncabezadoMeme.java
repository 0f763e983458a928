/*
 * Header step of the meme editor: it shows the background bitmap from the previous step under a
 * header picture that the user cycles through with two arrow buttons. The picture comes from four
 * drawables shown in an ImageSwitcher that fades between them. The next button captures the whole
 * container, background and header together, into G.foto_encabezado and opens TextoMeme. The back
 * button opens FondoMeme. Both set G.direccion to "fwd" or "bwd" first.
 */
package cl.garsadex.pepsystem;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

public class EncabezadoMeme extends Activity implements View.OnClickListener, ViewSwitcher.ViewFactory{
	private Activity activity;
	private ImageView btn_hdr_p1, btn_hdr_p2, btn_atras_em, btn_sig_em;

	private ImageSwitcher mSwitcher;
    /**
     * Four header drawables. The wrap limits 3 in onClick are the last index of this array, so
     * they must change with it.
     */
    private Integer[] mImageIds = {R.drawable.b1,R.drawable.b2,R.drawable.b3,R.drawable.b4};
    private int position;
    
    private RelativeLayout rl_bmp_contem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.encabezadomeme);

        //Imagenes con scroll
		mSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
		// The factory has to be set before the first setImageResource, because the switcher builds
		// its child views through makeView.
		mSwitcher.setFactory(this);
		mSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        
        position = 0;
        mSwitcher.setImageResource(mImageIds[position]);

        ImageView bmpem = (ImageView) findViewById(R.id.bmpem);
        // G.foto_fondo is written by FondoMeme's next button just before it opens this screen, so
        // it is expected to be set here.
        bmpem.setImageBitmap(Bitmap.createBitmap(G.foto_fondo));

        rl_bmp_contem = (RelativeLayout) findViewById(R.id.rl_bmp_contem);
        // Caching must be on before the next button calls getDrawingCache, which renders the
        // container with both images as one bitmap.
        rl_bmp_contem.setDrawingCacheEnabled(true);
        
        btn_hdr_p1 = (ImageView) findViewById(R.id.btn_hdr_p1);
        btn_hdr_p1.setOnClickListener(this);
        
        btn_hdr_p2 = (ImageView) findViewById(R.id.btn_hdr_p2);
        btn_hdr_p2.setOnClickListener(this);
        
		btn_atras_em = (ImageView) findViewById(R.id.btn_atras_em);
		btn_atras_em.setOnClickListener(this);
		btn_sig_em = (ImageView) findViewById(R.id.btn_sig_em);
		btn_sig_em.setOnClickListener(this);
		
		new Botonera(activity);
		
	}

	public void onClick(View v) {
        if (v == btn_sig_em) {
        	// Captures what the user sees (background plus the chosen header) for the text step
        	// that follows.
        	G.foto_encabezado = Bitmap.createBitmap(rl_bmp_contem.getDrawingCache());
        	G.direccion = "fwd";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setClassName(activity, TextoMeme.class.getName());
			activity.startActivity(i);
        }
		else if (v == btn_atras_em) {
			G.direccion = "bwd";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setClassName(activity, FondoMeme.class.getName());
			activity.startActivity(i);
		}
		//Imagen anterior y siguiente
		else if (v == btn_hdr_p1) {
			// Steps back with wrap-around: from 0 the decrement gives -1, so position becomes 3,
			// the last header.
			if (--position < 0) {
			   position = 3;
			}
			mSwitcher.setImageResource(mImageIds[position]);
		}
		else if (v == btn_hdr_p2) {
			// Steps forward with wrap-around: from 3 the increment gives 4, so position returns to
			// 0.
			if (++position > 3) {
			   position = 0;
			}
			mSwitcher.setImageResource(mImageIds[position]);
		}
    }

	//IMÁGENES CON SCROLL: Factory method
	@Override
	public View makeView() {
		// Called by the ImageSwitcher to build its child views. Each one fills the switcher and
		// fits the drawable inside without cropping.
		ImageView iView = new ImageView(this);
	    iView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    iView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
	    return iView;
	}

}
