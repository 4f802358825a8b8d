/*
 * Resolves an input value to an external id, returning null when none.
 */
package de.braretix.onx.migration.business.impl;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

public interface ExternalIdResolver {

    @CheckForNull
    String resolveExternalId( @Nullable String input );
}
