/*
 * Deletes the startpage of each deleted profile during a cascade delete. Only profile ids among
 * the deleted parents are considered, and each one is mapped through its person id to a startpage
 * id. Startpages the deletion context already reports as deleted are skipped, and the rest are
 * cascade-deleted within the same context.
 */
package de.braretix.onx.person.business.impl;

import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.onx.common.deletion.CascadeDeleteService;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.StartpageId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.person.business.StartpageItemDeletionHandler;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StartpageItemDeletionHandlerImpl implements StartpageItemDeletionHandler {

    @Autowired
    private CascadeDeleteService _cascadeDeleteService;

    @Override
    public void handleCascadeDelete(final Set<? extends ItemId> parentIds, final DeletionContext deletionContext) {

        // Parents of any other id type are ignored; if none are profiles, cascadeDelete receives
        // an empty set.
        handleProfileDelete(Iterables.filter(parentIds, ProfileId.class), deletionContext);
    }

    /**
     * Cascade-deletes the startpages of the deleted profileIds that are not yet deleted
     */
    private void handleProfileDelete(@Nonnull final Iterable<ProfileId> profileIds,
            @Nonnull final DeletionContext deletionContext) {
        // Copying forces the lazy transform and filter exactly once, removes the nulls returned
        // for skipped ids and collapses duplicates.
        final ImmutableSet<StartpageId> idsToDelete = ImmutableSet.copyOf(Iterables.filter(Iterables.transform(profileIds, new Function<ProfileId, StartpageId>() {

            @Override
            public StartpageId apply(@Nullable final ProfileId input) {
                if (input != null) {

                    final StartpageId startpageId = input.asPersonId().asStartpageId();
                    // Skipping startpages already deleted in this context keeps them from being
                    // passed to cascadeDelete a second time.
                    if (!deletionContext.isItemDeleted(startpageId)) {
                        return startpageId;
                    }
                }
                return null;
            }
        }), Predicates.notNull()));

        _cascadeDeleteService.cascadeDelete(idsToDelete, deletionContext);
    }

}
