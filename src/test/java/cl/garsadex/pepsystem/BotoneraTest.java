/*
 * Checks the button bar that Botonera lays over each screen. It sits at the bottom of the
 * 1280-pixel screen and shows a pressed image only while touched. Its four buttons start the menu,
 * the two galleries and the information screen. A button for the screen already shown starts
 * nothing, except on a gallery, which finishes and restarts itself with the other gallery type.
 */
package cl.garsadex.pepsystem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import cl.garsadex.pepsystem.util.MyImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BotoneraTest extends AppTest {

	/** The bar's four buttons, in order, from the bar laid over the screen's content. */
	static MyImageView[] bar(Activity a) {
		ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
		// Relies on the exact nesting: the bar is the content view's last child, and each button
		// sits two levels inside the bar's child i.
		ViewGroup bar = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		MyImageView[] buttons = new MyImageView[4];
		for (int i = 0; i < 4; i++) {
			buttons[i] = (MyImageView) ((ViewGroup) ((ViewGroup) bar.getChildAt(i)).getChildAt(0)).getChildAt(0);
		}
		return buttons;
	}

	private static String opened(Activity a) {
		// Consumes the intent, so each check sees only the activity started by the latest click.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void barButtonsOpenTheirScreensAndShowPressedImages() throws Exception {
		// The preview screen reads G.foto_lista when it is created, so the field must be set
		// first.
		G.foto_lista = MemeFlowTest.solid(492, 492, Color.BLUE);
		VistaMeme v = Robolectric.buildActivity(VistaMeme.class).setup().get();
		MyImageView[] b = bar(v);
		int[] where = new int[2];
		b[0].getLocationInWindow(where);
		// The bottom edge of the first button equals the screen height, so the bar is anchored to
		// the bottom.
		assertEquals(1280, where[1] + b[0].getHeight());
		MemeFlowTest.touch(b[1], MotionEvent.ACTION_DOWN, 5, 5);
		assertEquals(Color.rgb(100, 230, 140), MemeFlowTest.shown(b[1]));
		MemeFlowTest.touch(b[1], MotionEvent.ACTION_UP, 5, 5);
		assertEquals(Color.rgb(20, 90, 60), MemeFlowTest.shown(b[1]));
		b[0].performClick();
		assertEquals(CrearMeme.class.getName(), opened(v));
		b[1].performClick();
		assertEquals(GaleriaPepsi.class.getName(), opened(v));
		assertEquals("migal", G.tipoGaleriaActual);
		b[2].performClick();
		assertEquals(GaleriaPepsi.class.getName(), opened(v));
		assertEquals("pepsi", G.tipoGaleriaActual);
		b[3].performClick();
		assertEquals(Informacion.class.getName(), opened(v));
		// Starting another screen leaves this one open.
		assertFalse(v.isFinishing());
	}

	@Test
	public void barButtonsOfTheCurrentScreenOnlyLogOrRestartIt() throws Exception {
		image("graph/ana/Playa/a.png", 20, 20, 0);
		login();
		CrearMeme menu = Robolectric.buildActivity(CrearMeme.class).setup().get();
		bar(menu)[0].performClick();
		assertNull(shadowOf(menu).getNextStartedActivity());
		Informacion info = Robolectric.buildActivity(Informacion.class).setup().get();
		bar(info)[3].performClick();
		assertNull(shadowOf(info).getNextStartedActivity());
		G.tipoGaleriaActual = "pepsi";
		GaleriaPepsi gallery = Robolectric.buildActivity(GaleriaPepsi.class).setup().get();
		bar(gallery)[1].performClick();
		assertTrue(gallery.isFinishing());
		assertEquals(GaleriaPepsi.class.getName(), opened(gallery));
		assertEquals("migal", G.tipoGaleriaActual);
	}

	@Test
	public void informationShowsTheInstructions() throws Exception {
		Informacion info = Robolectric.buildActivity(Informacion.class).setup().get();
		ViewGroup screen = (ViewGroup) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(info.getString(R.string.text_instructions), ((TextView) screen.getChildAt(0)).getText().toString());
		assertEquals(4, bar(info).length);
	}
}
