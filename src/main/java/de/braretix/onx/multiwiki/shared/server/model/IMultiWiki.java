package de.braretix.onx.multiwiki.shared.server.model;

import com.google.common.base.Function;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;

/**
 * Read-only view of a wiki and the entity it belongs to. MultiWiki copies both ids from any
 * implementation.
 */
public interface IMultiWiki {

    /**
     * Extracts the parent entity id, for example inside Guava transforms.
     */
    public static final Function<IMultiWiki, EntityId> GET_PARENT_ID
        = new NullPermeableFunction<IMultiWiki, EntityId>() {

            @Override
            protected EntityId applySafe(final IMultiWiki input) {

                return input.getParentId();
            }
        };

    /**
     * The id of this element.
     * 
     * @return The id of this element. Never <code>null</code>.
     */
    @Nonnull
    MultiWikiId getId();

    /**
     * Return the parent of this element.
     * 
     * @return The parent of this element. Never <code>null</code>.
     */
    @Nonnull
    EntityId getParentId();
}
