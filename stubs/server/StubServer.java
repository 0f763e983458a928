/*
 * Stub server for the tests: a small working replacement for the servers the app talks to, which
 * can't be had here. It serves what a folder made by the test holds:
 *   personajes/NAME.png            the Pepsi characters, at /mobile/personajes/NAME.png
 *   graph/UID/ALBUM/PHOTO.png      Facebook users, their albums and their photos
 * and answers, routed by path:
 *   /ws/...                        the app's web service (G.base): fotosUsuario.php,
 *                                  guardarFotoGenerada.php, publicarFoto.php, getGaleriaPepsi.php
 *                                  and getMiGaleria.php; uploaded memes are kept in memes/
 *   /files/...                     the folder's files (album photos, stored memes)
 *   anything else                  the Graph that the Facebook SDK stand-in calls
 * It binds 127.0.0.1 on a free port and also takes proxy-form requests, so the Graph address and
 * media.example reach it once useAsProxy() has set http.proxyHost and http.proxyPort.
 */
package cl.garsadex.pepsystem;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

	private final File dir;
	private final HttpServer http;
	/** The address of this server, ending in a slash. */
	public final String url;
	/** Each request's path and query, in arrival order. */
	public final List<String> requests = new ArrayList<String>();
	/** The messages posted to each user's feed. */
	public final Map<String, List<String>> feeds = new HashMap<String, List<String>>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	// Stored memes: id, owner, published ("1" or "0")
	private final List<String[]> memes = new ArrayList<String[]>();

	public StubServer(File dir) throws IOException {
		this.dir = dir;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
		http.start();
		url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/** Sends plain-http requests for other hosts here, as a proxy. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		synchronized (this) {
			requests.add(path + (query == null ? "" : "?" + query));
		}
		Map<String, Object> params = new HashMap<String, Object>();
		form(query, params);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(body, type.replaceAll(".*boundary=([^;]+).*", "$1"), params);
		} else {
			form(new String(body, StandardCharsets.ISO_8859_1), params);
		}
		int status = 200;
		byte[] answer;
		try {
			if (path.startsWith("/files/") || path.startsWith("/mobile/personajes/")) {
				File f = new File(dir, path.startsWith("/files/") ? path.substring(7) : path.substring(8));
				answer = Files.readAllBytes(f.toPath());
			} else if (path.startsWith("/ws/")) {
				answer = webService(path.substring(4), params).getBytes(StandardCharsets.UTF_8);
			} else {
				answer = graph(path.substring(1), ex.getRequestMethod(), params).toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (GraphError e) {
			status = 400;
			answer = e.json.getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			status = 404;
			e.printStackTrace();
			answer = e.toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.sendResponseHeaders(status, answer.length);
		OutputStream out = ex.getResponseBody();
		out.write(answer);
		out.close();
	}

	// ---- The app's web service ----

	private synchronized String webService(String script, Map<String, Object> p) throws IOException {
		if (script.equals("fotosUsuario.php")) {
			String uid = tokens.get((String) p.get("access_token"));
			if (uid == null) {
				return "ERROR: token no valido";
			}
			List<String> entries = new ArrayList<String>();
			for (File album : list(new File(dir, "graph/" + uid))) {
				for (File photo : list(album)) {
					String u = fileUrl(photo);
					entries.add(photoId(photo) + "*" + album.getName() + "*" + u + "*" + u);
				}
			}
			return String.join("|", entries);
		}
		if (script.equals("guardarFotoGenerada.php")) {
			String id = String.valueOf(memes.size() + 1);
			File meme = new File(dir, "memes/" + id + ".jpg");
			meme.getParentFile().mkdirs();
			Files.write(meme.toPath(), (byte[]) p.get("imagen"));
			memes.add(new String[] {id, (String) p.get("Id_movil"), "0"});
			if ("facebook".equals(p.get("tipo_compartir"))) {
				String uid = tokens.get((String) p.get("token"));
				if (uid == null) {
					return "ERROR: token no valido";
				}
				File album = new File(dir, "graph/" + uid + "/Pepsystem");
				album.mkdirs();
				Files.copy(meme.toPath(), new File(album, "meme" + id + ".jpg").toPath());
			}
			return id + "|" + fileUrl(meme);
		}
		if (script.equals("publicarFoto.php")) {
			for (String[] m : memes) {
				if (m[0].equals(p.get("id_imagen"))) {
					m[1] = (String) p.get("Id_movil");
					m[2] = "1";
					return "OK";
				}
			}
			return "ERROR: imagen no existe";
		}
		boolean pepsi = script.equals("getGaleriaPepsi.php");
		if (pepsi || script.equals("getMiGaleria.php")) {
			List<String> urls = new ArrayList<String>();
			for (String[] m : memes) {
				if (pepsi ? m[2].equals("1") : m[1].equals(p.get("Id_movil"))) {
					urls.add(fileUrl(new File(dir, "memes/" + m[0] + ".jpg")));
				}
			}
			// contador counts from 1: the first meme of the page
			int from = Math.min(Math.max(Integer.parseInt((String) p.get("contador")) - 1, 0), urls.size());
			return String.join("|", urls.subList(from, Math.min(from + 5, urls.size())));
		}
		throw new IOException("no existe " + script);
	}

	// ---- The Graph ----

	private static class GraphError extends Exception {
		final String json;

		GraphError(String type, String message) {
			json = "{\"error\":{\"type\":\"" + type + "\",\"message\":\"" + message + "\"}}";
		}
	}

	private synchronized Object graph(String path, String method, Map<String, Object> p)
			throws GraphError, JSONException, IOException {
		List<String> users = new ArrayList<String>();
		for (File u : list(new File(dir, "graph"))) {
			users.add(u.getName());
		}
		if (path.equals("oauth/access_token")) {
			if (users.isEmpty()) {
				throw new GraphError("OAuthException", "No user");
			}
			// Unlike the Graph, no client credentials or code are checked: any request gets a
			// fresh token bound to the first user folder in name order.
			String token = UUID.randomUUID().toString();
			tokens.put(token, users.get(0));
			return new JSONObject().put("access_token", token);
		}
		String me = tokens.get((String) p.get("access_token"));
		if (me == null) {
			throw new GraphError("OAuthException", "Invalid OAuth access token.");
		}
		path = path.replaceFirst("^me\\b", me);
		String[] parts = path.split("/");
		String[] ids = parts[0].split("\\.");
		// A user object carries only id and name, both taken from the folder name.
		if (parts.length == 1 && ids.length == 1 && users.contains(ids[0])) {
			return new JSONObject().put("id", ids[0]).put("name", ids[0]);
		}
		if (parts.length == 1 && ids.length == 3) {
			return photo(new File(dir, "graph/" + ids[0] + "/" + ids[1]), ids[2]);
		}
		if (parts.length == 2 && parts[1].equals("albums") && users.contains(ids[0])) {
			JSONArray data = new JSONArray();
			for (File album : list(new File(dir, "graph/" + ids[0]))) {
				JSONObject a = new JSONObject().put("id", ids[0] + "." + album.getName()).put("name", album.getName());
				File[] photos = list(album);
				if (photos.length > 0) {
					a.put("cover_photo", photoId(photos[0]));
				}
				data.put(a);
			}
			return new JSONObject().put("data", data);
		}
		if (parts.length == 2 && parts[1].equals("photos") && ids.length == 2) {
			JSONArray data = new JSONArray();
			for (File photo : list(new File(dir, "graph/" + ids[0] + "/" + ids[1]))) {
				data.put(photo(photo.getParentFile(), photoId(photo).split("\\.")[2]));
			}
			return new JSONObject().put("data", data);
		}
		if (path.equals(me + "/feed") && method.equals("POST")) {
			List<String> feed = feeds.computeIfAbsent(me, k -> new ArrayList<String>());
			feed.add((String) p.get("message"));
			return new JSONObject().put("id", me + "_" + feed.size());
		}
		if (path.equals(me + "/permissions") && method.equals("DELETE")) {
			tokens.values().remove(me);
			return new JSONObject().put("success", true);
		}
		throw new GraphError("GraphMethodException", "Unsupported " + method + " request.");
	}

	private JSONObject photo(File album, String name) throws GraphError, JSONException, IOException {
		for (File f : list(album)) {
			if (f.getName().startsWith(name + ".")) {
				BufferedImage img = ImageIO.read(f);
				String u = fileUrl(f);
				JSONArray images = new JSONArray();
				// The Graph lists a photo in several sizes; here both entries are the original
				// file at its full size.
				for (int i = 0; i < 2; i++) {
					images.put(new JSONObject().put("source", u).put("width", img.getWidth()).put("height", img.getHeight()));
				}
				return new JSONObject().put("id", photoId(f)).put("picture", u).put("source", u).put("images", images);
			}
		}
		throw new GraphError("GraphMethodException", "Unknown object " + name);
	}

	// ---- Helpers ----

	// Photo ids are uid.album.name, built from the folder
	private static String photoId(File photo) {
		File album = photo.getParentFile();
		String name = photo.getName();
		return album.getParentFile().getName() + "." + album.getName() + "." + name.substring(0, name.lastIndexOf('.'));
	}

	private String fileUrl(File f) {
		return url + "files/" + dir.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
	}

	private static File[] list(File folder) {
		File[] files = folder.listFiles();
		files = files == null ? new File[0] : files;
		Arrays.sort(files);
		return files;
	}

	private static void form(String text, Map<String, Object> params) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				params.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
	}

	// Each part of a multipart body becomes a parameter: text for plain parts, bytes for files
	private static void multipart(byte[] body, String boundary, Map<String, Object> params) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + boundary)) {
			int headerEnd = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (headerEnd < 0 || name < 0) {
				continue;
			}
			String key = part.substring(name + 6, part.indexOf('"', name + 6));
			byte[] value = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			boolean file = part.substring(0, headerEnd).contains("filename=");
			params.put(key, file ? value : new String(value, StandardCharsets.UTF_8));
		}
	}
}
