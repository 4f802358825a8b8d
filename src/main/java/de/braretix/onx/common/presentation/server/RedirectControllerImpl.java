/*
 * Resolves an old item id string to a RedirectTarget in three steps: parse the id, map it through
 * the recorded migrations, then look up a parent for the resulting id. The DAO and the Drive
 * service are injected by Spring. An id with no recorded migration redirects to itself. The parent
 * lookup uses a visitor on the id's type and queries the Drive service only for Drive document
 * ids.
 */
package de.braretix.onx.common.presentation.server;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.presentation.shared.RedirectController;
import de.braretix.onx.common.presentation.shared.model.RedirectTarget;
import de.braretix.onx.container.shared.model.DefaultItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.business.DriveDocumentItemService;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.migration.integration.persistence.MigratedItemDAO;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Server side of {@link RedirectController}: looks the old item up in the recorded migrations. A migrated Drive
 * document comes back with the item it lies in.
 */
@Service
@ParametersAreNonnullByDefault
public class RedirectControllerImpl implements RedirectController {

    @Autowired
    private MigratedItemDAO _migratedItemDAO;

    @Autowired
    private DriveDocumentItemService _driveDocumentItemService;

    @Override
    public RedirectTarget getRedirectinfo(final String oldItemId) throws ServiceException {
        // parseSafe yields null for unparsable text, which is turned into a ServiceException
        // instead of a target.
        final ItemId oldId = ItemId.parseSafe(oldItemId);
        if (oldId == null) {
            throw new ServiceException("not an item id: " + oldItemId);
        }
        // Queries with a one-element set; the returned map has no entry for an id that was never
        // migrated.
        final ImmutableMap<ItemId, ItemId> migrations = _migratedItemDAO.getMigrationsByIds(ImmutableSet.of(oldId));
        // Example: "DOCUMENT,42" with no recorded migration gives DOCUMENT,42 as the target.
        final ItemId targetId = migrations.containsKey(oldId) ? migrations.get(oldId) : oldId;
        // RedirectTarget stores the parent as nullable and wraps it again in getParentId, so the
        // Optional is unwrapped here.
        return new RedirectTarget(targetId, parentOf(targetId).orNull());
    }

    /**
     * Only Drive documents know the item they lie in; a document missing from the Drive items has no parent.
     */
    @Nonnull
    private Optional<ItemId> parentOf(final ItemId itemId) {
        return itemId.accept(new DefaultItemIdVisitor<Optional<ItemId>>() {
            @Override
            public Optional<ItemId> visitDefault(final ItemId id) {
                // All id types other than Drive documents end here and get no parent.
                return Optional.absent();
            }

            @Override
            public Optional<ItemId> visit(final DriveDocumentId driveDocumentId) {
                // getAnyByIds returns a map keyed by id; a document it does not return yields null
                // from get.
                final DriveDocumentItem item =
                        _driveDocumentItemService.getAnyByIds(ImmutableSet.of(driveDocumentId)).get(driveDocumentId);
                // A found item may itself have no parent id, so fromNullable is used.
                return item == null ? Optional.<ItemId> absent() : Optional.fromNullable(item.getParentId());
            }
        });
    }
}
