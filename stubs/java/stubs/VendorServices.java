// Stand-in for the box vendor's web services (device, feedback, upgrade and upload servers),
// which cannot be reached here. stubs/hosts maps their host names to 127.0.0.1.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One HTTP server on 127.0.0.1 for every vendor host. Dynamic pages are matched by path, whatever
 * the host; anything else is a static file at www/host/path. All state is kept in memory; tests
 * read it through the public fields, holding the lock of this object.
 */
public class VendorServices implements HttpHandler {
	public static final int PORT = 80;

	/** Forms posted to Device/CheckDeviceInfo.aspx (always refused). */
	public final List<Map<String, String>> deviceChecks = new ArrayList<Map<String, String>>();
	/** Forms posted to Device/DeviceError.aspx. */
	public final List<Map<String, String>> deviceErrors = new ArrayList<Map<String, String>>();
	/** cpuid to device id, as given by Live/DeviceRegister.aspx. */
	public final Map<String, String> deviceIds = new LinkedHashMap<String, String>();
	/** Forms posted to feedback/feedback.aspx (cpuid, json, type). */
	public final List<Map<String, String>> feedbacks = new ArrayList<Map<String, String>>();
	/** Notices answered to a GET of feedback/feedback.aspx. */
	public final List<String> notices = new ArrayList<String>();
	/** version to {flowers, eggs}, from Feedback/UpgradeFeedback.aspx. */
	public final Map<String, int[]> ratings = new HashMap<String, int[]>();
	/** Bodies posted to uploadplayinfo.html (JSON arrays of play records). */
	public final List<String> playInfos = new ArrayList<String>();

	private final Set<String> rated = new HashSet<String>();
	private final SecureRandom random = new SecureRandom();
	private final File www;
	private HttpServer server;

	private VendorServices(File www) {
		this.www = www;
	}

	public static VendorServices start(int port, File www) throws IOException {
		VendorServices s = new VendorServices(www);
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.server.createContext("/", s);
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> params = new LinkedHashMap<String, String>();
			parse(ex.getRequestURI().getRawQuery(), params, false);
			byte[] body = readAll(ex.getRequestBody());
			boolean post = "POST".equals(ex.getRequestMethod());
			byte[] answer;
			synchronized (this) {
				if (post && path.equals("/uploadplayinfo.html")) {
					playInfos.add(new String(body, "UTF-8"));
					answer = "success".getBytes("UTF-8");
				} else {
					if (post)
						parse(new String(body, "UTF-8"), params, true);
					answer = page(path, post, params);
				}
			}
			if (answer == null)
				sendFile(ex, path);
			else if (path.equals("/Device/EntryptPassword.aspx"))
				send(ex, 200, "application/octet-stream", answer);
			else
				send(ex, 200, "text/plain; charset=utf-8", answer);
		} finally {
			ex.close();
		}
	}

	/** The answer of a dynamic page, or null when the path is none (then a static file). */
	private byte[] page(String path, boolean post, Map<String, String> p) throws IOException {
		if (!path.equals("/Device/EntryptPassword.aspx")) {
			String s = text(path, post, p);
			return s == null ? null : s.getBytes("UTF-8");
		}
		// three random bytes; a leading '&' would mean "no password"
		byte[] pwd = new byte[3];
		do {
			random.nextBytes(pwd);
		} while (pwd[0] == '&');
		if (!p.containsKey("pwd"))
			return pwd;
		// devicetype 2 sends a check string and takes three pairs whose difference is each byte
		byte[] out = new byte[6];
		for (int i = 0; i < 3; i++) {
			out[2 * i + 1] = (byte) random.nextInt(256);
			out[2 * i] = (byte) (pwd[i] + out[2 * i + 1]);
		}
		return out;
	}

	private String text(String path, boolean post, Map<String, String> p) {
		if (path.equals("/Device/CheckDeviceInfo.aspx")) {
			deviceChecks.add(p);
			return "-1"; // no device is licensed here
		}
		if (path.equals("/Device/DeviceError.aspx")) {
			deviceErrors.add(p);
			return "1";
		}
		if (path.equals("/Live/DeviceRegister.aspx")) {
			String cpuid = p.get("cpuid");
			if (cpuid == null || cpuid.length() == 0)
				return "-1";
			String id = deviceIds.get(cpuid);
			if (id == null) {
				int n = deviceIds.size() + 1;
				id = String.format("%04X-%04d-%04d", cpuid.hashCode() & 0xFFFF, n / 10000 % 10000,
						n % 10000);
				deviceIds.put(cpuid, id);
			}
			return id;
		}
		if (path.equals("/feedback/feedback.aspx")) {
			if (post) {
				feedbacks.add(p);
				return "success";
			}
			StringBuilder sb = new StringBuilder("[");
			for (String n : notices)
				sb.append(sb.length() > 1 ? "," : "").append(quote(n));
			return sb.append("]").toString();
		}
		if (path.equals("/Feedback/UpgradeFeedback.aspx")) {
			String cpuid = p.get("cpuid"), version = p.get("version"), type = p.get("type");
			if (cpuid == null || version == null || !("good".equals(type) || "bad".equals(type)))
				return "-1";
			if (!rated.add(version + "\n" + cpuid))
				return "1";
			int[] r = ratings.get(version);
			if (r == null)
				ratings.put(version, r = new int[2]);
			r["good".equals(type) ? 0 : 1]++;
			return r[0] + "," + r[1];
		}
		return null;
	}

	private void sendFile(HttpExchange ex, String path) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host != null && host.indexOf(':') >= 0)
			host = host.substring(0, host.indexOf(':'));
		File f = new File(new File(www, String.valueOf(host).toLowerCase()), path);
		boolean inside = f.getCanonicalPath().startsWith(www.getCanonicalPath() + File.separator);
		if (host == null || !inside || !f.isFile()) {
			send(ex, 404, "text/plain", "Not Found".getBytes("UTF-8"));
			return;
		}
		String type = f.getName().endsWith(".json") ? "application/json"
				: URLConnection.guessContentTypeFromName(f.getName());
		send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data)
			throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream os = ex.getResponseBody();
		os.write(data);
		os.close();
	}

	/**
	 * Adds the pairs of a query or form; a name without '=' gets null (as a null value posts). The
	 * callers put values into queries unencoded, so there a '+' (as in Base64) stays a '+'.
	 */
	private static void parse(String s, Map<String, String> into, boolean form) throws IOException {
		if (s == null || s.length() == 0)
			return;
		if (!form)
			s = s.replace("+", "%2B");
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String name = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
			into.put(name, i < 0 ? null : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = is.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.append('"').toString();
	}
}
