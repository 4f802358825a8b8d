package de.braretix.onx.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.GlobalId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Posted when a new version of a raw editor (HTML text component) was stored for a parent item.
 */
@ParametersAreNonnullByDefault
public class RawEditorVersionCreatedEvent implements ServerEvent {

    private final GlobalId _parentId;

    private final ComponentType _editorType;

    private final boolean _update;

    /**
     * @param parentId   the item the raw editor belongs to
     * @param editorType the component type of the raw editor
     * @param update     {@code true} if the version replaces an earlier one, {@code false} for the first version
     */
    public RawEditorVersionCreatedEvent(final GlobalId parentId, final ComponentType editorType, final boolean update) {
        _parentId = parentId;
        _editorType = editorType;
        _update = update;
    }

    @Nonnull
    public GlobalId getParentId() {
        return _parentId;
    }

    @Nonnull
    public ComponentType getEditorType() {
        return _editorType;
    }

    public boolean isUpdate() {
        return _update;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("parentId", _parentId).add("editorType", _editorType)
                .add("update", _update).toString();
    }
}
