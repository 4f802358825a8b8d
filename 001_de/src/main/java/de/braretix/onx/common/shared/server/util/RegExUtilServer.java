/*
 * Compiles the wildcard list into a case-insensitive regular expression, using the pattern string
 * that RegExUtil builds.
 */
package de.braretix.onx.common.shared.server.util;

import de.braretix.onx.common.shared.util.RegExUtil;

import java.util.regex.Pattern;

import javax.annotation.Nonnull;

public final class RegExUtilServer {

	private RegExUtilServer() {
	}

	@Nonnull
	public static Pattern wildcardsListToRegEx(@Nonnull final String wildcards) {
		return Pattern.compile(RegExUtil.wildcardsListToRegExString(wildcards), Pattern.CASE_INSENSITIVE);
	}

}
