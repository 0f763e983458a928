package cl.garsadex.pepsystem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp")
public class PepsystemActivityTest {

	/** Starts the app; becoming visible plays the whole intro. */
	static PepsystemActivity launch() {
		return Robolectric.buildActivity(PepsystemActivity.class).setup().get();
	}

	@Test
	public void firstRunPlaysIntroThenShowsInstructions() {
		ActivityController<PepsystemActivity> c = Robolectric.buildActivity(PepsystemActivity.class);
		PepsystemActivity a = c.create().get();
		assertNotNull(a.findViewById(R.id.rlintro));
		assertEquals(720, G.screenC);
		assertEquals(1280, G.screenG);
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
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNotNull(a.findViewById(R.id.btn_fb));
		assertTrue(a.getPreferences(0).getBoolean("firstRun", true));
	}
}
