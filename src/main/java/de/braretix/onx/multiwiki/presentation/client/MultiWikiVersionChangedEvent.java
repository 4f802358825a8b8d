package de.braretix.onx.multiwiki.presentation.client;

import de.braretix.onx.common.presentation.client.events.ClientEvent;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Fired after a new version of a multi wiki was saved, so views of the entity holding the wiki can
 * refresh.
 */
@ParametersAreNonnullByDefault
public final class MultiWikiVersionChangedEvent implements ClientEvent {

    private final EntityId _parentId;
    private final MultiWikiVersionId _versionId;

    public MultiWikiVersionChangedEvent(final EntityId parentId, final MultiWikiVersionId versionId) {
        _parentId = parentId;
        _versionId = versionId;
    }

    /**
     * @return the id of the entity the multi wiki belongs to
     */
    @Nonnull
    public EntityId getParentId() {
        return _parentId;
    }

    @Nonnull
    public MultiWikiVersionId getVersionId() {
        return _versionId;
    }
}
