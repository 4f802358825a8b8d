/*
 * Visitor with two callbacks, one taking no argument and one taking a PublicEntityMember.
 */
package de.braretix.onx.container.shared.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface EntityMemberVisitor<T> {
    @Nonnull
    T visit();

    @Nonnull
    T visit(PublicEntityMember member);
}
