/*
 * Service exception that carries an immutable map from EntityId to error message. Only its size
 * appears in toString, so the messages stay out of log lines.
 */
package de.braretix.onx.container.shared.model;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;

public class LinkedEntityNoPermission extends ServiceException {

    private static final long serialVersionUID = 1L;

    private ImmutableMap<EntityId, String> _errorMessagesByEntityId;

    /**
     * Leaves the map null; toString prints null for it in that case.
     */
    @Deprecated
    public LinkedEntityNoPermission() {
    }

    public LinkedEntityNoPermission(@Nonnull
    final ImmutableMap<EntityId, String> errorMessagesByEntityId) {
        // Keeps the given ImmutableMap reference, whose contents cannot change afterwards.
        _errorMessagesByEntityId = errorMessagesByEntityId;
    }

    @Nonnull
    public ImmutableMap<EntityId, String> getErrorMessagesByEntityId() {
        return _errorMessagesByEntityId;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add(
                "errorMessagesByEntityId",
                _errorMessagesByEntityId == null
                        ? null
                        : _errorMessagesByEntityId.size()).toString();
    }

}
