/*
 * Marks teaser types that choose a result by calling one visitor method.
 */
package de.braretix.onx.container.shared.model.teasers;

import javax.annotation.Nonnull;

public interface TeaserType {

    @Nonnull <T> T accept(@Nonnull TeaserTypeVisitor<T> visitor);

}
