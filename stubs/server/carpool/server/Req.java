// Stand-in for the app's server: one request to the server replacement as its servlets see it — the
// parameters of a JSON body or of multipart text parts, the multipart files, and the session named by
// the Cookie header — plus the answer (Reply: ret, msg, result, new session cookie) and the Servlet type.
package carpool.server;

import com.sun.net.httpserver.Headers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Req {
	interface Servlet {
		Reply serve(Req r);
	}

	static final class Reply {
		int ret;
		String msg;
		Object result;
		String cookie;

		static Reply ok(Object result) {
			Reply r = new Reply();
			r.result = result;
			return r;
		}

		static Reply ret(int ret) {
			return ret(ret, null);
		}

		static Reply ret(int ret, String msg) {
			Reply r = new Reply();
			r.ret = ret;
			r.msg = msg;
			return r;
		}
	}

	static final class Upload {
		final String filename;
		final byte[] data;

		Upload(String filename, byte[] data) {
			this.filename = filename;
			this.data = data;
		}
	}

	/** No live session behind the Cookie header: answered as ret -1. */
	static final class NoSession extends RuntimeException {
	}

	/** A missing or unreadable parameter: answered as ret -2. */
	static final class BadRequest extends RuntimeException {
		BadRequest(String msg) {
			super(msg);
		}
	}

	final String servlet;
	final Map<String, Object> p = new LinkedHashMap<>();
	final Map<String, Upload> files = new LinkedHashMap<>();
	final List<String> cookies = new ArrayList<>();

	@SuppressWarnings("unchecked")
	Req(String servlet, Headers headers, byte[] body) {
		this.servlet = servlet;
		for (String h : headers.getOrDefault("Cookie", List.of())) {
			for (String pair : h.split("[;,]")) {
				pair = pair.trim();
				cookies.add(pair.substring(pair.indexOf('=') + 1));
			}
		}
		String type = headers.getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (!m.find())
				throw new BadRequest("boundary");
			multipart(body, m.group(1));
		} else {
			Object v;
			try {
				v = Json.parse(new String(body, StandardCharsets.UTF_8));
			} catch (RuntimeException e) {
				throw new BadRequest("body");
			}
			if (v instanceof Map)
				p.putAll((Map<String, Object>) v);
			else if (v != null)
				throw new BadRequest("body");
		}
	}

	private void multipart(byte[] b, String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(b, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 >= b.length || (b[start] == '-' && b[start + 1] == '-'))
				break;
			start += 2;
			int next = indexOf(b, delimiter, start);
			int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headEnd < 0 || headEnd > next)
				break;
			String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String name = attribute(head, "name"), filename = attribute(head, "filename");
			if (filename != null)
				files.put(name, new Upload(filename, data));
			else if (name != null)
				p.put(name, new String(data, StandardCharsets.UTF_8));
			pos = next;
		}
	}

	private static String attribute(String head, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] b, byte[] what, int from) {
		outer: for (int i = from; i <= b.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (b[i + j] != what[j])
					continue outer;
			}
			return i;
		}
		return -1;
	}

	/** The live session named by the Cookie header, or null. */
	Store.Session session() {
		for (String c : cookies) {
			Store.Session s = Store.sessions.get(c);
			if (s != null)
				return s;
		}
		return null;
	}

	Store.Session need() {
		Store.Session s = session();
		if (s == null)
			throw new NoSession();
		return s;
	}

	Store.User me() {
		return Store.users.get(need().user);
	}

	boolean driver() {
		return "driver".equals(need().role);
	}

	/** Present and not blank. */
	boolean has(String k) {
		Object v = p.get(k);
		return v != null && !String.valueOf(v).isBlank();
	}

	String opt(String k) {
		return has(k) ? String.valueOf(p.get(k)) : null;
	}

	String str(String k) {
		Object v = p.get(k);
		if (v == null)
			throw new BadRequest(k);
		return String.valueOf(v);
	}

	long lng(String k) {
		Object v = p.get(k);
		if (v instanceof Number)
			return ((Number) v).longValue();
		try {
			return (long) Double.parseDouble(str(k).trim());
		} catch (NumberFormatException e) {
			throw new BadRequest(k);
		}
	}

	int integer(String k) {
		return (int) lng(k);
	}

	double dbl(String k) {
		Object v = p.get(k);
		if (v instanceof Number)
			return ((Number) v).doubleValue();
		try {
			return Double.parseDouble(str(k).trim());
		} catch (NumberFormatException e) {
			throw new BadRequest(k);
		}
	}

	@SuppressWarnings("unchecked")
	Map<String, Object> map(String k) {
		Object v = p.get(k);
		if (!(v instanceof Map))
			throw new BadRequest(k);
		return (Map<String, Object>) v;
	}

	@SuppressWarnings("unchecked")
	List<Object> list(String k) {
		Object v = p.get(k);
		if (!(v instanceof List))
			throw new BadRequest(k);
		return (List<Object>) v;
	}
}
