/*
 * Background step of the meme editor: it shows the edited photo from G.foto_editada over a
 * background that the user cycles through among five drawables. The user can drag the photo. The
 * next button snapshots the container into G.foto_fondo and opens EncabezadoMeme. The back button
 * returns to ComponeMeme. Touch handling keeps a live matrix and a copy taken at finger-down, and
 * rebuilds the translation from that copy on each move. It then derives the translation, the size
 * and a centre point from the matrix and the angle state.
 */
package cl.garsadex.pepsystem;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

public class FondoMeme extends Activity implements View.OnClickListener, ViewSwitcher.ViewFactory{
	private Activity activity;
	private ImageView btn_pas1, btn_pas2, btn_atras_fm, btn_sig_fm, bmpfm;
	
	private RelativeLayout rl_bmp_contfm;
	
	//Arrastre de la imagen
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    private Matrix preMatrix = new Matrix();
    
    // We can be in one of these 3 states
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Only DRAG makes ACTION_MOVE change the matrix. DOWN enters it, and UP or POINTER_UP returns
     * to NONE.
     */
    private int mode = NONE;
    private float xr1=0.0f, yr1=0.0f, xr2=0.0f, yr2=0.0f, xs1=0.0f, ys1=0.0f, xs2=0.0f, ys2=0.0f;
    
    private PointF start = new PointF();
    private PointF mid = new PointF();

    /**
     * x and y are the matrix translation. w and h are the base size w0 and h0 times scale_acum.
     */
    private float x,y,w,h,w0,h0;
    /**
     * angulo is in degrees, and scale_acum starts at 1, so the sizes start unscaled.
     */
    private float angulo=0.0f;
    private float scale_acum=1.0f;
    private float wa=0.0f,ha=0.0f;
    private float[] valores = new float[9];
    
