/*
 * Service exception holding a set of EntityIds, which can be read and replaced through its getter
 * and setter.
 */
package de.braretix.onx.container.shared.model;

import com.ellebex.toro.common.shared.model.ServiceException;

import java.util.Set;

public class LinkedEntityRecursionException extends ServiceException {

    private static final long serialVersionUID = -8347135455505495791L;

    private Set<EntityId> _recursionEntityIds;

    /**
     * Leaves the set null until setRecursionEntityIds is called.
     */
    public LinkedEntityRecursionException() {
    }

    public LinkedEntityRecursionException(final Set<EntityId> recursionEntityIds) {
        // Keeps the caller's set itself, so later changes to that set show through the getter.
        _recursionEntityIds = recursionEntityIds;
    }

    public Set<EntityId> getRecursionEntityIds() {
        return _recursionEntityIds;
    }

    public void setRecursionEntityIds(final Set<EntityId> recursionEntityIds) {
        _recursionEntityIds = recursionEntityIds;
    }
}
