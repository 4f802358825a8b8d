package com.ellebex.toro.common.shared.server.util;

/**
 * Provides utility methods for {@link String}.
 */
public final class StringUtil {

	private static final String FOLDING_INDICATOR = "...";

	private StringUtil() {
		// utility class
	}

	/**
	 * Truncates the content of this {@code String} starting from the first
	 * whitespace character after the maximum allowed number of characters and
	 * returns it. A three-dot ellipsis ("...") will be appended to the returned
	 * string.
	 *
	 * @param text
	 *            the text that may be truncated.
	 * @param foldTextSize
	 *            the maximum text size.
	 * @return the truncated text (if required) with appended three-dot ellipsis.
	 */
	public static String foldText(final String text, final int foldTextSize) {
		// A null text throws; a negative foldTextSize makes substring throw once the text is not
		// empty.
		final int totalSize = text.length();

		if (totalSize <= foldTextSize) {

			// return text if the maximum text size is bigger than the text size
			return text;
		}

		// place the cursor at the first whitespace char starting from
		// the maximum allowed text size
		final int foldedSize = foldTextSize + findFirstWhitespacePosition(text.substring(foldTextSize, totalSize));

		// The cut keeps the text up to the first whitespace at or after foldTextSize, so the
		// result may be longer than foldTextSize. E.g. "hello world foo" with 3 folds at 5, giving
		// "hello...". The text comes back unchanged when folding would not make it shorter.
		if (foldedSize + FOLDING_INDICATOR.length() >= totalSize) {

			// the folded text would be as big as the original
			return text;
		}
		else {

			// truncate the original text and add the folding indicator
			//
			// starting from the beginning of the original text up to
			// the folding position (not inclusive) string indicating
			// that this text is folded
			return text.substring(0, foldedSize) + FOLDING_INDICATOR;
		}
	}

	/**
	 * Returns the position of the first whitespace character starting from the
	 * beginning of the given string.
	 *
	 * @param text
	 *            the text to be searched.
	 * @return the position of the first whitespace character.
	 */
	private static int findFirstWhitespacePosition(final String text) {
		// Returns the length when there is no whitespace, so the caller then cuts at the end of
		// the text.
		final int length = text.length();

		for (int index = 0; index < length; ++index) {
			if (Character.isWhitespace(text.charAt(index))) {

				// first whitespace found
				return index;
			}
		}

		// no whitespace found
		return length;
	}

}
