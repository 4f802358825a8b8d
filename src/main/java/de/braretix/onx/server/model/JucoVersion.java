/*
 * Holds a stored version string with its id, and compares it against other version strings. Each
 * comparison wraps both strings in a new ComparableVersion and delegates the ordering to it. The
 * static helpers cut off everything from the first '-' before comparing, so build suffixes are
 * ignored.
 */
package de.braretix.onx.server.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.Identifiable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class JucoVersion implements Identifiable<JucoVersionId> {
    private final JucoVersionId _id;
    private final String _versionString;

    public JucoVersion(final JucoVersionId id, final String versionString) {
        _id = id;
        _versionString = versionString;
    }

    @Override
    public JucoVersionId getId() {
        return _id;
    }

    @Nonnull
    public String getVersionString() {
        return _versionString;
    }

    /**
     * True when this stored version sorts at or before otherVersion. The receiver is on the left
     * side of the comparison.
     */
    public boolean isLowerThanOrEqualTo(final String otherVersion) {
        return compareTo(otherVersion) <= 0;
    }

    public boolean isEqualTo(final String otherVersion) {
        return compareTo(otherVersion) == 0;
    }

    public boolean isEqualToOrHigherThan(final String otherVersion) {
        return compareTo(otherVersion) >= 0;
    }

    /**
     * Builds new comparable wrappers on every call. A negative result means this version sorts
     * before otherVersion.
     */
    public int compareTo(final String otherVersion) {
        return new ComparableVersion(_versionString).compareTo(new ComparableVersion(otherVersion));
    }

    /**
     * Both arguments are trimmed at their first '-' and then compared the same way as compareTo.
     */
    public static int compareWithoutBuildNumber(final String version, final String otherVersion) {
        return new ComparableVersion(getVersionWithoutBuildNumber(version))
            .compareTo(new ComparableVersion(getVersionWithoutBuildNumber(otherVersion)));
    }

    /**
     * Whether both versions are the same when the build numbers (from the first '-') are dropped,
     * e.g. "1.2-5" and "1.2-9".
     */
    public static boolean areEqualWithoutBuildNumber(final String version, final String otherVersion) {
        return compareWithoutBuildNumber(version, otherVersion) == 0;
    }

    @Nonnull
    private static String getVersionWithoutBuildNumber(final String version) {
        // For example, "1.2.3-rc-4" becomes "1.2.3". A string with no '-' is returned unchanged.
        final int buildNumberIndex = version.indexOf('-');
        return buildNumberIndex < 0 ? version : version.substring(0, buildNumberIndex);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("id", _id)
            .add("versionString", _versionString)
            .toString();
    }
}
