/*
 * Read-only view of an entity in a user's own content list: id, type, name and subscription state
 * are always present, while the start and end dates may be null.
 */
package de.braretix.onx.container.shared.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;

import de.braretix.onx.like.shared.model.SubscriptionState;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Interface for my content entities.
 *
 */
@ParametersAreNonnullByDefault
public interface MyContentEntity
{
    @Nonnull
    EntityId getId();

    @Nonnull
    EntityType getType();

    @Nonnull
    String getName();

    @Nonnull
    SubscriptionState getSubscriptionState();

    @CheckForNull
    DateWithoutTimezone getStartAt();

    @CheckForNull
    DateWithoutTimezone getEndAt();
}
