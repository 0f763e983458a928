/*
 * Shows the instructions layout full screen, without a title bar, and adds the shared button bar;
 * it keeps no state and handles no input itself.
 */
package cl.garsadex.pepsystem;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * Pantalla con las instrucciones de uso y la botonera.
 */
public class Informacion extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.informacion);

		new Botonera(this);
	}
}
