// Stand-in for the app's server, for local runs and tests: the app's real server is not available.
// This file holds the HTTP side: it reads query strings, form bodies and multipart bodies, serves
// pictures and public pages, and hands every API path to Api, which keeps the state.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs a loopback HTTP server with one handler that routes by path. /files/ returns the stored
 * bytes from Api, and /a/ and /t/ return HTML pages that Api builds. Every other path has its
 * query, form or multipart body parsed into a Req and passed to Api.handle, and a null reply there
 * becomes a 404 JSON reply. Api holds all state, and the public accessors let tests read that
 * state back. Any throwable during a request becomes a 500 JSON reply, and the exchange is closed
 * in every case.
 */
public class StubServer {
	/** A file part of a multipart body. */
	static final class Upload {
		final String filename;
		final byte[] bytes;
		Upload(String filename, byte[] bytes) {
			this.filename = filename;
			this.bytes = bytes;
		}
	}

	/** One API request: its parameters, its uploaded files and the base URL it came in on. */
	static final class Req {
		final Map<String, String> params = new HashMap<>();
		final Map<String, Upload> files = new HashMap<>();
		String base;
		/** The parameter, or "" when absent. */
		String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}
	}

	private final HttpServer http;
	private final ExecutorService pool;
	private final Api api;

	private StubServer(HttpServer http, ExecutorService pool, Api api) {
		this.http = http;
		this.pool = pool;
		this.api = api;
	}

	/** Starts on 127.0.0.1:port (0 = a free port); the share key is the system property stub.shareKey or the app's key. */
	public static StubServer start(int port) {
		String shareKey = System.getProperty("stub.shareKey", Api.DEFAULT_SHARE_KEY);
		try {
			HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			ExecutorService pool = Executors.newCachedThreadPool();
			StubServer s = new StubServer(h, pool, new Api(shareKey));
			h.createContext("/", s::serve);
			h.setExecutor(pool);
			h.start();
			return s;
		} catch (Exception e) {
			throw new RuntimeException("stub server failed to start", e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** e.g. http://127.0.0.1:PORT (no trailing slash). */
	public String url() {
		return "http://127.0.0.1:" + port();
	}

	/** The last SMS code sent to this mobile, or null. */
	public String lastCode(String mobile) {
		return api.lastCode(mobile);
	}

	/** A copy of the user with this mobile (password, amount, pic, intro, region, ... and card when bound), or null. */
	public JSONObject user(String mobile) {
		return api.user(mobile);
	}

	/** Copies of the articles of the user with this mobile (with pics, view_num, share_num), oldest first. */
	public JSONArray articles(String mobile) {
		return api.articles(mobile);
	}

	/** Copies of the task joins of the user with this mobile (join_id, tasks_id, wx, status, view_num). */
	public JSONArray joins(String mobile) {
		return api.joins(mobile);
	}

	/** Copies of the feedback stored so far (uid, cont, addymd). */
	public JSONArray feedback() {
		return api.feedback();
	}

	/** Sets the newest version the server knows (seed.json's version.newest at start). */
	public void setNewest(String version) {
		api.setNewest(version);
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(s.url());
		new CountDownLatch(1).await();
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = host == null || host.isEmpty() ? url() : "http://" + host;
			Req r = new Req();
			r.base = base;
			parseUrlencoded(ex.getRequestURI().getRawQuery(), r.params);
			if (path.startsWith("/files/")) {
				byte[] b = api.file(path.substring(7));
				if (b == null) send(ex, 404, "text/plain; charset=utf-8", bytes("not found"));
				else send(ex, 200, Api.typeOf(path), b);
			} else if (path.startsWith("/download/")) {
				// Every /download/ path gets a short text body naming the path under the Android
				// package content type, so the client receives no installable package from this
				// stub.
				send(ex, 200, "application/vnd.android.package-archive", bytes("placeholder package " + path));
			} else if (path.startsWith("/a/") || path.startsWith("/t/")) {
				String id = path.substring(3);
				String html = path.startsWith("/a/") ? api.articlePage(id, base) : api.taskPage(id, r.p("join"), base);
				if (html == null) send(ex, 404, "text/html; charset=utf-8", bytes("<html><body>页面不存在</body></html>"));
				else send(ex, 200, "text/html; charset=utf-8", bytes(html));
			} else {
				byte[] body = ex.getRequestBody().readAllBytes();
				String ct = ex.getRequestHeaders().getFirst("Content-Type");
				if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
					Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
					if (m.find()) parseMultipart(body, m.group(1), r);
				} else {
					parseUrlencoded(new String(body, StandardCharsets.UTF_8), r.params);
				}
				JSONObject reply = api.handle(path, r);
				if (reply == null) sendJson(ex, 404, Api.reply(0, "接口不存在: " + path, new JSONObject()));
				else sendJson(ex, 200, reply);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				sendJson(ex, 500, Api.reply(0, "服务器错误: " + t, new JSONObject()));
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static void sendJson(HttpExchange ex, int code, JSONObject reply) throws IOException {
		send(ex, code, "application/json; charset=utf-8", bytes(reply.toString()));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		if (b.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(b);
			}
		}
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	static void parseUrlencoded(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (Exception e) {
				into.put(k, v);
			}
		}
	}

	private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

	/**
	 * Splits a multipart/form-data body into text fields and files. Parts are found between
	 * "\r\n--boundary" lines; parts without headers (android-async-http 1.4.3 can leave an empty one
	 * before the closing boundary) are skipped. Header order does not matter.
	 */
	static void parseMultipart(byte[] body, String boundary, Req r) {
		byte[] b = new byte[body.length + 2];
		b[0] = '\r';
		b[1] = '\n';
		System.arraycopy(body, 0, b, 2, body.length);
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf = {'\r', '\n'}, blank = {'\r', '\n', '\r', '\n'};
		int pos = indexOf(b, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
			int next = indexOf(b, delim, start);
			if (next < 0) next = b.length;
			int lineEnd = indexOf(b, crlf, start);
			int hdrStart = lineEnd < 0 ? next : lineEnd + 2;
			int hdrEnd = indexOf(b, blank, hdrStart);
			if (hdrStart < next && hdrEnd >= 0 && hdrEnd < next) {
				String headers = new String(b, hdrStart, hdrEnd - hdrStart, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(b, hdrEnd + 4, next);
				String name = null, filename = null;
				for (String line : headers.split("\r\n")) {
					if (line.toLowerCase().startsWith("content-disposition:")) {
						Matcher m = NAME.matcher(line.substring(20));
						if (m.find()) name = m.group(1);
						Matcher f = FILENAME.matcher(line);
						if (f.find()) filename = f.group(1);
					}
				}
				if (name != null) {
					if (filename != null) r.files.put(name, new Upload(filename, content));
					else r.params.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next < b.length ? next : -1;
		}
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** A solid-colour RGB PNG, written by hand (no image files, no AWT). */
	static byte[] png(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			byte[] row = new byte[1 + 3 * w];
			for (int x = 0; x < w; x++) {
				row[1 + 3 * x] = (byte) (rgb >> 16);
				row[2 + 3 * x] = (byte) (rgb >> 8);
				row[3 + 3 * x] = (byte) rgb;
			}
			for (int y = 0; y < h; y++) raw.write(row);
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
				d.write(raw.toByteArray());
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream hd = new DataOutputStream(ihdr);
			hd.writeInt(w);
			hd.writeInt(h);
			hd.write(new byte[] {8, 2, 0, 0, 0});
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}
}
