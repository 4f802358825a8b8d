/*
 * Formats a byte count as bytes, whole kilobytes or megabytes with one decimal, using the number
 * format of the given locale.
 */
package de.braretix.onx.util.server;

import de.braretix.onx.util.shared.DocumentUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Utility for general documents.
 *
 */
public class DocumentUtilServer implements DocumentUtil {
	private final DecimalFormat _df;

	public DocumentUtilServer(final Locale loc) {
		_df = (DecimalFormat) NumberFormat.getNumberInstance(loc);
	}

	@Override
	public String getHumanReadableSize(final long size) {
		final String ret;

		if (size < 1024) {
			// bytes
			ret = size + " bytes";
		} else if (size < 1024 * 1024) {
			// kB
			_df.applyPattern("#");
			// Example: 1536 gives 1.5, which the # pattern rounds half-even to 2 kB.
			ret = _df.format(size / (double) 1024) + " kB";
		} else {
			// MB
			_df.applyPattern("#.#");
			ret = _df.format(size / (double) (1024 * 1024)) + " MB";
		}
		return ret;
	}
}
