/*
 * Checks ImageManager's background loading. A view gets the bitmap only if its tag still equals
 * the requested URL when the download ends. The download is cached in a file named by the URL's
 * hash code, and a URL loaded before is shown during the display call itself.
 */
package cl.garsadex.pepsystem.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import cl.garsadex.pepsystem.AppTest;
import cl.garsadex.pepsystem.Informacion;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ImageManagerTest extends AppTest {

	@Test
	public void imageShowsOnlyWhereTheTagStillMatches() throws Exception {
		image("personajes/chico1.png", 30, 20, 0xff0000);
		image("personajes/chico2.png", 40, 20, 0x00ff00);
		String url = "http://media.example/mobile/personajes/chico1.png";
		String url2 = "http://media.example/mobile/personajes/chico2.png";
		Activity a = Robolectric.buildActivity(Informacion.class).setup().get();
		ImageManager im = ImageManager.getInstance(a);
		ImageView shown = new ImageView(a);
		ImageView reused = new ImageView(a);
		shown.setTag(url);
		im.displayImage(url, a, shown);
		reused.setTag(url2);
		im.displayImage(url2, a, reused);
		// Retagging the view before its download finishes makes the result stale for it.
		reused.setTag("otra");
		waitFor(() -> shown.getDrawable() != null);
		assertEquals(30, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
		waitFor(() -> new File(im.getCacheDir(), String.valueOf(url2.hashCode())).exists());
		// Once the cache file exists, the pause and the main-looper idle let any queued display
		// run before the test checks that none was applied.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(reused.getDrawable());
		// once loaded, an image shows at once
		ImageView later = new ImageView(a);
		// later has no tag at all, yet it still gets the bitmap synchronously.
		im.displayImage(url2, a, later);
		assertNotNull(later.getDrawable());
	}
}
