/*
 * Declares byte-size unit constants and a method that formats a byte count for display.
 */
package de.braretix.onx.util.shared;

public interface DocumentUtil {

    final double KB = 1024;

    final double MB = KB * KB;

    String getHumanReadableSize(long bytes);
}
