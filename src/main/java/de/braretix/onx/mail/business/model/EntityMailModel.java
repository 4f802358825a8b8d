/*
 * Identifies an entity inside a mail by its id, type and name.
 */
package de.braretix.onx.mail.business.model;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public interface EntityMailModel {

    @Nonnull
    EntityId getId();

    @Nonnull
    EntityType getType();

    @Nonnull
    String getName();

    /**
     * Narrows the inherited getter to non-null, so models of this kind guarantee an entity.
     */
    interface HasEntityMailModel extends HasOptionalEntityMailModel {

        @Override
        @Nonnull
        EntityMailModel getEntity();
    }

    /**
     * Code typed against this variant must check the entity for null.
     */
    interface HasOptionalEntityMailModel {

        @CheckForNull
        EntityMailModel getEntity();
    }
}
