/*
 * Base for the app's Robolectric tests. Each test gets a temporary folder served by StubServer,
 * which is also set as the HTTP proxy, and G.base points at it, so the app's web service calls and
 * image downloads read the files a test writes there. image writes those fixture pictures, login
 * opens a valid session, waitFor drives the main looper while background work finishes, and next
 * follows the screen an activity starts. Because G and SessionEvents are static, startServer
 * resets the parts of them that earlier tests could leave behind.
 */
package cl.garsadex.pepsystem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ViewAnimator;

import cl.garsadex.pepsystem.facebook.FacebookConnector;
import cl.garsadex.pepsystem.facebook.SessionEvents;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Runs each test against a fresh stub server, on a 720x1280 screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp", shadows = AppTest.RealViewAnimator.class)
public abstract class AppTest {

	/**
	 * Robolectric's ViewAnimator shadow keeps a displayed child of its own, apart from the one
	 * ImageSwitcher picks its next view by: this runs the real ViewAnimator instead.
	 */
	@Implements(ViewAnimator.class)
	public static class RealViewAnimator extends ShadowViewGroup {
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		// the session listeners of earlier tests' screens are static: start without them
		for (String name : new String[] {"mAuthListeners", "mLogoutListeners"}) {
			// SessionEvents offers no way to drop logout listeners, so both lists are emptied by
			// reflection.
			Field f = SessionEvents.class.getDeclaredField(name);
			f.setAccessible(true);
			((List<?>) f.get(null)).clear();
		}
		// the launcher measures the screen before any other screen opens
		G.screenC = 720;
		G.screenG = 1280;
		server = new StubServer(folder.getRoot());
		server.useAsProxy();
		G.base = server.url + "ws/";
	}

	@After
	public void stopServer() {
		server.stop();
		// The proxy properties are cleared so that a later test doesn't route through a stopped
		// server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Writes a solid PNG into the server's folder. */
	protected File image(String path, int w, int h, int rgb) throws Exception {
		File f = new File(folder.getRoot(), path);
		f.getParentFile().mkdirs();
		// TYPE_INT_RGB has no alpha, so rgb is 0xRRGGBB; 0xff0000 paints every pixel red.
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ImageIO.write(img, "png", f);
		return f;
	}

	/** Logs in through the SDK stand-in, as the app's screens do. */
	protected FacebookConnector login() {
		G.facebookConnector = new FacebookConnector("app", null, RuntimeEnvironment.getApplication(), new String[] {"user_photos"});
		G.facebookConnector.login();
		assertTrue(G.facebookConnector.getFacebook().isSessionValid());
		return G.facebookConnector;
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Idling runs the tasks posted to the main thread, such as results from background
			// loaders; the short sleep gives those threads time to post them.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Waits for the activity that `from` starts, checks its class and starts it. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) throws InterruptedException {
		// peek leaves the intent queued. getNextStartedActivity then removes it, so the following
		// call sees the next one.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
