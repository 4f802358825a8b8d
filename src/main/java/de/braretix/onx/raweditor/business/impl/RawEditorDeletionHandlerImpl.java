/*
 * Removes the raw editors owned by parents that are being deleted in a cascade. For each entity
 * among the parents, it looks up that entity's editor ids and keeps only those the deletion
 * context reports as not yet deleted. It then runs the generic cascade on them, so their own
 * dependents are handled, and finally deletes the editors' versions through the raw editor
 * service.
 */
package de.braretix.onx.raweditor.business.impl;

import com.google.common.collect.Iterables;

import de.braretix.onx.common.deletion.CascadeDeleteService;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.raweditor.business.RawEditorDeletionHandler;
import de.braretix.onx.raweditor.business.RawEditorService;
import de.braretix.onx.raweditor.shared.model.RawEditorId;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RawEditorDeletionHandlerImpl implements RawEditorDeletionHandler {
    @Autowired
    private RawEditorService    _rawEditorService;

    @Autowired
    private CascadeDeleteService _cascadeDeleteService;

    @Override
    public void handleCascadeDelete(final Set<? extends ItemId> parentIds, final DeletionContext deletionContext) {
        // Only EntityId parents are handled here; any other ItemId kind in the set is dropped by
        // the type filter, so a set with no entity ids does nothing.
        final Iterable<EntityId> entityIds = Iterables.filter(parentIds, EntityId.class);
        for (final EntityId entityId : entityIds) {
            final Set<RawEditorId> editorIds =
                    deletionContext.filterItemsNotYetDeleted(_rawEditorService.getRawEditorIdsByParentId(entityId));
            // The shared deletion context is passed on, so the cascade and the delete below work
            // against the same record of what this deletion already covers.
            _cascadeDeleteService.cascadeDelete(editorIds, deletionContext);
            _rawEditorService.deleteDependentRawEditors(editorIds, entityId, deletionContext);
        }
    }
}
