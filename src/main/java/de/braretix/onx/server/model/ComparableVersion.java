package de.braretix.onx.server.model;

import com.google.common.collect.ImmutableList;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A version string that compares the way release versions are ordered: "1.10" after "1.9",
 * "1.0-rc1" before "1.0", "1.0" equal to "1.0.0".
 * <p>
 * The string is split into items at '.', '-' and at every change between digits and letters.
 * Number items compare numerically and sort after qualifier items. Known qualifiers sort as
 * alpha &lt; beta &lt; milestone &lt; rc &lt; snapshot &lt; release &lt; sp, unknown qualifiers
 * after them in alphabetical order. Trailing zeros and release qualifiers ("final", "ga",
 * "release") are ignored.
 */
@ParametersAreNonnullByDefault
public final class ComparableVersion implements Comparable<ComparableVersion> {

    private static final ImmutableList<String> QUALIFIERS =
        ImmutableList.of("alpha", "beta", "milestone", "rc", "snapshot", "", "sp");

    private static final int RELEASE_INDEX = QUALIFIERS.indexOf("");

    private final String _value;

    private final ImmutableList<Object> _items;

    public ComparableVersion(final String version) {
        _value = version;
        _items = parse(version);
    }

    @Nonnull
    private static ImmutableList<Object> parse(final String version) {
        final List<Object> items = new ArrayList<>();
        final String lower = version.trim().toLowerCase(Locale.ENGLISH);
        final StringBuilder current = new StringBuilder();
        Boolean digits = null;
        for (int i = 0; i < lower.length(); i++) {
            final char c = lower.charAt(i);
            if (c == '.' || c == '-' || c == '_') {
                addItem(items, current, digits);
                digits = null;
            } else {
                final boolean isDigit = Character.isDigit(c);
                if (digits != null && digits.booleanValue() != isDigit) {
                    addItem(items, current, digits);
                }
                digits = Boolean.valueOf(isDigit);
                current.append(c);
            }
        }
        addItem(items, current, digits);
        // trailing zeros and release qualifiers do not change the version
        while (!items.isEmpty() && isNullItem(items.get(items.size() - 1))) {
            items.remove(items.size() - 1);
        }
        return ImmutableList.copyOf(items);
    }

    private static void addItem(final List<Object> items, final StringBuilder current, final Boolean digits) {
        if (current.length() == 0) {
            return;
        }
        final String token = current.toString();
        current.setLength(0);
        items.add(Boolean.TRUE.equals(digits) ? new BigInteger(token) : normalizeQualifier(token));
    }

    @Nonnull
    private static String normalizeQualifier(final String qualifier) {
        switch (qualifier) {
            case "a":
                return "alpha";
            case "b":
                return "beta";
            case "m":
                return "milestone";
            case "cr":
                return "rc";
            case "final":
            case "ga":
            case "release":
                return "";
            default:
                return qualifier;
        }
    }

    private static boolean isNullItem(final Object item) {
        return item instanceof BigInteger ? BigInteger.ZERO.equals(item) : ((String) item).isEmpty();
    }

    private static int qualifierRank(final String qualifier) {
        final int index = QUALIFIERS.indexOf(qualifier);
        return index >= 0 ? index : QUALIFIERS.size();
    }

    /**
     * Compares an item with a missing item (the other version ended): zero equals a missing
     * number, a qualifier compares to a release.
     */
    private static int compareToMissing(final Object item) {
        if (item instanceof BigInteger) {
            return ((BigInteger) item).signum();
        }
        return Integer.compare(qualifierRank((String) item), RELEASE_INDEX);
    }

    private static int compareItems(final Object item, final Object other) {
        if (item instanceof BigInteger) {
            return other instanceof BigInteger ? ((BigInteger) item).compareTo((BigInteger) other) : 1;
        }
        if (other instanceof BigInteger) {
            return -1;
        }
        final String qualifier = (String) item;
        final String otherQualifier = (String) other;
        final int byRank = Integer.compare(qualifierRank(qualifier), qualifierRank(otherQualifier));
        return byRank != 0 ? byRank : qualifier.compareTo(otherQualifier);
    }

    @Override
    public int compareTo(final ComparableVersion other) {
        final int size = Math.max(_items.size(), other._items.size());
        for (int i = 0; i < size; i++) {
            final int result;
            if (i >= _items.size()) {
                result = -compareToMissing(other._items.get(i));
            } else if (i >= other._items.size()) {
                result = compareToMissing(_items.get(i));
            } else {
                result = compareItems(_items.get(i), other._items.get(i));
            }
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof ComparableVersion && compareTo((ComparableVersion) obj) == 0;
    }

    @Override
    public int hashCode() {
        return _items.hashCode();
    }

    @Override
    public String toString() {
        return _value;
    }
}
