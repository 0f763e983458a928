/*
 * Shows a full-screen intro that sizes and places a rotating background, a centred can and two
 * banner images from the screen size, then runs a chain of animations driven by one listener and
 * the step counter. When the chain ends, a stored "firstRun" flag decides the next screen. If the
 * flag is set, the instructions layout appears and the user must tick a checkbox before
 * continuing. Otherwise the code goes straight to the Facebook connection, which copies the user
 * id and token into G and opens CrearMeme.
 */
package cl.garsadex.pepsystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cl.garsadex.pepsystem.facebook.FacebookConnector;
import cl.garsadex.pepsystem.facebook.SessionEvents;
import cl.garsadex.pepsystem.facebook.SessionStore;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public class PepsystemActivity extends Activity implements View.OnClickListener {

  private ImageView topView, bottomView, splash, lata;
	private TranslateAnimation translateAnim;
	private RotateAnimation rotateAnim;
	private Animation.AnimationListener animListener;
	/**
	 * Position in the animation chain, 0 to 5; animacionDeInicio resets it to 0 and onAnimationEnd
	 * advances it before starting the next animation.
	 */
	private int step;
	private Button btnFB,bases;
	private Activity activity;
	
    /**
     * Assigned only at step 5, before bindInstrucBtns runs, so onClick can use it only after the
     * intro chain has finished.
     */
    SharedPreferences mPrefs;
  
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        
        // requestWindowFeature has to come before setContentView, or Android throws an exception.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					         WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.intro);
		
		Display display = getWindowManager().getDefaultDisplay(); 
		G.screenW = display.getWidth();
		G.screenH = display.getHeight();
	
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
        
		// screenG takes the longer side and screenC the shorter, so the layout below is always
		// portrait-shaped; a 1280x720 display gives G=1280 and C=720.
		if (G.screenW>G.screenH) {
			G.screenG = G.screenW;
			G.screenC = G.screenH;		
		} else {
			G.screenG = G.screenH;
			G.screenC = G.screenW;
		}
		
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.rlintro);
		
		// ---- Fondo ---- //
		splash = (ImageView)findViewById(R.id.fondointro);
		// The margins centre a 1150 px square; on a 720x1280 screen lMargin = (720-1150)/2 = -215
		// and tMargin = (1280-1150)/2 = 65, so it spills equally past both sides.
		int iSize = 1150;
		int lMargin = (G.screenC - iSize)/2;
		int tMargin = (G.screenG - iSize)/2;
		// The copy keeps the view's width and height, and the RelativeLayout.LayoutParams built
		// from it carries both the size and the new margins to the parent.
		final ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(splash.getLayoutParams());
		marginParams.setMargins(lMargin, tMargin, lMargin, tMargin);
		final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
		splash.setLayoutParams(layoutParams);	    		

		
		// ---- La Lata ---- //
		lata = new ImageView(this);
		lata.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lataintro));
		int iWidth = 534;
		int iHeight = 800;
		// Centres the 534x800 can; on 720x1280 this gives lMargin 93 and tMargin 240.
		lMargin = (G.screenC - iWidth)/2;
		tMargin = (G.screenG - iHeight)/2;
		// A view built in code has no layout params until it joins a parent, so it is added before
		// getLayoutParams is copied; the copy constructor reads the width and height from the
		// params it is given.
		rl.addView(lata);
		final ViewGroup.MarginLayoutParams marginParams1 = new ViewGroup.MarginLayoutParams(lata.getLayoutParams());
		marginParams1.setMargins(lMargin, tMargin, lMargin, tMargin);
		final RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(marginParams1);
		lata.setLayoutParams(layoutParams1);	
		

		
		// ---- Cinta superior ---- //
		topView = new ImageView(this);
		
		topView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pepsi_top));
		iWidth = 295;
		iHeight = 162;
		rl.addView(topView);
		final ViewGroup.MarginLayoutParams marginParams2 = new ViewGroup.MarginLayoutParams(topView.getLayoutParams());
		// A left margin of -295 and a right margin of screenC put the top banner just past the
		// left edge, 60 px from the top, with its bottom margin fixing a 162 px band.
		marginParams2.setMargins(-iWidth, 60, G.screenC, G.screenG - 60 - iHeight);
		final RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(marginParams2);
		topView.setLayoutParams(layoutParams2);
		
		// ---- Cinta inferior ---- //
			bottomView = new ImageView(this);
			bottomView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pepsi_footer));
			iWidth = 294;
			iHeight = 170;
			rl.addView(bottomView);
			final ViewGroup.MarginLayoutParams marginParams3 = new ViewGroup.MarginLayoutParams(bottomView.getLayoutParams());
			// A left margin of screenC starts the bottom banner past the right edge, with its top
			// at screenG-170 so it runs along the bottom.
			marginParams3.setMargins(G.screenC, G.screenG - iHeight, -iWidth, G.screenG);
			final RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(marginParams3);
			bottomView.setLayoutParams(layoutParams3);
			
			animacionDeInicio();
    }
    
  // Chains the intro animations step by step; each rotation end triggers the next step
  private void animacionDeInicio() {
		animListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animacion) {
				// Step 0 to 1: the top banner slides 300 px right and 40 px up while the
				// background turns from 90 to 180 degrees.
				if (step == 0) {
					step = 1;
					translateAnim = new TranslateAnimation(0, 300, 0, -40);  
					translateAnim.setDuration(500);				   
					translateAnim.setFillAfter(true);
					translateAnim.setInterpolator(new LinearInterpolator());	    
					topView.startAnimation(translateAnim);
					// The pivot 575,575 is given in pixels relative to the view, which is the
					// centre of the 1150 px background.
					rotateAnim = new RotateAnimation(90.0f, 180.0f,575,575);
					rotateAnim.setDuration(500);					  	   
					rotateAnim.setFillAfter(true);
					// Only the rotation carries the listener, so each step advances when the
					// background stops turning; the banner moves use the same 500 ms and run
					// alongside.
					rotateAnim.setAnimationListener(animListener);
					rotateAnim.setInterpolator(new LinearInterpolator());					  
					splash.startAnimation(rotateAnim);
				} else if (step == 1) {
					step = 2;
					// Step 1 to 2: the bottom banner slides 300 px left and 20 px up.
					translateAnim = new TranslateAnimation(0, -300, 0, -20);  
					translateAnim.setDuration(500);				   
					translateAnim.setFillAfter(true);
					translateAnim.setInterpolator(new LinearInterpolator());	    
					bottomView.startAnimation(translateAnim);
					rotateAnim = new RotateAnimation(180.0f, 270.0f,575,575);
					rotateAnim.setDuration(500);					  	   
					rotateAnim.setFillAfter(true);
					rotateAnim.setAnimationListener(animListener);
					rotateAnim.setInterpolator(new LinearInterpolator());				  
					splash.startAnimation(rotateAnim);					
				} else if (step == 2) {
					step = 3;
					// Step 2 to 3: a 180 degree turn over 1000 ms keeps the rate of 90 degrees per
					// 500 ms, while fillAfter leaves the banners where they stopped.
					rotateAnim = new RotateAnimation(270.0f, 450.0f,575,575);
					rotateAnim.setDuration(1000);					  	   
					rotateAnim.setFillAfter(true);
					rotateAnim.setAnimationListener(animListener);
					rotateAnim.setInterpolator(new LinearInterpolator());					  
					splash.startAnimation(rotateAnim);					
				} else if (step == 3) {
					step = 4;
					// This move starts at 300,-40, where step 1 left the banner, so it continues
					// off to the right without a jump; the rotation restarts at 90, which matches
					// 450 mod 360.
					translateAnim = new TranslateAnimation(300, 800, -40, -80);  
					translateAnim.setDuration(500);				   
					translateAnim.setFillAfter(true);
					translateAnim.setInterpolator(new LinearInterpolator());	    
					topView.startAnimation(translateAnim);
					rotateAnim = new RotateAnimation(90.0f, 180.0f,575,575);
					rotateAnim.setDuration(500);					  	   
					rotateAnim.setFillAfter(true);
					rotateAnim.setAnimationListener(animListener);
					rotateAnim.setInterpolator(new LinearInterpolator());					  
					splash.startAnimation(rotateAnim);
				} else if (step == 4) {
					step = 5;
					// Continues the bottom banner from -300,-20 out to -800,-40.
					translateAnim = new TranslateAnimation(-300, -800, -20, -40);  
					translateAnim.setDuration(500);				   
					translateAnim.setFillAfter(true);
					translateAnim.setInterpolator(new LinearInterpolator());	    
					bottomView.startAnimation(translateAnim);
					rotateAnim = new RotateAnimation(180.0f, 270.0f,575,575);
					rotateAnim.setDuration(500);					  	   
					rotateAnim.setFillAfter(true);
					rotateAnim.setAnimationListener(animListener);
					rotateAnim.setInterpolator(new LinearInterpolator());
					splash.startAnimation(rotateAnim);					
				} else if (step == 5) {
					// Step 5 starts no new animation, so the chain stops here; getPreferences
					// reads the file private to this activity.
					mPrefs = getPreferences(MODE_PRIVATE);
					// Detaches the animations from all four views before the content view is
					// replaced.
					splash.setAnimation(null);
					lata.setAnimation(null);
					topView.setAnimation(null);
					bottomView.setAnimation(null);
					
					// The default of true treats a missing flag as a first run.
					if (mPrefs.getBoolean("firstRun", true)) {
							// The instruction buttons exist only in this layout, so they are bound
							// right after it is set.
							setContentView(R.layout.instrucciones);
							bindInstrucBtns();
					} else {
						//Ir a FB
						Log.d("IntroLog","..... Conectando con FB");
						fb_connect2();
					}
				}
			}
		};
		rotateAnim = new RotateAnimation(0.0f, 90.0f,575,575);
		rotateAnim.setDuration(500);	
  	step = 0;
		rotateAnim.setFillAfter(true);
		rotateAnim.setAnimationListener(animListener);				 
		rotateAnim.setInterpolator(new LinearInterpolator());
		splash.startAnimation(rotateAnim);
  }
  
  private void bindInstrucBtns() {
  	btnFB = (Button) findViewById(R.id.btn_fb);
    btnFB.setOnClickListener(this);
    bases = (Button) findViewById(R.id.btn_bases);
    bases.setOnClickListener(this);
  }
  
  public void onClick(View v) {
  	// Matches by identity against the button references stored in bindInstrucBtns.
  	if (v == bases) {
  		Uri uri = Uri.parse("http://www.contest.example/bases.php");
      startActivity(new Intent(Intent.ACTION_VIEW, uri));
  	} else if (v == btnFB) {
  		CheckBox chk = (CheckBox) findViewById(R.id.chk_ok);
  		
  		// Only an accepted checkbox clears firstRun, so the instructions return on each launch
  		// until then; commit writes synchronously.
  		if (chk.isChecked()) {
  			SharedPreferences.Editor edit = mPrefs.edit();
    		edit.putBoolean("firstRun", false);
    		edit.commit();
    		//Ir a FB
    		Log.d("IntroLog","..... Conectando con FB");
    		fb_connect2();
  		} else {
  			// Without the tick, an OK-only dialog appears and the user stays on the instructions.
  			AlertDialog alertDialog = new AlertDialog.Builder(this).create();

    		alertDialog.setTitle("Aceptar bases");
    		alertDialog.setMessage("Para continuar, debe aceptar las bases."); 
    		alertDialog.setButton("OK",new DialogInterface.OnClickListener(){
    			public void onClick(DialogInterface dialog, int which) {}
    		});
    		alertDialog.show();
  		}
  	}
  }

	/**
	 * Builds the connector and, when no session is valid, runs authorize directly from this
	 * activity; on success the session is saved through SessionStore, while errors and cancels are
	 * only logged.
	 */
	private void fb_connect() {
		G.facebookConnector = new FacebookConnector("YOUR_FACEBOOK_APP_ID", this,getApplicationContext(), new String[]{ "publish_stream, user_photos" });
		if (!G.facebookConnector.getFacebook().isSessionValid()) {
			G.facebookConnector.getFacebook().authorize(this, new Facebook.DialogListener() {
				public void onComplete(Bundle values) {
					SessionStore.save(G.facebookConnector.getFacebook(),getApplicationContext());
				}
				public void onFacebookError(FacebookError error) {Log.d("IntroLog",".....FB FacebookError: " + error.toString());}
				public void onError(DialogError e) {Log.d("IntroLog",".....FB DialogError: " + e.toString());}
				public void onCancel() {Log.d("IntroLog",".....FB Cancel");}
			});
			
		}
	}
	
	/**
	 * Replaces G.facebookConnector on each call; with a valid session the uid and token are copied
	 * to G and CrearMeme opens at once.
	 */
	private void fb_connect2() {
		G.facebookConnector = new FacebookConnector("YOUR_FACEBOOK_APP_ID", this,getApplicationContext(), new String[]{ "publish_stream, user_photos" });
		if(G.facebookConnector.getFacebook().isSessionValid()) {
			G.uid = G.facebookConnector.getUidFb();
			G.token = G.facebookConnector.getFacebook().getAccessToken();

			// Si ya tiene sesión, entrar
			Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setClassName(activity, CrearMeme.class.getName()); 
	    startActivity(intent);
		}
	  else {
		  System.out.println("-- sin sesiÃ³n, loguear");// no logueado entonces loguear
		  // The listener is registered before login() so it is in place for the auth events that
		  // login raises.
		  SessionEvents.AuthListener listener = new SessionEvents.AuthListener() {
				public void onAuthSucceed() {
					// Only this login opens CrearMeme from here.
					SessionEvents.removeAuthListener(this);
					//Loguear, ir a pantalla 2
					G.uid = G.facebookConnector.getUidFb();
					G.token = G.facebookConnector.getFacebook().getAccessToken();

					Intent intent = new Intent(Intent.ACTION_VIEW);
			    intent.setClassName(activity, CrearMeme.class.getName());
		    	startActivity(intent);
				}
				public void onAuthFail(String error) {
					// It removes itself on failure too, so a later auth event does not reach it
					// again.
					SessionEvents.removeAuthListener(this);
					Toast.makeText(activity, "Facebook no conectado", Toast.LENGTH_LONG).show();
				}
			};
		  SessionEvents.addAuthListener(listener);
			G.facebookConnector.login();
	  }
	}
	
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
 	 super.onActivityResult(requestCode, resultCode, data);
 	 // Hands the result to the Facebook object so an authorize flow started from this activity can
 	 // finish; G.facebookConnector has to be set by then.
 	 G.facebookConnector.getFacebook().authorizeCallback(requestCode, resultCode, data);
  }
}
