/*
 * Builds a row of four image buttons and lays it over the host activity's existing content through
 * addContentView. All the work happens in the constructor. Each button scales two drawables to
 * G.screenC/4 by G.screenC*116/624 pixels, passes both to MyImageView, and sits inside two nested
 * LinearLayouts; the row holds the outer one. Every slot is altura tall, the height of the tallest
 * first bitmap, and the row's top padding of G.screenG minus altura puts its lower edge G.screenG
 * pixels below the row's top. Each click handler tests thisActivity with instanceof to skip or
 * restart navigation when the host already is the target screen.
 */
package cl.garsadex.pepsystem;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import cl.garsadex.pepsystem.util.MyImageView;

/**
 * Keeps no reference to the row once it is built; the views, bitmaps and listeners stay reachable
 * through the host activity's view tree.
 */
public class Botonera{
	
	private Resources thisResources;
	/**
	 * The host activity: it supplies the Context for every view, receives the row through
	 * addContentView, and is tested with instanceof by the listeners to decide whether to
	 * navigate.
	 */
	private Activity thisActivity;
	
    public Botonera(Activity act)
    {
    	
    	thisActivity = act;
    	thisResources = thisActivity.getResources();
    	
    	// Running maximum of the first bitmaps' heights, starting at 0; it becomes the height of
    	// every button slot and sets the row's top padding.
    	int altura=0;
    	LinearLayout layout = new LinearLayout(thisActivity);
        layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        
        // Integer division: with G.screenC = 480 each button is 120 wide and 480*116/624 = 89 tall
        // (89.2 truncated); the multiplication comes first so the 116/624 ratio is not lost to
        // integer division.
        int ancho_boton = (G.screenC/4);
        int alto_boton = ((G.screenC*116)/624);
        
        /*BOTON #1*/
        LinearLayout crearMeme_l1 = new LinearLayout(thisActivity);
        LayoutParams crearMeme_params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        crearMeme_l1.setLayoutParams(crearMeme_params);
        LinearLayout crearMeme_l2 = new LinearLayout(thisActivity);
        crearMeme_l2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        Bitmap crearMeme_bmp1 = BitmapFactory.decodeResource(thisResources, R.drawable.botonera_off_01);
        // createScaledBitmap with filtering gives a bitmap at exactly the slot size, so all four
        // first bitmaps end up with the same width and height.
        crearMeme_bmp1 = Bitmap.createScaledBitmap(crearMeme_bmp1, ancho_boton, alto_boton, true);
        Bitmap crearMeme_bmp2 = BitmapFactory.decodeResource(thisResources, R.drawable.botonera_on_01);
        crearMeme_bmp2 = Bitmap.createScaledBitmap(crearMeme_bmp2, ancho_boton, alto_boton, true);
        // The scaled bitmaps from the off and on drawables of this pair are handed to MyImageView
        // in that order.
        MyImageView crearMeme_img = new MyImageView(thisActivity, crearMeme_bmp1, crearMeme_bmp2);
        crearMeme_l1.addView(crearMeme_l2);
        crearMeme_l2.addView(crearMeme_img);
        // Same max-height update as for the other three buttons; since every bitmap is scaled to
        // alto_boton, altura ends equal to it.
        if(crearMeme_bmp1.getHeight()>altura)
        	altura = crearMeme_bmp1.getHeight();
        
        crearMeme_img.setOnClickListener(
	    		new OnClickListener() {
					public void onClick(View v) {
						System.out.println("CLICK crearMeme ");
						
						// When the host already is CrearMeme the click only logs, so no second
						// copy of that screen is stacked.
						if(thisActivity instanceof CrearMeme)
						{
				       		System.out.println("YA ESTAMOS AC\u00c3\u0192\u00ef\u00bf\u00bd");
				       	}
				       	else
				       	{
				       		// Launches by explicit class name; the ACTION_VIEW intent carries no
				       		// data.
				       		Intent intent = new Intent(Intent.ACTION_VIEW);
				    		intent.setClassName(thisActivity, CrearMeme.class.getName());
				    		thisActivity.startActivity(intent);
				       	}
					}
				}
	    	);
        
        /*BOTON #2*/
        LinearLayout galeria_l1 = new LinearLayout(thisActivity);
        LayoutParams galeria_params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        galeria_l1.setLayoutParams(galeria_params);
        LinearLayout galeria_l2 = new LinearLayout(thisActivity);
        galeria_l2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        Bitmap galeria_bmp1 = BitmapFactory.decodeResource(thisResources, R.drawable.botonera_off_02);
        galeria_bmp1 = Bitmap.createScaledBitmap(galeria_bmp1, ancho_boton, alto_boton, true);
        Bitmap galeria_bmp2 = BitmapFactory.decodeResource(thisResources, R.drawable.botonera_on_02);
        galeria_bmp2 = Bitmap.createScaledBitmap(galeria_bmp2, ancho_boton, alto_boton, true);
        MyImageView galeria_img = new MyImageView(thisActivity, galeria_bmp1, galeria_bmp2);
        galeria_l1.addView(galeria_l2);
        galeria_l2.addView(galeria_img);
        if(galeria_bmp1.getHeight()>altura)
        	altura = galeria_bmp1.getHeight();
        
        galeria_img.setOnClickListener(
	    		new OnClickListener() {
					public void onClick(View v) {
						// The gallery type is stored before the launch, so the value is already in
						// place when the gallery activity is created; buttons 2 and 3 open the
						// same activity and differ only in this value.
						G.tipoGaleriaActual = "migal";
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setClassName(thisActivity, GaleriaPepsi.class.getName());
						
						// If the host already is that gallery activity, it is finished and a new
						// instance started, so a fresh one is created after G.tipoGaleriaActual
						// has changed.
						if(thisActivity instanceof GaleriaPepsi)
						{
				       		System.out.println("YA ESTAMOS AC\u00c3\ufffd, reinicar");
				       		thisActivity.finish();
				       		thisActivity.startActivity(intent);
				       	}
				       	else
				       	{
				       		thisActivity.startActivity(intent);
				       	}
					}
				}
	    	);
        
        /*BOTON #3*/
        LinearLayout galeriaPepsi_l1 = new LinearLayout(thisActivity);
        LayoutParams galeriaPepsi_params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        galeriaPepsi_l1.setLayoutParams(galeriaPepsi_params);
        LinearLayout galeriaPepsi_l2 = new LinearLayout(thisActivity);
        galeriaPepsi_l2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        Bitmap galeriaPepsi_bmp1 = BitmapFactory.decodeResource(thisResources, R.drawable.botonera_off_03);
        galeriaPepsi_bmp1 = Bitmap.createScaledBitmap(galeriaPepsi_bmp1, ancho_boton, alto_boton, true);
        Bitmap galeriaPepsi_bmp2 = BitmapFactory.decodeResource(thisResources, R.drawable.botonera_on_03);
        galeriaPepsi_bmp2 = Bitmap.createScaledBitmap(galeriaPepsi_bmp2, ancho_boton, alto_boton, true);
        MyImageView galeriaPepsi_img = new MyImageView(thisActivity, galeriaPepsi_bmp1, galeriaPepsi_bmp2);
        galeriaPepsi_l1.addView(galeriaPepsi_l2);
        galeriaPepsi_l2.addView(galeriaPepsi_img);
        if(galeriaPepsi_bmp1.getHeight()>altura)
        	altura = galeriaPepsi_bmp1.getHeight();
        
        galeriaPepsi_img.setOnClickListener(
	    		new OnClickListener() {
					public void onClick(View v) {
						// Same flow as button 2, with the other gallery type value.
						G.tipoGaleriaActual = "pepsi";
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setClassName(thisActivity, GaleriaPepsi.class.getName());
						
						if(thisActivity instanceof GaleriaPepsi)
						{
				       		System.out.println("YA ESTAMOS AC\u00c3\ufffd, reinicar");
				       		thisActivity.finish();
				       		thisActivity.startActivity(intent);
				       	}
				       	else
				       	{
				       		thisActivity.startActivity(intent);
				       	}
					}
				}
	    	);
        
        /*BOTON #4*/
        LinearLayout informacion_l1 = new LinearLayout(thisActivity);
        LayoutParams informacion_params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        informacion_l1.setLayoutParams(informacion_params);
        LinearLayout informacion_l2 = new LinearLayout(thisActivity);
        // Unlike the other three inner layouts, this one fills its parent's height as well as its
        // width.
        informacion_l2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        Bitmap informacion_bmp1 = BitmapFactory.decodeResource(thisResources, R.drawable.botonera_off_04);
        informacion_bmp1 = Bitmap.createScaledBitmap(informacion_bmp1, ancho_boton, alto_boton, true);
        Bitmap informacion_bmp2 = BitmapFactory.decodeResource(thisResources, R.drawable.botonera_on_04);
        informacion_bmp2 = Bitmap.createScaledBitmap(informacion_bmp2, ancho_boton, alto_boton, true);
        MyImageView informacion_img = new MyImageView(thisActivity, informacion_bmp1, informacion_bmp2);
        informacion_l1.addView(informacion_l2);
        informacion_l2.addView(informacion_img);
        if(informacion_bmp1.getHeight()>altura)
        	altura = informacion_bmp1.getHeight();
        
        informacion_img.setOnClickListener(
	    		new OnClickListener() {
					public void onClick(View v) {
						System.out.println("CLICK informacion");
						// Same guard as button 1, against the Informacion screen.
						if(thisActivity instanceof Informacion)
						{
				       		System.out.println("YA ESTAMOS AC\u00c3\u00af\u00c2\u00bf\u00c2\u00bd");
				       	}
				       	else
				       	{
				       		Intent intent = new Intent(Intent.ACTION_VIEW);
				    		intent.setClassName(thisActivity, Informacion.class.getName());
				    		thisActivity.startActivity(intent);
				       	}
					}
				}
	    	);
		    	
       	// addView(child, width, height) gives each outer layout a slot as wide as its first bitmap
       	// and altura tall, and installs new layout params on that child.
       	layout.addView(crearMeme_l1, crearMeme_bmp1.getWidth(), altura);
       	layout.addView(galeria_l1, galeria_bmp1.getWidth(), altura);
       	layout.addView(galeriaPepsi_l1, galeriaPepsi_bmp1.getWidth(), altura);
       	layout.addView(informacion_l1, informacion_bmp1.getWidth(), altura);
       	
       	// Space left after the four buttons is cut into five equal parts, one used as each
       	// button's left margin; e.g. G.screenC = 480 gives (480 - 4*120)/5 = 0.
       	int margenH = (G.screenC - (crearMeme_bmp1.getWidth()+galeria_bmp1.getWidth()+galeriaPepsi_bmp1.getWidth()+informacion_bmp1.getWidth()))/5;
       	
       	// These params are read after addView because that call replaced the ones set when the
       	// layout was made; editing and re-setting them applies the left margin and vertical
       	// centring.
       	LayoutParams p = (LinearLayout.LayoutParams) crearMeme_l1.getLayoutParams();
        // Centres the button vertically in its altura-tall slot; e.g. altura 89 with an 89-tall
        // bitmap gives 0, while a 79-tall one would get 5.
        p.topMargin = (altura - crearMeme_bmp1.getHeight())/2;
        p.leftMargin = margenH;
        crearMeme_l1.setLayoutParams(p);
       	LayoutParams p1 = (LinearLayout.LayoutParams) galeria_l1.getLayoutParams();
       	p1.topMargin = (altura - galeria_bmp1.getHeight())/2;
       	p1.leftMargin = margenH;
       	galeria_l1.setLayoutParams(p1);
       	LayoutParams p2 = (LinearLayout.LayoutParams) galeriaPepsi_l1.getLayoutParams();
       	p2.topMargin = (altura - galeriaPepsi_bmp1.getHeight())/2;
       	p2.leftMargin = margenH;
       	galeriaPepsi_l1.setLayoutParams(p2);
       	LayoutParams p3 = (LinearLayout.LayoutParams) informacion_l1.getLayoutParams();
       	p3.topMargin = (altura - informacion_bmp1.getHeight())/2;
       	p3.leftMargin = margenH;
       	informacion_l1.setLayoutParams(p3);
       	
       	// Horizontal orientation lines the four slots up left to right in the order they were
       	// added.
       	layout.setOrientation(LinearLayout.HORIZONTAL);
       	// With WRAP_CONTENT height the row measures G.screenG - altura of padding plus altura of
       	// buttons, so the buttons end G.screenG pixels below the row's top.
       	layout.setPadding(0, G.screenG-altura,
       			0, 0);
       	// addContentView places the row over whatever setContentView already put there, so the
       	// host must set its own layout first, as CrearMeme does.
       	thisActivity.addContentView(layout, layout.getLayoutParams());

    }
	
}
