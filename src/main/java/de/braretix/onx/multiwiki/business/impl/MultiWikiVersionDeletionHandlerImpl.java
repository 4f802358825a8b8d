/*
 * Removes the multi-wiki versions linked to entity versions that are being deleted. For the
 * EntityVersionId members of the parent set, the linked wiki version ids are fetched, and those
 * not yet handled are recorded in the context and collected. The components of the matching entity
 * versions are then deleted. Finally the collected versions are cascaded to their dependents and
 * removed with their sections.
 */
package de.braretix.onx.multiwiki.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import de.braretix.onx.common.deletion.CascadeDeleteService;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.integration.persistence.EntityVersionComponentsDao;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.multiwiki.business.MultiWikiVersionDeletionHandler;
import de.braretix.onx.multiwiki.business.MultiWikiWriteDataService;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;

import java.util.Set;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MultiWikiVersionDeletionHandlerImpl implements MultiWikiVersionDeletionHandler
{
    @Autowired
    private MultiWikiWriteDataService _multiWikiWriteDataService;
    @Autowired
    private EntityVersionService _entityVersionService;
    @Autowired
    private CascadeDeleteService _cascadeDeleteService;
    @Autowired
    private EntityVersionComponentsDao _entityVersionComponentsDao;

    @Override
    public void handleCascadeDelete(final Set<? extends ItemId> parentIds, final DeletionContext deletionContext)
    {
        final ImmutableSet.Builder<MultiWikiVersionId> versionBuilder = ImmutableSet.builder();
        final ImmutableSet<EntityVersionId> entityVersionIds =
                ImmutableSet.copyOf(Iterables.filter(parentIds, EntityVersionId.class));
        // The helper fills the builder as a side effect, so the set is built only after it
        // returns.
        handleDeletedEntityVersions(entityVersionIds, deletionContext, versionBuilder);
        final ImmutableSet<MultiWikiVersionId> versionsToDelete = versionBuilder.build();
        _cascadeDeleteService.cascadeDelete(versionsToDelete, deletionContext);
        // Dependents are cascaded before the versions are removed; an empty set still makes both
        // calls.
        _multiWikiWriteDataService.deleteMultiWikiVersions(versionsToDelete);
    }

    private void handleDeletedEntityVersions(@Nonnull final Set<EntityVersionId> entityVersionIds,
            @Nonnull final DeletionContext deletionContext,
            @Nonnull final ImmutableSet.Builder<MultiWikiVersionId> versionBuilder)
    {
        final ImmutableMap<EntityVersionId, MultiWikiVersionId> multiWikiVersionIds =
                _entityVersionService.getMultiWikiVersionsForEntityVersions(entityVersionIds);
        // Maps.filterValues is a live view whose predicate comes from the context. Copying it
        // before addDeletedItems fixes the selection, so marking the versions does not change it.
        // Example: entity versions A and B map to wiki versions 1 and 2, with 2 already deleted;
        // only A to 1 is kept.
        final ImmutableMap<EntityVersionId, MultiWikiVersionId> notYetDeletedVersions =
                ImmutableMap.copyOf(Maps.filterValues(multiWikiVersionIds, deletionContext.notYetDeletedPredicate()));
        deletionContext.addDeletedItems(notYetDeletedVersions.values());
        versionBuilder.addAll(notYetDeletedVersions.values());
        // Components are deleted only for entity versions whose wiki version was newly selected,
        // so B above keeps its components.
        _entityVersionComponentsDao.deleteVersionComponents(notYetDeletedVersions.keySet());
    }
}
