/*
 * Fixed release workflow states from DRAFT through review to PUBLISHED and ARCHIVED, with
 * per-constant flags and lookups that match states by enum name.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public enum ReleaseProcessStatus
{
    /**
     * Only DRAFT overrides isDefault, and only PUBLISHED and ARCHIVED override isPublished, so an
     * archived state also counts as published; ARCHIVED alone is archived.
     */
    DRAFT
        {
            @Override
            public boolean isDefault()
            {
                return true;
            }
        },

    IN_REVIEW,

    DECLINED,

    RELEASED,

    PUBLISHED
        {
            @Override
            public boolean isPublished()
            {
                return true;
            }
        },

    ARCHIVED
        {

            @Override
            public boolean isPublished()
            {
                return true;
            }

            @Override
            public boolean isArchived()
            {
                return true;
            }
        };

    @Nonnull
    public String getName()
    {
        return name();
    }

    /**
     * Names of all constants in declaration order; the field is declared after the constants, so
     * values() is complete when this initializer runs.
     */
    public static final ImmutableSet<String> ALL_NAMES = FluentIterable.from(values())
            .transform(ReleaseProcessStatus::getName)
            .toSet();

    /**
     * Exact, case-sensitive match on the constant name that returns null where valueOf would
     * throw. Example: "DRAFT" gives DRAFT, while "draft" gives null.
     */
    @CheckForNull
    public static ReleaseProcessStatus fromStringIfExists(@Nonnull final String name)
    {
        for (final ReleaseProcessStatus status : values())
        {
            if (status.name().equals(name))
            {
                return status;
            }
        }
        return null;
    }

    /**
     * Same name match, applied to the name of a dynamic EntityStatus.
     */
    @CheckForNull
    public static ReleaseProcessStatus fromStatusIfExists(@Nonnull final EntityStatus dynamicStatus)
    {
        for (final ReleaseProcessStatus status : values())
        {
            if (status.name().equals(dynamicStatus.getName()))
            {
                return status;
            }
        }
        return null;
    }

    public boolean isArchived()
    {
        return false;
    }

    public boolean isPublished()
    {
        return false;
    }

    public boolean isDefault()
    {
        return false;
    }

    /**
     * Leaves the comparison to the status's own hasName; a null status never matches.
     */
    public boolean equalsEntityStatus(@Nullable final EntityStatus s)
    {
        return s != null && s.hasName(getName());
    }
}
