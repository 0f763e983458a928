/*
 * Shares one instance whose in-memory map and disk files let a URL already fetched be served again
 * without a new download. displayImage answers a memory hit at once, on the calling thread. On a
 * miss it starts a new thread per call, which reads the disk copy or downloads it first, keeps the
 * decoded bitmap in memory and posts it back to the UI thread. Callers must set the view's tag to
 * the URL beforehand, and the memory map never drops entries.
 */
package cl.garsadex.pepsystem.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * Descarga imágenes fuera del hilo de la interfaz y las guarda en memoria y en su carpeta de
 * caché. La imagen se pone en la vista solo si el tag de ésta sigue siendo la misma URL.
 */
public class ImageManager {

	private static ImageManager instance;
	private final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private Context context;

	public static synchronized ImageManager getInstance(Context context) {
		if (instance == null) {
			instance = new ImageManager();
		}
		// Keeps the application context rather than the caller's, so the shared instance doesn't
		// hold on to an activity.
		instance.context = context.getApplicationContext();
		return instance;
	}

	public File getCacheDir() {
		File dir = new File(context.getCacheDir(), "imagenes");
		dir.mkdirs();
		return dir;
	}

	public void displayImage(final String url, final Activity activity, final ImageView imageView) {
		Bitmap bmp;
		synchronized (cache) {
			bmp = cache.get(url);
		}
		if (bmp != null) {
			imageView.setImageBitmap(bmp);
			return;
		}
		final File f = new File(getCacheDir(), String.valueOf(url.hashCode()));
		new Thread() {
			public void run() {
				final Bitmap b = getBitmap(url, f);
				// A failed load caches nothing, so the next call for that URL tries again.
				if (b == null) {
					return;
				}
				synchronized (cache) {
					cache.put(url, b);
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(b);
						}
					}
				});
			}
		}.start();
	}

	// Lee la imagen desde la caché en disco, o la descarga allí primero
	private Bitmap getBitmap(String url, File f) {
		try {
			if (!f.exists()) {
				copiar(new URL(url).openStream(), new FileOutputStream(f));
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			copiar(new FileInputStream(f), bytes);
			return BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
		} catch (Exception e) {
			e.printStackTrace();
			// The file may be only partly written, so it is removed to force a fresh download next
			// time.
			f.delete();
			return null;
		}
	}

	private static void copiar(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		out.close();
		in.close();
	}
}
