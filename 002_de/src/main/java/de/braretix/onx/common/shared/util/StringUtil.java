/*
 * String helpers for null-or-blank checks, joining with a delimiter and squeezing whitespace.
 */
package de.braretix.onx.common.shared.util;

import com.google.common.base.CharMatcher;

import java.util.Iterator;
import java.util.List;

import org.jspecify.annotations.Nullable;

public class StringUtil {

	/**
	 * @return true if given String is null or contains only whitespace character(s).
	 */
	public static boolean isBlank(@Nullable final String string) {
		return string == null || string.trim().isEmpty();
	}

	/**
	 * @return true if given String is null or empty (can contain whitespace
	 *         characters).
	 */
	public static boolean isEmpty(@Nullable final String string) {
		return string == null || string.isEmpty();
	}

	/**
	 * Adds no delimiter for zero or one element; for example, a, b and c joined with ", " give "a,
	 * b, c".
	 */
	public static String join(final List<?> strings, final String delimiter) {
		if (strings.isEmpty()) {
			return "";
		}
		else if (strings.size() == 1) {
			return strings.get(0).toString();
		}
		else {
			Iterator<?> iterator = strings.iterator();
			StringBuilder sb = new StringBuilder();
			sb.append(iterator.next());
			while (iterator.hasNext()) {
				sb.append(delimiter);
				sb.append(iterator.next());
			}
			return sb.toString();
		}
	}

	/**
	 * Collapses each whitespace run into one space, or into one newline if the run held a newline,
	 * written just before the next visible character; trailing whitespace is dropped. For " a  b",
	 * a newline, then " c ", the result is " a b", a newline, then "c", keeping a single leading
	 * space.
	 */
	public static String squeezeHtml(final String text) {
		final StringBuilder result = new StringBuilder(text.length());
		boolean lastWs = false;
		boolean lineBreak = false;
		for (final char ch : text.toCharArray()) {
			lineBreak |= (ch=='\n');
			if (CharMatcher.whitespace().matches(ch)) {
				lastWs = true;
			} else if (lineBreak) {
				result.append('\n').append(ch);
				lineBreak = false;
				lastWs = false;
			} else if (lastWs) {
				result.append(' ').append(ch);
				lastWs = false;
			} else {
				result.append(ch);
				lastWs = false;
			}
		}
		return result.toString();
	}

}