	private ImageSwitcher mSwitcher;
    /**
     * Five backgrounds. The wrap limits 4 in onClick are the last index of this array.
     */
    private Integer[] mImageIds = {R.drawable.fondosmemes,R.drawable.fondosmemes1,R.drawable.fondosmemes2,R.drawable.fondosmemes3,R.drawable.fondosmemes4};
    private int position;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.fondomeme);

		mSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
		mSwitcher.setFactory(this);
		mSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        
        
        position = 0;
        mSwitcher.setImageResource(mImageIds[position]);
        
        bmpfm = (ImageView) findViewById(R.id.bmpfm);
        bmpfm.setImageBitmap(Bitmap.createBitmap(G.foto_editada));
        
        
        rl_bmp_contfm = (RelativeLayout) findViewById(R.id.rl_bmp_contfm);
        rl_bmp_contfm.setDrawingCacheEnabled(true);
        
        btn_pas1 = (ImageView) findViewById(R.id.btn_pas1);
        btn_pas1.setOnClickListener(this);
        
        btn_pas2 = (ImageView) findViewById(R.id.btn_pas2);
        btn_pas2.setOnClickListener(this);
		
		btn_atras_fm = (ImageView) findViewById(R.id.btn_atras_fm);
		btn_atras_fm.setOnClickListener(this);
		btn_sig_fm = (ImageView) findViewById(R.id.btn_sig_fm);
		btn_sig_fm.setOnClickListener(this);
		
		new Botonera(activity);
	}

	public void onClick(View v) {
        if (v == btn_sig_fm) {
        	// The drawing cache was enabled in onCreate, so this captures the background and the
        	// photo at its dragged position as one bitmap for the header step.
        	G.foto_fondo = Bitmap.createBitmap(rl_bmp_contfm.getDrawingCache());
        	G.direccion = "fwd";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setClassName(activity, EncabezadoMeme.class.getName());
			activity.startActivity(i);
        }
		else if (v == btn_atras_fm) {
			G.direccion = "bwd";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setClassName(activity, ComponeMeme.class.getName());
			activity.startActivity(i);
		}
		//Imagen anterior y siguiente
		else if (v == btn_pas1) {
			if (--position < 0) {
			   position = 4;
			}
			mSwitcher.setImageResource(mImageIds[position]);
		}
		else if (v == btn_pas2) {
			if (++position > 4) {
			   position = 0;
			}
			mSwitcher.setImageResource(mImageIds[position]);
		}

    }
	
	//IMÁGENES CON SCROLL: Factory method
	@Override
	public View makeView() {
		ImageView iView = new ImageView(this);
	    iView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    iView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
	    return iView;
	}

    // Cuadrante (1 a 4) en que cae el ángulo en grados
    private int regionAngulo(float a)
    {
    	int n;
    	int ia=(int)a;
    	if(ia<0)
    	{
    		// Negative angles are mapped into 0..360: -30 gives 360-30 = 330. An exact multiple
    		// such as -360 gives 360, which the second %360 below folds to 0.
    		n=360-Math.abs(ia)%360;
    	}
    	else
    	{
    		n=ia%360;
    	}
    	// Integer division picks the quadrant: 0 to 89 gives 1, 135 gives 2, 330 (from -30) gives
    	// 4.
    	return (int)((Math.floor((n%360)/90)+1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Taken before the switch, so it holds the matrix as it was before this event.
    	preMatrix.set(matrix);

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Remembers the matrix and the touch point. Each move then translates from this fixed
            // state rather than adding up per-event deltas.
            savedMatrix.set(matrix);
            start.set(event.getX(), event.getY());
            xr1=event.getX(0);
            yr1=event.getY(0);
            mode = DRAG;
            Log.d("PepDebug", "---- ACTION DOWN X:"+start.x+" Y:"+start.y+" xr1:"+xr1+" yr1:"+yr1);
            break;
        case MotionEvent.ACTION_UP:
    		Log.d("PepDebug", "---- ACTION UP");
    		mode = NONE;
    		break;
		case MotionEvent.ACTION_POINTER_UP:
    		Log.d("PepDebug", "---- ACTION UP");
    		mode = NONE;
    		break;
        case MotionEvent.ACTION_MOVE:
    		Log.d("PepDebug", "---- ACTION MOVE");
            if (mode == DRAG)
            {
                matrix.set(savedMatrix);
                // Example: down at (100,200) and a move to (130,180) gives a translation of
                // (30,-20) from savedMatrix.
                matrix.postTranslate(event.getX(0) - start.x, event.getY(0) - start.y);
                // In the 3x3 value array, index 2 is the x translation and index 5 the y
                // translation.
                matrix.getValues(valores);
                //x va por valores[2] => transX
                //y va por valores[5] => transY
                x=valores[2];
                y=valores[5];
                w=w0*scale_acum;
                h=h0*scale_acum;
                float r;               
                // Converts degrees to radians (π/180).
                r=angulo*0.017453292f;              	
            	// wa and ha are the width and height of the box bounding a w by h rectangle
            	// rotated by r. With angulo 0 they equal w and h.
            	wa = (float)(Math.abs(w*Math.cos(r))+Math.abs(h*Math.sin(r)));
            	ha = (float)(Math.abs(w*Math.sin(r))+Math.abs(h*Math.cos(r)));
        		// The quadrant decides which corner the translation point sits at, and so how mid
        		// is offset by half the bounding box.
        		switch (regionAngulo(angulo)) {
					case 1:
						mid.set(x-(float)Math.abs(h*Math.sin(r))+(wa/2), y+(ha/2));
						break;
					case 2:
						mid.set(x-wa/2, (float)(y-Math.abs(h*Math.cos(r))+ha/2));
						break;
					case 3:
						mid.set(x-(float)Math.abs(w*Math.cos(r-(float)Math.PI))+(wa/2), y-ha/2);
						break;
					case 4:
						mid.set(x+wa/2, (float)(y-Math.abs(w*Math.sin(r))+ha/2));
						break;
					default:
						System.out.println("REGI\u00ef\u00bf\u00bdN NO V\u00ef\u00bf\u00bdLIDA");
						break;
				}
				System.out.println("x, y, w, h, w0, h0, scale_acum="+x+" "+y+" "+w+" "+h+" "+w0+" "+h0+" "+scale_acum);
				System.out.println("x, y ="+x+" "+y);
            }
            // Also applied when not dragging, in which case the matrix is unchanged.
            bmpfm.setImageMatrix(matrix);
            break;
        }
        // Returning false reports the event as not consumed by the activity.
        return false;
    }
	
}
