/*
 * Declares a single operation that takes non-null HTML and returns a non-null sanitized string.
 */
package de.braretix.onx.translation.business;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface HTMLSanitizer {

    @Nonnull
    String sanitize(String html);
}
