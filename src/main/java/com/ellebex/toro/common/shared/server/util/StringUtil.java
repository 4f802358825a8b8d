/*
 * Server-side text helpers for escaping file names, quoting values, reducing HTML to plain text
 * and shortening text with a trailing "..." indicator. makeShortDescription chains stripHTML and
 * reduceWhitespaces before it truncates. foldText uses findFirstWhitespacePosition so that it cuts
 * only at a word boundary.
 */
package com.ellebex.toro.common.shared.server.util;

import com.google.common.base.Function;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.jsoup.Jsoup;

public final class StringUtil
{
	private StringUtil()
	{
	}

	public final static String filenameEscape(final String string)
	{
		// Each of / \ % ? * | : " < > ; and , becomes a hyphen, so "a/b:c" turns into "a-b-c".
		return string.replaceAll("[/\\\\%?*|:\"<>;,]", "-");
	}

	@Nonnull
	public static String stripHTML(@Nullable final String value)
	{
		if (value == null)
		{
			return "";
		}
		return Jsoup.parse(value).text();
	}

	@Nonnull
	public static String reduceWhitespaces(@Nonnull final String s)
	{
		// Runs of whitespace become one space, then a leading space is removed while a trailing
		// one stays, so "  a \n b  " gives "a b ".
		return s.replaceAll("\\s+", " ").replaceAll("^\\s*", "");
	}

	@Nonnull
	public static String longestString(@Nullable final Collection<String> strings)
	{
		String longest = "";
		if (strings != null)
		{
			for (final String s : strings)
			{
				if (s.length() > longest.length())
				{
					longest = s;
				}
			}
		}
		return longest;
	}

	@Nonnull
	public static String makeShortDescription(final @Nullable String html, int maxLength)
	{
		// A zero length returns "" before any HTML is parsed.
		if (maxLength == 0)
		{
			return "";
		}
		final String shortDescription = reduceWhitespaces(stripHTML(html));
		if (shortDescription.length() > maxLength)
		{
			return shortDescription.substring(0, maxLength) + FOLDING_INDICATOR;
		}
		return shortDescription;
	}

	public static final Function<String, String> DOUBLE_QUOTER = new Function<String, String>() {

		@Override
		public String apply(String aValue)
		{
			if (aValue == null)
			{
				return null;
			}

			// Inner quotes get a backslash, so a"b becomes "a\"b"; null passes through as null.
			return "\"" + aValue.replaceAll("\"", "\\\\\"") + "\"";
		}
	};

	private static final String FOLDING_INDICATOR = "...";

	/**
	 * Folds given text at the first whitespace after foldTextSize characters.
	 *
	 * @param text
	 * @param foldTextSize
	 * @return the folded text followed by the folding indicator, or the text itself if no folding is needed
	 */
	public static String foldText(final String text, final int foldTextSize)
	{
		final int totalSize = text.length();
		if (totalSize <= foldTextSize)
		{
			return text;
		}

		// Extends the cut to the first whitespace at or after foldTextSize, or to the end if there
		// is none: "hello world foo" with 5 gives 5 + 0 = 5 and so "hello...".
		final int foldedSize = foldTextSize + findFirstWhitespacePosition(text.substring(foldTextSize, totalSize));
		// If adding the indicator would make the result at least as long as the text, the whole
		// text is kept.
		if (foldedSize + FOLDING_INDICATOR.length() >= totalSize)
		{
			return text; // no folding needed;
		}

		return text.substring(0, foldedSize) + FOLDING_INDICATOR;
	}

	private static int findFirstWhitespacePosition(final String text)
	{
		final int length = text.length();
		for (int index = 0; index < length; index++)
		{
			if (Character.isWhitespace(text.charAt(index)))
			{
				return index;
			}
		}
		return length; // no whitespace found, fine.
	}
}
