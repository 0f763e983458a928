/*
 * Tests the launch activity under Robolectric: it plays a timed intro, then shows the instructions
 * with a link to the contest rules, an acceptance checkbox and a connect button. Connecting goes
 * ahead only once the box is checked. It then logs in through the Facebook SDK stub against the
 * stub server, clears the firstRun preference and starts CrearMeme. The login result lives in the
 * static fields of G, and a later launch in the same test finds the stored session and skips the
 * instructions.
 */
package cl.garsadex.pepsystem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.CheckBox;

import cl.garsadex.pepsystem.facebook.SessionEvents;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PepsystemActivityTest extends AppTest {

	/** Starts the app; becoming visible plays the whole intro. */
	static PepsystemActivity launch() {
		// setup runs every lifecycle step through visible, so callers get the screen after the
		// intro: the instructions, or a screen without them for a returning user.
		return Robolectric.buildActivity(PepsystemActivity.class).setup().get();
	}

	@Test
	public void firstRunPlaysIntroThenShowsInstructions() {
		ActivityController<PepsystemActivity> c = Robolectric.buildActivity(PepsystemActivity.class);
		// Only create runs here, so the intro layout and the screen sizes already stored in G can
		// be checked before any intro step plays.
		PepsystemActivity a = c.create().get();
		assertNotNull(a.findViewById(R.id.rlintro));
		assertEquals(720, G.screenC);
		assertEquals(1280, G.screenG);
		// Uptime is read before the remaining lifecycle steps, so the difference below covers the
		// intro delays that elapsed inside them.
		long start = SystemClock.uptimeMillis();
		c.start().resume().visible();
		// the six intro steps take 3.5 s before the instructions replace them
		assertTrue(SystemClock.uptimeMillis() - start >= 3500);
		assertNull(a.findViewById(R.id.rlintro));
		assertNotNull(a.findViewById(R.id.btn_fb));
		assertNotNull(a.findViewById(R.id.chk_ok));
	}

	@Test
	public void basesButtonOpensContestPage() {
		PepsystemActivity a = launch();
		((Button) a.findViewById(R.id.btn_bases)).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals(Uri.parse("http://www.contest.example/bases.php"), next.getData());
	}

	@Test
	public void connectingWithoutAcceptingAsksForTheBases() {
		PepsystemActivity a = launch();
		assertFalse(((CheckBox) a.findViewById(R.id.chk_ok)).isChecked());
		((Button) a.findViewById(R.id.btn_fb)).performClick();
		assertEquals("Aceptar bases", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		// No activity started and the connect button is still shown; firstRun still reads as true,
		// so declining leaves the preference as it was.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNotNull(a.findViewById(R.id.btn_fb));
		assertTrue(a.getPreferences(0).getBoolean("firstRun", true));
	}

	private PepsystemActivity acceptAndConnect() throws Exception {
		// The photo path gives the stub Graph a user ana, who receives the token that
		// authorization asks for.
		image("graph/ana/Playa/sol.png", 40, 30, 0xff0000);
		PepsystemActivity a = launch();
		((CheckBox) a.findViewById(R.id.chk_ok)).setChecked(true);
		((Button) a.findViewById(R.id.btn_fb)).performClick();
		// The Facebook SDK stub finishes authorization inside the click, so the login is complete
		// when this returns.
		return a;
	}

	@Test
	public void acceptingLogsInAndOpensCrearMeme() throws Exception {
		PepsystemActivity a = acceptAndConnect();
		assertFalse(a.getPreferences(0).getBoolean("firstRun", true));
		assertEquals("ana", G.uid);
		assertNotNull(G.token);
		assertEquals(G.facebookConnector.getFacebook().getAccessToken(), G.token);
		next(a, CrearMeme.class);
		// a later login elsewhere doesn't open the menu again from here
		SessionEvents.onLoginSuccess();
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void loginWithoutTheServerToastsFacebookNotConnected() throws Exception {
		server.stop();
		PepsystemActivity a = launch();
		((CheckBox) a.findViewById(R.id.chk_ok)).setChecked(true);
		((Button) a.findViewById(R.id.btn_fb)).performClick();
		assertEquals("Facebook no conectado", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void returningUserGoesStraightToCrearMeme() throws Exception {
		next(acceptAndConnect(), CrearMeme.class);
		// Clearing the login in G shows that the second launch restores uid and token by itself.
		G.uid = null;
		G.token = null;
		PepsystemActivity again = launch();
		assertNull(again.findViewById(R.id.btn_fb));
		assertEquals("ana", G.uid);
		assertNotNull(G.token);
		next(again, CrearMeme.class);
	}
}
