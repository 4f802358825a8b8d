/*
 * Serializable union of a direct EntityMemberRole and an InheritsRole; accept passes the value to
 * the visitor overload for its concrete kind.
 */
package de.braretix.onx.container.shared.model;

import java.io.Serializable;

import javax.annotation.Nonnull;

public interface RoleOrInheritedRole extends Serializable
{
    interface Visitor<T>
    {
        @Nonnull
        T visit(@Nonnull EntityMemberRole entityMemberRole);

        @Nonnull
        T visit(@Nonnull InheritsRole inheritsRole);
    }

    @Nonnull
    <T> T accept(@Nonnull RoleOrInheritedRole.Visitor<T> v);
}
