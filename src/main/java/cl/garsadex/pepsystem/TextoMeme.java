/*
 * Lets the user type a caption over the header photo, then captures the combined view as the meme
 * image. The photo comes from G.foto_encabezado, and the caption TextView uses the 321impact.ttf
 * asset font. Next writes the capture to G.foto_lista and opens VistaMeme with G.direccion "fwd";
 * back opens EncabezadoMeme with "bwd".
 */
package cl.garsadex.pepsystem;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TextoMeme extends Activity
implements View.OnClickListener
{
	private ImageView btn_atras_tm;
	private ImageView btn_sig_tm;
	private RelativeLayout rl_bmp_conttm;
	private EditText txt_input ;
	private TextView myTextView;
	
	private Activity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = this;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.textomeme);
	
		btn_atras_tm = (ImageView) findViewById(R.id.btn_atras_tm);		
		btn_atras_tm.setOnClickListener(this);
		btn_sig_tm = (ImageView) findViewById(R.id.btn_sig_tm);		
		btn_sig_tm.setOnClickListener(this);
		
		rl_bmp_conttm = (RelativeLayout) findViewById(R.id.rl_bmp_conttm);
		// Enabled here so that onClick can read the container's drawing cache as a bitmap.
		rl_bmp_conttm.setDrawingCacheEnabled(true);
		
		ImageView bmptm = (ImageView) findViewById(R.id.bmptm);
		bmptm.setImageBitmap(Bitmap.createBitmap(G.foto_encabezado));
		
		Typeface myTypeface = Typeface.createFromAsset(getAssets(), "321impact.ttf");
		myTextView = (TextView) findViewById(R.id.txt_meme);
		myTextView.setTypeface(myTypeface);
		
		txt_input =  (EditText) findViewById(R.id.txt_input);
		
		new Botonera(activity);
		
	}

	@Override
	public void onClick(View v) {
		
		if(v == btn_sig_tm)
		{
			// The caption is set first, then the container's cache is taken as G.foto_lista, which
			// VistaMeme and PublicaMeme read.
			myTextView.setText(txt_input.getText());
		    G.foto_lista = Bitmap.createBitmap(rl_bmp_conttm.getDrawingCache());
		    
		    G.direccion = "fwd";
			
			Intent intent=new Intent(Intent.ACTION_VIEW);
			intent.setClassName(activity, VistaMeme.class.getName());		
	        activity.startActivity(intent);
	        	
		}
		else if(v == btn_atras_tm)
		{
			G.direccion = "bwd";
			
			Intent intent=new Intent(Intent.ACTION_VIEW);
			intent.setClassName(activity, EncabezadoMeme.class.getName());		
	        activity.startActivity(intent);
		}
		
	}

}
