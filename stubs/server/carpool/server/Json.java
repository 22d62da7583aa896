// Stand-in for the app's server: the small JSON reader and writer of the server replacement (JDK only).
// Objects read as LinkedHashMap, arrays as ArrayList, integers as Long, other numbers as Double;
// the reader also skips // line comments (used in seed.json).
package carpool.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	static Object parse(String text) {
		Json p = new Json(text);
		p.ws();
		if (p.i == text.length())
			return null;
		Object v = p.value();
		p.ws();
		if (p.i != text.length())
			throw p.error();
		return v;
	}

	static String write(Object v) {
		StringBuilder sb = new StringBuilder();
		write(sb, v);
		return sb.toString();
	}

	private IllegalArgumentException error() {
		return new IllegalArgumentException("bad JSON at " + i);
	}

	private void ws() {
		while (i < s.length()) {
			char c = s.charAt(i);
			if (c == '/' && s.startsWith("//", i)) {
				while (i < s.length() && s.charAt(i) != '\n')
					i++;
			} else if (Character.isWhitespace(c)) {
				i++;
			} else {
				return;
			}
		}
	}

	private Object value() {
		if (i >= s.length())
			throw error();
		char c = s.charAt(i);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<>();
			i++;
			ws();
			if (s.charAt(i) == '}') {
				i++;
				return m;
			}
			while (true) {
				ws();
				String k = string();
				ws();
				expect(':');
				ws();
				m.put(k, value());
				ws();
				if (s.charAt(i++) == '}')
					return m;
				if (s.charAt(i - 1) != ',')
					throw error();
			}
		}
		if (c == '[') {
			List<Object> l = new ArrayList<>();
			i++;
			ws();
			if (s.charAt(i) == ']') {
				i++;
				return l;
			}
			while (true) {
				ws();
				l.add(value());
				ws();
				if (s.charAt(i++) == ']')
					return l;
				if (s.charAt(i - 1) != ',')
					throw error();
			}
		}
		if (c == '"')
			return string();
		for (String w : new String[] { "true", "false", "null" }) {
			if (s.startsWith(w, i)) {
				i += w.length();
				return w.equals("null") ? null : Boolean.valueOf(w);
			}
		}
		int start = i;
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
			i++;
		String n = s.substring(start, i);
		if (n.isEmpty())
			throw error();
		try {
			if (n.contains(".") || n.contains("e") || n.contains("E"))
				return Double.valueOf(n);
			return Long.valueOf(n);
		} catch (NumberFormatException e) {
			return Double.valueOf(n);
		}
	}

	private void expect(char c) {
		if (i >= s.length() || s.charAt(i) != c)
			throw error();
		i++;
	}

	private String string() {
		expect('"');
		StringBuilder sb = new StringBuilder();
		while (true) {
			char c = s.charAt(i++);
			if (c == '"')
				return sb.toString();
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			char e = s.charAt(i++);
			switch (e) {
			case 'b': sb.append('\b'); break;
			case 'f': sb.append('\f'); break;
			case 'n': sb.append('\n'); break;
			case 'r': sb.append('\r'); break;
			case 't': sb.append('\t'); break;
			case 'u':
				sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
				i += 4;
				break;
			default: sb.append(e);
			}
		}
	}

	private static void write(StringBuilder sb, Object v) {
		if (v == null) {
			sb.append("null");
		} else if (v instanceof String) {
			sb.append('"');
			for (char c : ((String) v).toCharArray()) {
				switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20)
						sb.append(String.format("\\u%04x", (int) c));
					else
						sb.append(c);
				}
			}
			sb.append('"');
		} else if (v instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (!first)
					sb.append(',');
				first = false;
				write(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (v instanceof Collection) {
			sb.append('[');
			boolean first = true;
			for (Object o : (Collection<?>) v) {
				if (!first)
					sb.append(',');
				first = false;
				write(sb, o);
			}
			sb.append(']');
		} else {
			// Numbers and booleans
			sb.append(v);
		}
	}
}
