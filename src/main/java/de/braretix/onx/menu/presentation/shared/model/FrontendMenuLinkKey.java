package de.braretix.onx.menu.presentation.shared.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import de.braretix.onx.container.shared.model.EntityId;

import java.util.Objects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Identifies a menu link across menu refreshes: the key of its parent link, the name of the link
 * within that parent, and the entity the link stands for, if any.
 */
public class FrontendMenuLinkKey implements IsSerializable {

    @Nullable
    private FrontendMenuLinkKey _parentKey;
    private String _name;
    @Nullable
    private EntityId _associatedEntityId;

    /**
     * For GWT serialization.
     */
    @Deprecated
    public FrontendMenuLinkKey() {
    }

    public FrontendMenuLinkKey(@Nullable final FrontendMenuLinkKey parentKey, @Nonnull final String name,
            @Nullable final EntityId associatedEntityId) {
        _parentKey = parentKey;
        _name = name;
        _associatedEntityId = associatedEntityId;
    }

    @CheckForNull
    public FrontendMenuLinkKey getParentKey() {
        return _parentKey;
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    @CheckForNull
    public EntityId getAssociatedEntityId() {
        return _associatedEntityId;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FrontendMenuLinkKey)) {
            return false;
        }
        final FrontendMenuLinkKey other = (FrontendMenuLinkKey) obj;
        return Objects.equals(_parentKey, other._parentKey) && Objects.equals(_name, other._name)
                && Objects.equals(_associatedEntityId, other._associatedEntityId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_parentKey, _name, _associatedEntityId);
    }

    @Override
    public String toString() {
        return (_parentKey != null ? _parentKey.toString() + "/" : "") + _name;
    }
}
