// Stand-in for the maker's toolbox library (not served by any registry): small object helpers.
package de.braretix.toolbox;

import com.google.common.base.Preconditions;

import org.jspecify.annotations.Nullable;

/**
 * Object helpers.
 */
public final class ObjectUtil {

    private ObjectUtil() {
    }

    /**
     * Turns a nullable reference into a non-null one.
     *
     * @param reference the value to check
     * @return the value itself
     * @throws NullPointerException if the value is null
     */
    public static <T> T checkNotNull(@Nullable final T reference) {
        return Preconditions.checkNotNull(reference);
    }
}
