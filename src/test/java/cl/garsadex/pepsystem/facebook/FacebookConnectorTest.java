/*
 * Tests FacebookConnector against the Facebook SDK stub and the stub server. The uid is fetched
 * from /me once and then cached. Reads without a session trigger a login, wall posts land in the
 * user's feed, and logout drops both the cached uid and the stored session.
 */
package cl.garsadex.pepsystem.facebook;

import static org.junit.Assert.*;

import cl.garsadex.pepsystem.AppTest;

import com.facebook.android.Facebook;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FacebookConnectorTest extends AppTest {

	private long meRequests() {
		// The SDK stub always appends a query to GET requests, so every /me call matches this
		// prefix.
		return server.requests.stream().filter(r -> r.startsWith("/me?")).count();
	}

	@Test
	public void uidIsFetchedOnceThenKept() throws Exception {
		image("graph/ana/Playa/a.png", 20, 20, 0);
		FacebookConnector fc = login();
		assertEquals("ana", fc.getUidFb());
		assertEquals("ana", fc.getUidFb());
		assertEquals(1, meRequests());
	}

	@Test
	public void withoutSessionReadsLogInInstead() throws Exception {
		image("graph/ana/Playa/a.png", 30, 20, 0);
		FacebookConnector fc = new FacebookConnector("app", null, RuntimeEnvironment.getApplication(), new String[] {"user_photos"});
		// The first read only starts the login, which completes at once here, so it yields null
		// and the retry succeeds.
		assertNull(fc.getAlbumList());
		assertTrue(fc.getFacebook().isSessionValid());
		assertTrue(fc.getAlbumList().contains("\"cover_photo\":\"ana.Playa.a\""));
		assertTrue(fc.getById("ana.Playa.a").contains("\"width\":30"));
		assertTrue(fc.getById("nadie.x.y").contains("error"));
	}

	@Test
	public void postOnWallReachesTheUsersFeed() throws Exception {
		image("graph/ana/Playa/a.png", 20, 20, 0);
		login().postMessageOnWall("Mi meme");
		assertEquals(Arrays.asList("Mi meme"), server.feeds.get("ana"));
	}

	@Test
	public void logoutClearsUidAndStoredSession() throws Exception {
		image("graph/ana/Playa/a.png", 20, 20, 0);
		FacebookConnector fc = login();
		fc.getUidFb();
		fc.logout();
		// Logout revokes the session on its own thread, so the test waits until the saved session
		// no longer restores.
		waitFor(() -> !SessionStore.restore(new Facebook("app"), RuntimeEnvironment.getApplication()));
		assertNull(fc.getUidFb());
		fc.login();
		assertEquals("ana", fc.getUidFb());
		assertEquals(2, meRequests());
	}
}
