/*
 * Tests the gallery screens against fixtures in the server's folder. PNGs under graph are read as
 * a user's albums and photos, and PNGs under personajes as the characters. Memes are uploaded
 * through G.ConexionWS itself. Each test checks how many items the adapter lists, how a tapped
 * picture is scaled into G.foto_a_subir, which web service requests were made, and what the screen
 * shows when loading fails.
 */
package cl.garsadex.pepsystem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import cl.garsadex.pepsystem.facebook.FacebookConnector;
import cl.garsadex.pepsystem.facebook.SessionEvents;
import cl.garsadex.pepsystem.personajes_pepsi.GaleriaPersonajesPepsi;
import cl.garsadex.pepsystem.selector_fotos.GaleriaFotos;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GaleriasTest extends AppTest {

	private static boolean shown(Gallery gallery) {
		// Images load off the main thread, so a gallery counts as shown only once its selected
		// view has a drawable.
		return gallery.getSelectedView() != null && ((ImageView) gallery.getSelectedView()).getDrawable() != null;
	}

	@Test
	public void facebookPhotosAreListedAndATapOpensTheEditor() throws Exception {
		image("graph/ana/Playa/a.png", 200, 100, 0xff0000);
		image("graph/ana/Playa/b.png", 100, 300, 0x0000ff);
		login();
		CrearMeme menu = Robolectric.buildActivity(CrearMeme.class).setup().get();
		menu.findViewById(R.id.txt_confb).performClick();
		GaleriaFacebook g = next(menu, GaleriaFacebook.class);
		assertTrue(server.requests.contains("/ws/fotosUsuario.php"));
		Gallery gallery = (Gallery) g.findViewById(R.id.gallery_albums);
		assertEquals(2, gallery.getAdapter().getCount());
		waitFor(() -> shown(gallery));
		// Item 1 is the 100x300 photo; scaled to height 492, its width becomes 100*492/300 = 164.
		gallery.performItemClick(gallery.getSelectedView(), 1, 1);
		assertEquals(164, G.foto_a_subir.getWidth());
		assertEquals(492, G.foto_a_subir.getHeight());
		next(g, ComponeMeme.class);
		// back in the gallery, another tap takes that photo
		gallery.performItemClick(gallery.getSelectedView(), 0, 0);
		// Item 0 is 200x100, so it is scaled to width 492 and its height becomes 100*492/200 =
		// 246.
		assertEquals(246, G.foto_a_subir.getHeight());
		next(g, ComponeMeme.class);
		// a photo that can't be downloaded is passed over
		new java.io.File(folder.getRoot(), "graph/ana/Playa/b.png").delete();
		gallery.performItemClick(gallery.getSelectedView(), 1, 1);
		assertNull(shadowOf(g).getNextStartedActivity());
	}

	@Test
	public void facebookPhotosWithoutTheWebServiceToastTheError() throws Exception {
		image("graph/ana/Playa/a.png", 20, 20, 0);
		login();
		// The web service is gone before the menu opens, so the photo list request fails; only the
		// toast's prefix is compared.
		server.stop();
		CrearMeme menu = Robolectric.buildActivity(CrearMeme.class).setup().get();
		menu.findViewById(R.id.txt_confb).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error de conexi"));
	}

	@Test
	public void pepsiCharactersAreShownAndATapOpensTheEditor() throws Exception {
		String[] names = {"amiga1", "amiga2", "amiga3", "amiga4", "amigo1", "amigo2", "amigo3", "chico1", "chico2", "mama1", "mama2", "papa1", "papa2"};
		for (int i = 0; i < names.length; i++) {
			// Thirteen characters, 100 to 112 pixels wide and 50 high, so each one can be told
			// apart by its width.
			image("personajes/" + names[i] + ".png", 100 + i, 50, 0x00ff00);
		}
		GaleriaPersonajesPepsi g = Robolectric.buildActivity(GaleriaPersonajesPepsi.class).setup().get();
		Gallery gallery = (Gallery) g.findViewById(R.id.gallery_albums);
		assertEquals(13, gallery.getAdapter().getCount());
		waitFor(() -> shown(gallery));
		gallery.performItemClick(gallery.getSelectedView(), 12, 12);
		assertEquals(492, G.foto_a_subir.getWidth());
		// Item 12 is the last and is 112 wide, so it is scaled to width 492 and height 50*492/112,
		// which integer division makes 219.
		assertEquals(50 * 492 / 112, G.foto_a_subir.getHeight());
		next(g, ComponeMeme.class);
	}

	private void upload(String owner, boolean publish) {
		Bitmap meme = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		// The response is split at | and its first field is taken as the new meme's id, which the
		// publish call then uses.
		String id = G.ConexionWS(G.base + "guardarFotoGenerada.php", "Id_movil=" + owner + "&token=x&tipo_compartir=mail", meme, "imagen").split("\\|")[0];
		if (publish) {
			G.ConexionWS(G.base + "publicarFoto.php?Id_movil=" + owner + "&id_imagen=" + id);
		}
	}

	@Test
	public void pepsiGalleryPagesThroughPublishedMemes() throws Exception {
		for (int i = 0; i < 7; i++) {
			upload("otro", true);
		}
		// Seven published memes and one that is not, which no page should list.
		upload("otro", false);
		G.tipoGaleriaActual = "pepsi";
		GaleriaPepsi g = Robolectric.buildActivity(GaleriaPepsi.class).setup().get();
		assertEquals("GALERIA PEPSI", ((TextView) g.findViewById(R.id.txt_titulo_gal)).getText().toString());
		Gallery gallery = (Gallery) g.findViewById(R.id.gallery_pepsi);
		waitFor(() -> gallery.getAdapter() != null);
		assertEquals(5, gallery.getAdapter().getCount());
		assertTrue(server.requests.contains("/ws/getGaleriaPepsi.php?t=988&contador=1"));
		// Selecting the last item of the first page asks for the next page, with contador=5.
		gallery.setSelection(4);
		waitFor(() -> gallery.getAdapter().getCount() > 5);
		assertTrue(server.requests.contains("/ws/getGaleriaPepsi.php?t=988&contador=5"));
		// the next page starts at the fifth meme, which the gallery shows again
		assertEquals(8, gallery.getAdapter().getCount());
	}

	@Test
	public void myGalleryShowsTheUsersOwnMemes() throws Exception {
		image("graph/ana/Playa/a.png", 20, 20, 0);
		login();
		upload("ana", false);
		upload("ana", true);
		upload("otro", true);
		G.tipoGaleriaActual = "migal";
		GaleriaPepsi g = Robolectric.buildActivity(GaleriaPepsi.class).setup().get();
		assertEquals("MI GALERIA", ((TextView) g.findViewById(R.id.txt_titulo_gal)).getText().toString());
		Gallery gallery = (Gallery) g.findViewById(R.id.gallery_pepsi);
		waitFor(() -> gallery.getAdapter() != null);
		// Both of the logged-in user's uploads are listed, published or not, and the other owner's
		// meme is not.
		assertEquals(2, gallery.getAdapter().getCount());
	}

	@Test
	public void albumsWithCoversAreListedAndATapOpensTheirPhotos() throws Exception {
		image("graph/luis/Fiesta/f1.png", 60, 40, 0xff0000);
		image("graph/luis/Playa/p1.png", 30, 90, 0x0000ff);
		// An album with no photos and another user's album: only the chosen user's two albums with
		// covers are expected below.
		new java.io.File(folder.getRoot(), "graph/luis/Vacio").mkdirs();
		image("graph/ana/Casa/c1.png", 20, 20, 0);
		login();
		G.uid_amigo_elegido = "luis";
		GaleriaAlbumes g = Robolectric.buildActivity(GaleriaAlbumes.class).setup().get();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Gallery gallery = (Gallery) g.findViewById(R.id.gallery_albums);
		waitFor(() -> gallery.getAdapter() != null);
		assertArrayEquals(new String[] {"luis.Fiesta", "luis.Playa"}, G.selector_albums_aid);
		// Covers follow album order, so [1][0] is the width of the 30x90 cover in the second
		// album.
		assertEquals(30, G.selector_albums_coverurl_dimensiones[1][0]);
		// Waits for the loading dialog to close before tapping.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		gallery.performItemClick(gallery.getSelectedView(), 1, 1);
		assertEquals("luis.Playa", G.album_elegido_aid);
		next(g, GaleriaFotos.class);
	}

	@Test
	public void albumsOfAnUnknownUserEndTheLoadAfterTheLogin() throws Exception {
		image("graph/ana/Casa/c1.png", 20, 20, 0);
		// No login is done before the screen opens, and the chosen id has no albums on the server,
		// so the load must end in an error toast with the progress dialog closed.
		G.facebookConnector = new FacebookConnector("app", null, RuntimeEnvironment.getApplication(), new String[] {"user_photos"});
		G.uid_amigo_elegido = "nadie";
		Robolectric.buildActivity(GaleriaAlbumes.class).setup();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error en conexi"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// a later login elsewhere leaves this screen alone
		SessionEvents.onLoginSuccess();
	}

	@Test
	public void albumPhotosAreListedAndATapStoresTheChosenPhoto() throws Exception {
		image("graph/ana/Playa/p1.png", 60, 40, 0xff0000);
		image("graph/ana/Playa/p2.png", 30, 90, 0x0000ff);
		login();
		G.album_elegido_aid = "ana.Playa";
		GaleriaFotos g = Robolectric.buildActivity(GaleriaFotos.class).setup().get();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Gallery gallery = (Gallery) g.findViewById(R.id.gallery_albums);
		waitFor(() -> gallery.getAdapter() != null);
		assertEquals(2, gallery.getAdapter().getCount());
		gallery.performItemClick(gallery.getSelectedView(), 1, 1);
		// The server serves its folder under files/, so the full-size URL is the fixture's path
		// there; the preview URL is the list entry for the same item.
		assertEquals(server.url + "files/graph/ana/Playa/p2.png", G.url_fb_pepsinometro);
		assertEquals(G.selector_fotos_imgurl[1], G.url_fb_pepsinometro_prev);
		// A tap here only records the URLs; it doesn't load the photo into G.foto_a_subir.
		assertNull(G.foto_a_subir);
	}
}
