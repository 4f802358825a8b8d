/*
 * String helpers for normalizing blank and null values through the onx StringUtil.isBlank,
 * escaping HTML, breaking long tag words and long text with inserted markers, and completing URLs
 * with a default protocol. All members are static and keep no state.
 */
package com.ellebex.toro.common.shared.util;

import com.google.common.base.CharMatcher;

import de.braretix.onx.common.shared.util.StringUtil;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class ClientStringUtil
{

	public static final String NULL_VALUE = "00";

	public static final String NBSP = "&nbsp;";

	public static final String SPACE = " ";

	public static final String OPENING_BRACE = " (";

	public static final String CLOSING_BRACE = ")";

	private static final int MAX_TAG_WORD_LENGTH = 15;

	private static final String URL_HAS_PROTOCOL_REG = "(([^:]+://)|#).*";

	private static final String URL_DEFAULT_PROTOCOL = "http://";

	private ClientStringUtil()
	{

	}

	public static boolean hasText(final String string)
	{
		return !StringUtil.isBlank(string);
	}

	public static String nullToEmpty(final String string)
	{
		return string == null ? "" : string;
	}

	public static String emptyToNull(final String text)
	{
		// Returns the trimmed text, or null when isBlank counts it blank, so "  x " gives "x".
		if (hasText(text))
		{
			return text.trim();
		}
		else
		{
			return null;
		}
	}

	public static String htmlEscape(@Nonnull final String string)
	{
		// Only the four characters below are replaced by entities; every other character is copied
		// as it is.
		final StringBuffer result = new StringBuffer();

		for (int i = 0; i < string.length(); i++)
		{
			switch (string.charAt(i))
			{
				case '"':
					result.append("&quot;");
					break;
				case '&':
					result.append("&amp;");
					break;
				case '<':
					result.append("&lt;");
					break;
				case '>':
					result.append("&gt;");
					break;
				default:
					result.append(string.charAt(i));
					break;
			}
		}

		return result.toString();
	}

	public static String defaultIfEmpty(final String string, final String defaultString)
	{
		return StringUtil.isBlank(string) ? defaultString : string;
	}

	/**
	 * Generating HTML line from tag by splitting it at spaces and - chars and joining the parts with spaces.
	 * Longer words are going to get broken into smaller pieces.
	 * 
	 * @param tag String word expression.
	 * @return String html ready string.
	 */
	public static String tagWithBrokenLongWords(final String tag)
	{
		// Splits at each whitespace or hyphen, so the hyphens are lost and the parts are joined
		// back with single spaces.
		final String[] strings = tag.split("[\\s\\-]");
		final StringBuilder result = new StringBuilder();
		for (int i = 0; i < strings.length; i++)
		{
			final String trimmed = strings[i];
			if (trimmed.length() > MAX_TAG_WORD_LENGTH)
			{
				// A 20-character word becomes its first 15 characters, then an invisible span
				// holding a space as a break point, then the last 5 characters.
				for (int j = 0; j < trimmed.length(); j = j + MAX_TAG_WORD_LENGTH)
				{
					final int candidate = j + MAX_TAG_WORD_LENGTH;
					if (candidate < trimmed.length())
					{
						result.append(trimmed.substring(j, candidate));
						result.append("<span class=\"INVISIBLE_WHITE_SPAN\"> </span>");
					}
					else
					{
						result.append(trimmed.substring(j, trimmed.length()));
					}

				}
			}
			else
			{
				result.append(trimmed);
			}
			if (i < strings.length - 1)
			{
				result.append(" ");
			}
		}
		return result.toString();
	}

	public static String trimOrEmpty(final String s)
	{
		return s != null ? s.trim() : "";
	}

	@CheckForNull
	public static String trimToNull(@Nullable final String s)
	{
		if (s == null)
		{
			return null;
		}

		final String result = s.trim();
		return result.length() > 0 ? result : null;
	}

	public static String splitStringAtCharPos(final int maxLetterCount, final String s, final String splitString)
	{
		String text = s;
		// The first maxLetterCount characters are copied unchanged. After that, a chunk with a
		// space inside the limit is copied up to that space; otherwise splitString is inserted
		// before the next maxLetterCount characters. With 3, "abcdef" and "|" this gives
		// "abc|def".
		final StringBuilder result = new StringBuilder(text.substring(0, text.length() > maxLetterCount ? maxLetterCount : text.length()));
		text = text.substring(Math.min(maxLetterCount, text.length()));
		while (text.length() >= maxLetterCount)
		{
			final int whiteSpaceIdx = text.indexOf(" ");
			if (whiteSpaceIdx != -1 && whiteSpaceIdx < maxLetterCount)
			{
				result.append(text.substring(0, whiteSpaceIdx)).append(" ");
				text = text.substring(whiteSpaceIdx + 1);
			}
			else
			{
				result.append(splitString).append(text.substring(0, maxLetterCount));
				text = text.substring(maxLetterCount);
			}
		}

		result.append(text);

		return result.toString();
	}

	// Trims whitespace and BOM characters and prepends the default protocol if none is given.
	public static String toURL(@Nullable final String s) {
		if (s == null) {
			return null;
		}
		final String t = CharMatcher.whitespace().or(CharMatcher.anyOf("\uFEFF")).trimFrom(s);
		if (t.isEmpty()){
			return t;
		}

		if (!t.matches(URL_HAS_PROTOCOL_REG)) {
			return URL_DEFAULT_PROTOCOL + t;
		}

		return t;
	}
}
