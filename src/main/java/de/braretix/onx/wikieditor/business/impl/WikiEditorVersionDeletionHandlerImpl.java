/*
 * Carries a deletion from wiki editors on to their versions. It collects the versions of every
 * deleted editor and drops those already deleted in this run. It then cascades to the remaining
 * versions' dependents. Finally it has the service delete those versions, passing the editors that
 * lose at least one version.
 */
package de.braretix.onx.wikieditor.business.impl;

import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Multimaps;

import de.braretix.onx.common.deletion.CascadeDeleteService;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.wikieditor.business.WikiEditorService;
import de.braretix.onx.wikieditor.business.WikiEditorVersionDeletionHandler;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;
import de.braretix.onx.wikieditor.shared.model.WikiVersionId;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WikiEditorVersionDeletionHandlerImpl implements WikiEditorVersionDeletionHandler
{
   @Autowired
   private WikiEditorService _wikiEditorService;
   @Autowired
   private CascadeDeleteService _cascadeDeleteService;

   @Override
   public void handleCascadeDelete(final Set<? extends ItemId> parentIds,
      final DeletionContext deletionContext)
   {
      final ImmutableSet<WikiEditorId> wikiEditorIds = FluentIterable.from(parentIds).filter(WikiEditorId.class).toSet();
      // With no WikiEditorId among the parents there is nothing to delete, so neither service is
      // called.
      if (CollectionUtil.isEmpty(wikiEditorIds))
      {
         return;
      }
      final ImmutableSetMultimap<WikiEditorId, WikiVersionId> unfilteredVersions = _wikiEditorService.getWikiVersionIdsByWikiEditorIds(wikiEditorIds);
      final ImmutableSet<WikiVersionId> versionIds = deletionContext.filterItemsNotYetDeleted(unfilteredVersions.values());

      // These are the editors owning a version deleted now. For example, with A→{v1,v2} and
      // B→{v3}, where v3 is already deleted, versionIds is {v1,v2} and this set is {A}.
      final Set<WikiEditorId> wikiEditorsWithDeletedVersions = Multimaps.filterValues(
         unfilteredVersions,
         Predicates.in(versionIds)).keySet();

      // Dependents of the versions are deleted before the versions themselves.
      _cascadeDeleteService.cascadeDelete(versionIds, deletionContext);
      _wikiEditorService.deleteDependentWikiVersions(
         versionIds,
         wikiEditorsWithDeletedVersions,
         deletionContext);
   }
}
