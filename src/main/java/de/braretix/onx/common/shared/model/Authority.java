/*
 * Exposes an authority as a non-null name-and-parameter pair.
 */
package de.braretix.onx.common.shared.model;

import javax.annotation.Nonnull;

public interface Authority {
    @Nonnull
    NameAndParam getNameAndParam();
}
