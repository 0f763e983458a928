/*
 * Tests the share screen: mail, Twitter, Facebook, publishing to the Pepsi gallery, and going
 * back. Each test puts a red bitmap in G as the meme before building the activity. Every share
 * first uploads that bitmap to guardarFotoGenerada.php, and the stub server stores it as
 * memes/ID.jpg with ids counting from 1. Uploads run off the main thread, so tests wait with
 * waitFor and check what the server logged.
 */
package cl.garsadex.pepsystem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Gallery;

import cl.garsadex.pepsystem.facebook.FacebookConnector;
import cl.garsadex.pepsystem.util.ImageManager;

import cl.garsadex.pepsystem.facebook.SessionEvents;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PublicaMemeTest extends AppTest {

	private PublicaMeme open() {
		G.foto_lista = MemeFlowTest.solid(492, 492, Color.RED);
		return Robolectric.buildActivity(PublicaMeme.class).setup().get();
	}

	private long count(String prefix) {
		// The server's handler threads append to requests while holding the server's monitor, so
		// the list is read under the same lock.
		synchronized (server) {
			return server.requests.stream().filter(r -> r.startsWith(prefix)).count();
		}
	}

	private void waitForToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void mailUploadsWritesTheJpegAndOffersToSendIt() throws Exception {
		PublicaMeme p = open();
		// a second tap before the upload has started only logs
		CountDownLatch busy = new CountDownLatch(1);
		// This task holds AsyncTask's serial executor until the latch opens, so the upload queued
		// by the first tap cannot start before the second tap.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
			}
		});
		try {
			p.findViewById(R.id.imageView2).performClick();
			p.findViewById(R.id.imageView1).performClick();
		} finally {
			// Released in finally so that a failing click cannot leave the executor blocked for
			// later tasks.
			busy.countDown();
		}
		// a second tap while the upload runs (its result not yet taken) only logs
		while (count("/ws/guardarFotoGenerada.php") == 0) {
			Thread.sleep(10);
		}
		p.findViewById(R.id.imageView1).performClick();
		waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The chooser wraps an ACTION_SEND whose stream is the JPEG written into ImageManager's
		// cache folder.
		File jpeg = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(new File(ImageManager.getInstance(p).getCacheDir(), "pepsystem.jpg"), jpeg);
		assertEquals(492, BitmapFactory.decodeFile(jpeg.getPath()).getWidth());
		// The stub stored the upload under the id the app kept in G.idfoto.
		assertTrue(new File(folder.getRoot(), "memes/" + G.idfoto + ".jpg").exists());
		// Three taps, one upload: neither ignored tap reached the server.
		assertEquals(1, count("/ws/guardarFotoGenerada.php"));
		assertNull(shadowOf(p).getNextStartedActivity());
	}

	@Test
	public void twitterOpensThePublishPageWithTheUploadedMemesUrl() throws Exception {
		PublicaMeme p = open();
		// imageView1 is the Twitter share; the first upload on a fresh server gets id 1, so the
		// page receives the stub's files/memes/1.jpg address.
		p.findViewById(R.id.imageView1).performClick();
		waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
		Intent browse = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals(G.base + "publicarTwitter.php?url_imagen=" + server.url + "files/memes/1.jpg", browse.getDataString());
	}

	@Test
	public void facebookLogsInFirstThenTheMemeShowsInTheUsersPhotos() throws Exception {
		image("graph/ana/Playa/a.png", 20, 20, 0);
		// A new connector has no session, so the tap must log in before the upload.
		G.facebookConnector = new FacebookConnector("app", null, RuntimeEnvironment.getApplication(), new String[] {"publish_stream"});
		PublicaMeme p = open();
		p.findViewById(R.id.btn_fbk).performClick();
		waitForToast("Imagen publicada en Facebook");
		assertEquals("ana", G.uid);
		// A Facebook share makes the stub copy the upload into graph/ana/Pepsystem/meme1.jpg,
		// which its Graph then lists as album Pepsystem and photo ana.Pepsystem.meme1.
		assertTrue(G.facebookConnector.getById("ana/albums").contains("\"name\":\"Pepsystem\""));
		assertTrue(G.facebookConnector.getById("ana.Pepsystem/photos").contains("\"id\":\"ana.Pepsystem.meme1\""));
		// with the session kept, the next share goes at once
		ShadowToast.reset();
		p.findViewById(R.id.btn_fbk).performClick();
		waitForToast("Imagen publicada en Facebook");
		assertTrue(G.facebookConnector.getById("ana.Pepsystem/photos").contains("\"id\":\"ana.Pepsystem.meme2\""));
		// A single token request across both shares shows that the second share reused the
		// session.
		assertEquals(1, count("/oauth/access_token"));
		// a later login elsewhere shares nothing
		SessionEvents.onLoginSuccess();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void publishSendsTheMemeToThePepsiGallery() throws Exception {
		image("graph/ana/Playa/a.png", 20, 20, 0);
		login();
		PublicaMeme p = open();
		p.findViewById(R.id.btn_publicar).performClick();
		waitForToast("Imagen publicada");
		// The publish call names the uploaded id 1 and its URL, and the stub then marks that meme
		// as published.
		assertEquals(1, count("/ws/publicarFoto.php?Modelo=Android&Id_movil=ana&token=" + G.token + "&id_imagen=1&url_imagen=" + G.urlFoto));
		// Selects the Pepsi gallery, which lists only published memes, before the gallery screen
		// is built.
		G.tipoGaleriaActual = "pepsi";
		GaleriaPepsi g = Robolectric.buildActivity(GaleriaPepsi.class).setup().get();
		Gallery gallery = (Gallery) g.findViewById(R.id.gallery_pepsi);
		waitFor(() -> gallery.getAdapter() != null);
		assertEquals(G.urlFoto, gallery.getSelectedView().getTag());
	}

	@Test
	public void backOpensTheHeaderScreen() throws Exception {
		PublicaMeme p = open();
		G.foto_fondo = G.foto_lista;
		p.findViewById(R.id.btn_atras_pm).performClick();
		next(p, EncabezadoMeme.class);
	}
}
