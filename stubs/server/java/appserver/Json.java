/*
 * Part of the app server stand-in (see AppServer): builds the JSON text of its replies by hand,
 * with no JSON library on the server side.
 */
package appserver;

import java.util.List;

/** A JSON object under construction; members are added in order. */
final class Json {
	static final String TRUE = "{\"result\":\"true\"}";
	static final String FALSE = "{\"result\":\"false\"}";

	private final StringBuilder sb = new StringBuilder("{");

	static Json obj() {
		return new Json();
	}

	/** A string member; null gives JSON null. */
	Json str(String key, String value) {
		return raw(key, quote(value));
	}

	Json num(String key, Number value) {
		return raw(key, String.valueOf(value));
	}

	/** A member whose value is JSON text already (an object, an array, null). */
	Json raw(String key, String json) {
		sb.append(sb.length() > 1 ? "," : "").append(quote(key)).append(':').append(json);
		return this;
	}

	@Override
	public String toString() {
		return sb + "}";
	}

	static String array(List<String> jsonItems) {
		return "[" + String.join(",", jsonItems) + "]";
	}

	static String quote(String s) {
		if (s == null) {
			return "null";
		}
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			int esc = "\"\\\n\r\t\b\f".indexOf(c);
			if (esc >= 0) {
				b.append('\\').append("\"\\nrtbf".charAt(esc));
			} else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.append('"').toString();
	}
}
