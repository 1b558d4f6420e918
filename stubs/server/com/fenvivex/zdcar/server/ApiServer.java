/*
 * Stand-in for the app's backend (the car-service API), written from the app's callers, for the
 * tests and the start command. It answers on 127.0.0.1 the requests that the app sends through
 * the JVM proxy settings http.proxyHost=localhost / http.proxyPort=<port()>: absolute-form requests
 * such as "POST http://www.carservice.example/api/membercard/login", routed by path whatever the
 * host. /api/... paths are the JSON endpoints (Backend), GET /uploads/<name> the pictures; anything
 * else is 404. Each start() loads a fresh copy of the seed data (seed.txt beside this file).
 */
package com.fenvivex.zdcar.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

public final class ApiServer {

	private final HttpServer http;
	private final ExecutorService pool;
	private final Path uploadDir;
	private final Backend backend;

	private ApiServer(int port) throws IOException {
		uploadDir = Files.createTempDirectory("zdcar-uploads");
		try (InputStream seed = ApiServer.class.getResourceAsStream("seed.txt")) {
			if (seed == null) {
				throw new IOException("seed.txt not found beside ApiServer");
			}
			backend = new Backend(seed, uploadDir);
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "api-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts a server with a fresh copy of the seed data; port 0 picks a free port. */
	public static ApiServer start(int port) {
		try {
			return new ApiServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** Stops answering and removes the uploaded files. */
	public void stop() {
		http.stop(0);
		pool.shutdownNow();
		try (Stream<Path> files = Files.walk(uploadDir)) {
			files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		} catch (IOException ignored) {
		}
	}

	/** java ApiServer [port]: runs until killed. */
	public static void main(String[] args) {
		ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		System.out.println("api server on 127.0.0.1:" + s.port());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			// an absolute-form request has an absolute URI here: only its path counts
			String path = ex.getRequestURI().getPath();
			if (path == null) {
				path = "/";
			}
			while (path.length() > 1 && path.endsWith("/")) {
				path = path.substring(0, path.length() - 1);
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith("/api/")) {
				Map<String, String> form = new HashMap<>();
				Map<String, byte[]> files = new HashMap<>();
				parseForm(ex.getRequestURI().getRawQuery(), form);
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
					parseMultipart(body, boundary(type), form, files);
				} else {
					parseForm(new String(body, StandardCharsets.UTF_8), form);
				}
				Map<String, Object> answer = backend.call(path, form, files);
				if (answer == null) {
					send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "application/json;charset=UTF-8", json(answer).getBytes(StandardCharsets.UTF_8));
				}
			} else if (path.startsWith("/uploads/") && "GET".equals(ex.getRequestMethod())) {
				String name = path.substring("/uploads/".length());
				byte[] pic = backend.picture(name);
				if (pic == null) {
					send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", pic);
				}
			} else {
				send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	// no Content-Encoding header: the app hands that header to IOUtils as a charset name
	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			ex.getResponseBody().write(body);
		}
	}

	/** a=1&b=2; some screens send values without url-encoding them, so decoding is lenient. */
	static void parseForm(String text, Map<String, String> form) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(decode(key), decode(value));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
			return s;
		}
	}

	private static String boundary(String contentType) {
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.toLowerCase().startsWith("boundary=")) {
				String b = part.substring("boundary=".length());
				return b.startsWith("\"") && b.endsWith("\"") && b.length() > 1 ? b.substring(1, b.length() - 1) : b;
			}
		}
		return "";
	}

	/** Text parts go to form, parts with a filename to files (by field name). */
	static void parseMultipart(byte[] body, String boundary, Map<String, String> form, Map<String, byte[]> files) {
		if (boundary.isEmpty()) {
			return;
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break; // closing delimiter
			}
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			// the part lies between the line break after the delimiter and the one before the next
			int from = skipLineBreak(body, start);
			int to = next;
			if (to >= 2 && body[to - 2] == '\r' && body[to - 1] == '\n') {
				to -= 2;
			} else if (to >= 1 && body[to - 1] == '\n') {
				to -= 1;
			}
			readPart(body, from, Math.max(from, to), form, files);
			pos = next;
		}
	}

	private static void readPart(byte[] body, int from, int to, Map<String, String> form, Map<String, byte[]> files) {
		int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
		int skip = 4;
		if (headEnd < 0 || headEnd > to) {
			headEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), from);
			skip = 2;
		}
		if (headEnd < 0 || headEnd > to) {
			return;
		}
		String head = new String(body, from, headEnd - from, StandardCharsets.UTF_8);
		String name = null;
		String filename = null;
		for (String line : head.split("\r?\n")) {
			if (line.toLowerCase().startsWith("content-disposition")) {
				name = attribute(line, "name");
				filename = attribute(line, "filename");
			}
		}
		if (name == null) {
			return;
		}
		int dataStart = Math.min(headEnd + skip, to);
		byte[] data = java.util.Arrays.copyOfRange(body, dataStart, to);
		if (filename != null) {
			files.put(name, data);
		} else {
			form.put(name, new String(data, StandardCharsets.UTF_8));
		}
	}

	private static String attribute(String line, String attr) {
		for (String part : line.split(";")) {
			part = part.trim();
			if (part.startsWith(attr + "=")) {
				String v = part.substring(attr.length() + 1);
				return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
			}
		}
		return null;
	}

	private static int skipLineBreak(byte[] b, int i) {
		if (i < b.length && b[i] == '\r') {
			i++;
		}
		if (i < b.length && b[i] == '\n') {
			i++;
		}
		return i;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** A tiny JSON writer for maps, lists and strings (anything else is written as its text). */
	static String json(Object value) {
		StringBuilder sb = new StringBuilder();
		writeJson(sb, value);
		return sb.toString();
	}

	private static void writeJson(StringBuilder sb, Object v) {
		if (v instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				writeString(sb, String.valueOf(e.getKey()));
				sb.append(':');
				writeJson(sb, e.getValue());
			}
			sb.append('}');
		} else if (v instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object o : (List<?>) v) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				writeJson(sb, o);
			}
			sb.append(']');
		} else if (v == null) {
			sb.append("null");
		} else {
			writeString(sb, v.toString());
		}
	}

	private static void writeString(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			case '\b': sb.append("\\b"); break;
			case '\f': sb.append("\\f"); break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}
}
