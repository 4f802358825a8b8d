package de.braretix.gwt.i18n.dynamic.server;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n.DynamicI18nDictionaryName;

import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Server side helpers for the dynamic texts: the name of a text interface's dictionary and the host page script that
 * declares it.
 */
public final class GWTDynamicI18nUtils {

	private GWTDynamicI18nUtils() {
		// utility class
	}

	/**
	 * @return the dictionary name given by {@link DynamicI18nDictionaryName} on the class, or else its simple name
	 */
	@Nonnull
	public static String getDictionaryNameFromClass(@Nonnull final Class<?> c) {
		final DynamicI18nDictionaryName name = c.getAnnotation(DynamicI18nDictionaryName.class);
		return name != null ? name.value() : c.getSimpleName();
	}

	/**
	 * Writes the script line that declares the dictionary of the given class with the given texts, e.g.
	 * <code>var AlbumConstants = {"album": "Album", "createdate": "Created on"};</code>
	 *
	 * @param properties
	 *            text by key, in the order to write them
	 */
	@Nonnull
	public static String createHostPageDictionary(@Nonnull final Class<?> c, @Nonnull final Map<String, String> properties) {
		final StringBuilder result = new StringBuilder();
		result.append("var ").append(getDictionaryNameFromClass(c)).append(" = {");
		final Iterator<Map.Entry<String, String>> entries = properties.entrySet().iterator();
		while (entries.hasNext()) {
			final Map.Entry<String, String> entry = entries.next();
			appendJsString(result, entry.getKey());
			result.append(": ");
			appendJsString(result, entry.getValue() != null ? entry.getValue() : "");
			if (entries.hasNext()) {
				result.append(", ");
			}
		}
		return result.append("};").toString();
	}

	private static void appendJsString(@Nonnull final StringBuilder out, @Nonnull final String value) {
		out.append('"');
		for (int i = 0; i < value.length(); i++) {
			final char ch = value.charAt(i);
			switch (ch) {
				case '"':
					out.append("\\\"");
					break;
				case '\\':
					out.append("\\\\");
					break;
				case '\n':
					out.append("\\n");
					break;
				case '\r':
					out.append("\\r");
					break;
				case '\t':
					out.append("\\t");
					break;
				case '<':
					// keeps "</script>" in a text from ending the script block of the host page
					out.append("\\u003c");
					break;
				default:
					if (ch < 0x20 || ch == '\u2028' || ch == '\u2029') {
						out.append(String.format("\\u%04x", (int) ch));
					} else {
						out.append(ch);
					}
			}
		}
		out.append('"');
	}
}
