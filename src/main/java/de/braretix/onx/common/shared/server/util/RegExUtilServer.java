/*
 * Compiles the string built by RegExUtil.wildcardsListToRegExString into a Pattern that matches
 * case-insensitively.
 */
package de.braretix.onx.common.shared.server.util;

import de.braretix.onx.common.shared.util.RegExUtil;

import java.util.regex.Pattern;

public final class RegExUtilServer {

    private RegExUtilServer() {
    }

    public static Pattern wildcardsListToRegEx(final String wildcards) {
        return Pattern.compile(RegExUtil.wildcardsListToRegExString(wildcards), Pattern.CASE_INSENSITIVE);
    }

}
