/*
 * Holds the static state that the screens pass to one another, such as each meme step's bitmap,
 * the user's ids and the selector lists, plus helpers that call the web service at base. The three
 * ConexionWS overloads pick the request by their arguments: a GET, a form POST, or a multipart
 * POST carrying a JPEG. All of them send through ejecutar, which uses a new client each time.
 * Failures are reported differently: the GET returns null and the POSTs return a string beginning
 * with "ERROR: ", so callers must test for the one that matches the overload they used.
 */
package cl.garsadex.pepsystem;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import cl.garsadex.pepsystem.facebook.FacebookConnector;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Estado compartido entre las pantallas y conexiones con el web service.
 */
public class G {
	// Dirección del web service
	public static String base = "https://ws.example/Facebook/pepsystem/WS/";

	public static int screenW, screenH, screenG, screenC;
	/**
	 * Set to "fwd" or "bwd" by a screen just before it starts the next or the previous one.
	 */
	public static String direccion;
	public static FacebookConnector facebookConnector;
	public static String uid, token, uid_amigo_elegido, album_elegido_aid, tipoGaleriaActual;

	// Fotos del meme en cada paso
	public static Bitmap foto_a_subir, foto_editada, foto_fondo, foto_encabezado, foto_lista;
	public static String idfoto, urlFoto;

	public static String[] fotos_facebook, fotos_perfil_facebook, personajes_pepsi;
	public static String[] selector_albums_aid, selector_albums_nombre, selector_albums_coverurl;
	public static int[][] selector_albums_coverurl_dimensiones;
	public static String[] selector_fotos_id, selector_fotos_imgurl, selector_fotos_imgurl_grande;
	public static int[][] selector_fotos_imgurl_dimensiones;
	public static String url_fb_pepsinometro, url_fb_pepsinometro_prev;

	/**
	 * GET: devuelve el cuerpo de la respuesta, o null si falla.
	 */
	public static String ConexionWS(String url) {
		try {
			return ejecutar(new HttpGet(url));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * POST de formulario; params como "a=1&b=2". Si falla devuelve "ERROR: ...".
	 */
	public static String ConexionWS(String url, String params) {
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(parametros(params), "UTF-8"));
			return ejecutar(post);
		} catch (Exception e) {
			e.printStackTrace();
			return "ERROR: " + e;
		}
	}

	/**
	 * POST multipart: cada parámetro es una parte y la imagen va como JPEG en el campo indicado.
	 */
	public static String ConexionWS(String url, String params, Bitmap imagen, String campo) {
		try {
			HttpPost post = new HttpPost(url);
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			for (NameValuePair p : parametros(params)) {
				reqEntity.addPart(p.getName(), new StringBody(p.getValue()));
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Quality is 90. The part's file name is the field name plus .jpg, so the field imagen
			// is sent as imagen.jpg.
			imagen.compress(CompressFormat.JPEG, 90, bos);
			reqEntity.addPart(campo, new ByteArrayBody(bos.toByteArray(), "image/jpeg", campo + ".jpg"));
			post.setEntity(reqEntity);
			return ejecutar(post);
		} catch (Exception e) {
			e.printStackTrace();
			return "ERROR: " + e;
		}
	}

	private static List<NameValuePair> parametros(String params) {
		List<NameValuePair> lista = new ArrayList<NameValuePair>();
		// Splits at each & and then at the first = only, with no URL decoding: "a=1&b&c=x=y" gives
		// a=1, b with an empty value, and c=x=y. A null params throws here, and the calling
		// overload turns that into its error string.
		for (String par : params.split("&")) {
			int i = par.indexOf('=');
			lista.add(new BasicNameValuePair(i < 0 ? par : par.substring(0, i), i < 0 ? "" : par.substring(i + 1)));
		}
		return lista;
	}

	private static String ejecutar(HttpUriRequest request) throws Exception {
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse response = httpClient.execute(request);
		// The body is read as UTF-8 when the response names no charset of its own.
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
