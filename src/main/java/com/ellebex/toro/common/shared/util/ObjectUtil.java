/*
 * Stateless static helpers that order values with nulls sorting first, reject null references, and
 * reduce a Boolean to either TRUE or null.
 */
package com.ellebex.toro.common.shared.util;

import com.google.common.base.Preconditions;

import org.jspecify.annotations.Nullable;

public final class ObjectUtil {

    private ObjectUtil() {

    }

    /**
     * Nulls sort before any value and two nulls compare equal, so nullSafeCompare(null, 5) returns
     * -1.
     */
    public static <T extends Comparable<T>> int nullSafeCompare(final T o1, final T o2) {

        if ((o1 == null) && (o2 == null)) {
            return 0;
        } else if (o1 == null) {
            return -1;
        } else if (o2 == null) {
            return 1;
        }
        return o1.compareTo(o2);
    }

    public static int nullSafeCompareString(final String s1, final String s2) {

        // Strings that ClientStringUtil.hasText rejects count as equal to each other and sort
        // before any string with text.
        if (!ClientStringUtil.hasText(s1) && !ClientStringUtil.hasText(s2)) {
            return 0;
        } else if (!ClientStringUtil.hasText(s1)) {
            return -1;
        } else if (!ClientStringUtil.hasText(s2)) {
            return 1;
        }
        return s1.compareTo(s2);
    }

    public static <T> T checkNotNull(@Nullable final T reference) {

        // Guava throws NullPointerException on null; otherwise the same reference is returned.
        return Preconditions.checkNotNull(reference);
    }

    @SuppressWarnings("BooleanParameter")
    public static @Nullable Boolean falseToNull(@Nullable final Boolean bool) {

        // Both false and null become null.
        if (bool != null && bool) {
            return Boolean.TRUE;
        } else {
            return null;
        }
    }
}
