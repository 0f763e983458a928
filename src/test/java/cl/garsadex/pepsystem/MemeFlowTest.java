/*
 * Walks the meme editor one screen at a time: from the menu's camera and gallery picks, through
 * erasing, background, header and caption, to the preview. Each test seeds the G field that its
 * screen reads, drives the screen with clicks and touch events, checks the G field it writes, and
 * follows the next or previous screen with next. Picked pictures are answered by the Media
 * provider, registered under the media authority. Solid-color bitmaps let one pixel stand for a
 * whole image.
 */
package cl.garsadex.pepsystem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MemeFlowTest extends AppTest {

	/** The device's media provider, as the camera and the gallery leave it: one picture, its orientation unknown when -1. */
	public static class Media extends ContentProvider {
		static int orientation;
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			// When orientation is below zero, a query for the orientation gets an empty cursor
			// with no row at all.
			if (orientation < 0 && projection[0].equals(MediaStore.Images.Media.ORIENTATION)) {
				return c;
			}
			Object[] row = new Object[projection.length];
			for (int i = 0; i < row.length; i++) {
				// The orientation column gets the orientation and every other column gets the file
				// path, whatever the query asked for.
				row[i] = projection[i].equals(MediaStore.Images.Media.ORIENTATION) ? (Object) orientation : path;
			}
			c.addRow(row);
			return c;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	static Bitmap solid(int w, int h, int color) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	static int shown(ImageView v) {
		// Uses the top-left pixel of the shown bitmap as the image's color.
		return ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(0, 0);
	}

	static void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
	}

	static void settle() {
		// Advances the main looper's clock by a second, so switcher animations and delayed posts
		// finish before the next step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private CrearMeme pickFromMenu(int entry, int orientation, String path, Intent result) {
		Robolectric.setupContentProvider(Media.class, "media");
		Media.orientation = orientation;
		Media.path = path;
		CrearMeme menu = Robolectric.buildActivity(CrearMeme.class).setup().get();
		menu.findViewById(entry).performClick();
		// The pick is answered as the camera or the gallery would answer it: RESULT_OK with the
		// given intent, delivered to the request the menu made.
		Intent asked = shadowOf(menu).getNextStartedActivityForResult().intent;
		shadowOf(menu).receiveResult(asked, Activity.RESULT_OK, result);
		return menu;
	}

	private static Intent picture() {
		return new Intent().setData(Uri.parse("content://media/external/images/media/1"));
	}

	@Test
	public void cameraPhotoIsTurnedAndScaledForTheEditor() throws Exception {
		// Turned 90 degrees, the 640x480 photo becomes 480x640; scaled to height 492, its width is
		// 480*492/640 = 369.
		CrearMeme menu = pickFromMenu(R.id.txt_concam, 90, null, picture().putExtra("data", solid(640, 480, Color.RED)));
		assertEquals(369, G.foto_a_subir.getWidth());
		assertEquals(492, G.foto_a_subir.getHeight());
		next(menu, ComponeMeme.class);
	}

	@Test
	public void cameraThumbnailWithoutAPictureUriIsScaledUnturned() throws Exception {
		// Without a data URI no orientation is looked up, so the 640x480 photo is scaled to width
		// 492 and height 369.
		CrearMeme menu = pickFromMenu(R.id.txt_concam, 90, null, new Intent().putExtra("data", solid(640, 480, Color.RED)));
		assertEquals(492, G.foto_a_subir.getWidth());
		assertEquals(369, G.foto_a_subir.getHeight());
		next(menu, ComponeMeme.class);
	}

	@Test
	public void galleryPhotoIsSubsampledTurnedAndScaledForTheEditor() throws Exception {
		File f = folder.newFile("foto.jpg");
		FileOutputStream out = new FileOutputStream(f);
		solid(1200, 1000, Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		CrearMeme menu = pickFromMenu(R.id.txt_concel, 270, f.getPath(), picture());
		// Turned 270 degrees, 1200x1000 becomes 1000x1200, and scaling it to height 492 gives
		// width 1000*492/1200 = 410.
		assertEquals(410, G.foto_a_subir.getWidth());
		assertEquals(492, G.foto_a_subir.getHeight());
		next(menu, ComponeMeme.class);
		// with no orientation row the picture is not turned
		menu = pickFromMenu(R.id.txt_concel, -1, f.getPath(), picture());
		assertEquals(492, G.foto_a_subir.getWidth());
		assertEquals(410, G.foto_a_subir.getHeight());
		next(menu, ComponeMeme.class);
		// a file that can't be opened is passed over: the pick is the last screen started
		menu = pickFromMenu(R.id.txt_concel, 0, f.getPath() + ".no", picture());
		assertEquals(Intent.ACTION_PICK, shadowOf(menu).getNextStartedActivity().getAction());
	}

	@Test
	public void editorErasesWithTheChosenBrushRestoresAndGoesOn() throws Exception {
		G.foto_a_subir = solid(200, 100, Color.GREEN);
		ComponeMeme c = Robolectric.buildActivity(ComponeMeme.class).setup().get();
		ImageView brush4 = (ImageView) c.findViewById(R.id.img_4);
		ImageView brush20 = (ImageView) c.findViewById(R.id.img_20);
		// The widest brush starts highlighted, so these two buttons show different images.
		assertNotEquals(shown(brush4), shown(brush20));
		brush4.performClick();
		assertEquals(Color.rgb(250, 200, 0), shown(brush4));
		assertEquals(Color.rgb(70, 70, 70), shown(brush20));
		ImageView photo = (ImageView) ((ViewGroup) c.findViewById(R.id.rl_bmp_container)).getChildAt(0);
		touch(photo, MotionEvent.ACTION_DOWN, 10, 50);
		touch(photo, MotionEvent.ACTION_MOVE, 150, 50);
		Bitmap edited = ((BitmapDrawable) photo.getDrawable()).getBitmap();
		// The width-4 stroke along y=50 clears (80,50). (80,54) lies 4 pixels off the line, beyond
		// the stroke's half-width of 2, so it stays opaque.
		assertEquals(0, Color.alpha(edited.getPixel(80, 50)));
		assertEquals(255, Color.alpha(edited.getPixel(80, 54)));
		c.findViewById(R.id.btn_borrar).performClick();
		edited = ((BitmapDrawable) photo.getDrawable()).getBitmap();
		// Restoring replaces the shown bitmap with a fresh copy of the source, so the erased line
		// is gone.
		assertEquals(Color.GREEN, edited.getPixel(80, 50));
		// A tap with no move still clears a dot, which the next button hands on in G.foto_editada.
		touch(photo, MotionEvent.ACTION_DOWN, 20, 20);
		c.findViewById(R.id.btn_sig_cm).performClick();
		assertEquals(0, Color.alpha(G.foto_editada.getPixel(20, 20)));
		// Only the stroke made after the restore reaches the next screen.
		assertEquals(Color.GREEN, G.foto_editada.getPixel(80, 50));
		next(c, FondoMeme.class);
		// The same screen is still open, so its back button is clicked directly and next reads the
		// intent started after the forward one.
		c.findViewById(R.id.btn_atras_cm).performClick();
		next(c, CrearMeme.class);
	}

	@Test
	public void backgroundsWrapThePhotoDragsAndTheSnapshotHoldsBoth() throws Exception {
		G.foto_editada = solid(100, 100, Color.GREEN);
		// One transparent pixel checks that the background shows through the photo in the
		// snapshot.
		G.foto_editada.setPixel(10, 10, Color.TRANSPARENT);
		FondoMeme f = Robolectric.buildActivity(FondoMeme.class).setup().get();
		ImageSwitcher switcher = (ImageSwitcher) f.findViewById(R.id.switcher);
		assertEquals(Color.rgb(0, 90, 180), shown((ImageView) switcher.getCurrentView()));
		f.findViewById(R.id.btn_pas1).performClick();
		assertEquals(Color.rgb(150, 70, 190), shown((ImageView) switcher.getCurrentView()));
		f.findViewById(R.id.btn_pas2).performClick();
		f.findViewById(R.id.btn_pas2).performClick();
		assertEquals(Color.rgb(220, 60, 60), shown((ImageView) switcher.getCurrentView()));
		// Lets the switcher's animation finish before the photo is dragged.
		settle();
		int[] at = new int[2];
		f.findViewById(R.id.bmpfm).getLocationInWindow(at);
		// A drag of (50,30) in window coordinates, starting inside the photo, moves it by that
		// amount.
		f.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 50, at[1] + 50, 0));
		f.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, at[0] + 100, at[1] + 80, 0));
		settle();
		f.findViewById(R.id.btn_sig_fm).performClick();
		assertEquals(492, G.foto_fondo.getWidth());
		// The snapshot is 492 wide, and photo pixel (x,y) now lands at (50+x,30+y): its green at
		// (100,80), its transparent pixel at (60,40) showing the background, and (400,400), beyond
		// the 100x100 photo, showing only the background.
		assertEquals(Color.GREEN, G.foto_fondo.getPixel(50 + 50, 30 + 50));
		assertEquals(Color.rgb(220, 60, 60), G.foto_fondo.getPixel(50 + 10, 30 + 10));
		assertEquals(Color.rgb(220, 60, 60), G.foto_fondo.getPixel(400, 400));
		next(f, EncabezadoMeme.class);
		f.findViewById(R.id.btn_atras_fm).performClick();
		next(f, ComponeMeme.class);
	}

	@Test
	public void headersWrapAndTheSnapshotPutsOneOverTheBackground() throws Exception {
		G.foto_fondo = solid(492, 492, Color.BLUE);
		EncabezadoMeme e = Robolectric.buildActivity(EncabezadoMeme.class).setup().get();
		ImageSwitcher switcher = (ImageSwitcher) e.findViewById(R.id.switcher);
		e.findViewById(R.id.btn_hdr_p1).performClick();
		assertEquals(Color.rgb(140, 40, 170), shown((ImageView) switcher.getCurrentView()));
		e.findViewById(R.id.btn_hdr_p2).performClick();
		e.findViewById(R.id.btn_hdr_p2).performClick();
		assertEquals(Color.rgb(30, 160, 60), shown((ImageView) switcher.getCurrentView()));
		// Lets the switcher finish, so the snapshot takes the header now shown.
		settle();
		e.findViewById(R.id.btn_sig_em).performClick();
		// The header covers the top of the snapshot at (100,50), while (100,300) lower down still
		// shows the blue background.
		assertEquals(Color.rgb(30, 160, 60), G.foto_encabezado.getPixel(100, 50));
		assertEquals(Color.BLUE, G.foto_encabezado.getPixel(100, 300));
		next(e, TextoMeme.class);
	}

	@Test
	public void captionIsDrawnInTheCaptionFontIntoTheSnapshot() throws Exception {
		G.foto_encabezado = solid(492, 492, Color.BLUE);
		TextoMeme t = Robolectric.buildActivity(TextoMeme.class).setup().get();
		TextView caption = (TextView) t.findViewById(R.id.txt_meme);
		// The caption view is given a font of its own before any text is entered.
		assertNotEquals(Typeface.DEFAULT, caption.getTypeface());
		((EditText) t.findViewById(R.id.txt_input)).setText("HOLA");
		t.findViewById(R.id.btn_sig_tm).performClick();
		assertEquals("HOLA", caption.getText().toString());
		// Counts white pixels in the bottom 120 rows, y 372 to 491, where the caption is drawn;
		// more than 100 of them means text was rendered there.
		int white = 0;
		for (int x = 0; x < 492; x++) {
			for (int y = 372; y < 492; y++) {
				white += G.foto_lista.getPixel(x, y) == Color.WHITE ? 1 : 0;
			}
		}
		assertTrue(white > 100);
		assertEquals(Color.BLUE, G.foto_lista.getPixel(10, 10));
		next(t, VistaMeme.class);
	}

	@Test
	public void previewShowsTheMemeAndMovesOnOrBack() throws Exception {
		G.foto_lista = solid(492, 492, Color.MAGENTA);
		VistaMeme v = Robolectric.buildActivity(VistaMeme.class).setup().get();
		assertEquals(Color.MAGENTA, shown((ImageView) v.findViewById(R.id.bmpvm)));
		v.findViewById(R.id.btn_sig_vm).performClick();
		next(v, PublicaMeme.class);
		v.findViewById(R.id.btn_atras_vm).performClick();
		next(v, EncabezadoMeme.class);
	}
}
