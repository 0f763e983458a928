/*
 * Previews the bitmap in G.foto_lista before sharing. Next sets G.direccion to "fwd" and opens
 * PublicaMeme, which reads G.foto_lista again, while back sets "bwd" and returns to EncabezadoMeme
 * rather than TextoMeme. The click handler tells the two buttons apart by comparing view
 * references.
 */
package cl.garsadex.pepsystem;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class VistaMeme extends Activity
implements View.OnClickListener
{
	private Activity activity;
	
	private ImageView btn_atras_vm;
	private ImageView btn_sig_vm;
	private RelativeLayout rl_bmp_contvm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = this;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.vistameme);
		ImageView bmpvm = (ImageView) findViewById(R.id.bmpvm);
		// G.foto_lista must already hold TextoMeme's capture, or this call has nothing to show.
		bmpvm.setImageBitmap(Bitmap.createBitmap(G.foto_lista));
		
		rl_bmp_contvm = (RelativeLayout) findViewById(R.id.rl_bmp_contvm);
		rl_bmp_contvm.setDrawingCacheEnabled(true);
		
		btn_atras_vm = (ImageView) findViewById(R.id.btn_atras_vm);		
		btn_atras_vm.setOnClickListener(this);
		btn_sig_vm = (ImageView) findViewById(R.id.btn_sig_vm);		
		btn_sig_vm.setOnClickListener(this);
	
		new Botonera(activity);
		
	}

	@Override
	public void onClick(View v) {
		
		// Views other than the two buttons fall through both branches and do nothing.
		if(v == btn_sig_vm)
		{
			 G.direccion = "fwd";
				
				Intent intent=new Intent(Intent.ACTION_VIEW);
				intent.setClassName(activity, PublicaMeme.class.getName());		
		        activity.startActivity(intent);
			
		}
		else if(v == btn_atras_vm)
		{
			G.direccion = "bwd";
			
			Intent intent=new Intent(Intent.ACTION_VIEW);
			intent.setClassName(activity, EncabezadoMeme.class.getName());		
	        activity.startActivity(intent);
		}
		
	}

}
