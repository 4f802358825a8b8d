/*
 * Offers static factories for dynamic rights.
 */
package de.braretix.onx.container.shared.model.right;

import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;

public final class Rights {

    private Rights() {
        // util class should not be instantiated
    }


    @Nonnull
    public static final DynamicRight entityChangeParent(@Nonnull EntityType entityType) {
        // Stores entityType.getName() as the parameter, so equal types yield equal rights and
        // DynamicRightCreator can parse it back with EntityType.valueOf.
        return DynamicRightCreator.ENTITY_CHANGE_PARENT.create(entityType.getName());
    }

}
