package de.braretix.onx.container.shared.model;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

/**
 * Thrown when an entity should be deleted but is still referenced by other entities.
 */
public class DeleteEntityReferenceException extends ServiceException {

    private static final long         serialVersionUID = -8221728088836385388L;

    /**
     * Starts as an empty list, so the deprecated constructor yields no references rather than
     * null.
     */
    private ImmutableList<EntityInfo> _references      = ImmutableList.of();

    /**
     * Provides no references.
     *
     * @see #DeleteEntityReferenceException(ImmutableList)
     */
    @Deprecated
    public DeleteEntityReferenceException() {
    }

    /**
     * @param references the list of entities that reference the entity which was tried to delete
     */
    public DeleteEntityReferenceException(@Nonnull final ImmutableList<EntityInfo> references) {
        // Stored without copying, which is enough for an ImmutableList.
        this._references = references;
    }

    @Nonnull
    public ImmutableList<EntityInfo> getReferences() {
        return _references;
    }
}
