/*
 * Carries a deletion on to wiki data whose owners are being deleted. Entity ids among the deleted
 * parents lead to their wiki editors. Each editor is removed together with its dependents, unless
 * this deletion run has already removed it. Profile ids are mapped to person ids, and those
 * persons' wiki backups are then removed. Parent ids of any other type are ignored.
 */
package de.braretix.onx.wikieditor.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.onx.common.deletion.CascadeDeleteService;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.wikieditor.business.WikiEditorDeletionHandler;
import de.braretix.onx.wikieditor.business.WikiEditorService;
import de.braretix.onx.wikieditor.shared.model.DBWikiEditor;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WikiEditorDeletionHandlerImpl implements WikiEditorDeletionHandler
{
   @Autowired
   private WikiEditorService _wikiEditorService;
   @Autowired
   private CascadeDeleteService _cascadeDeleteService;

   @Override
   public void handleCascadeDelete(final Set<? extends ItemId> parentIds,
      final DeletionContext deletionContext)
   {
      // Parent ids can be of mixed types, and only the EntityId instances are used for the editor
      // lookup.
      final ImmutableSet<EntityId> entityIds = ImmutableSet.copyOf(Iterables.filter(
         parentIds,
         EntityId.class));
      final ImmutableMap<GlobalId, DBWikiEditor> editors = _wikiEditorService.getDBWikiEditorByParentIds(entityIds);

      for (final DBWikiEditor editor : editors.values())
      {
         final WikiEditorId wikiEditorId = editor.getId();
         // Skipping editors already recorded in the deletion context keeps an editor from being
         // deleted twice when several paths reach it in the same run.
         if (!deletionContext.isItemDeleted(wikiEditorId))
         {
            // The editor's own dependents are cascaded first. Only then is the editor itself
            // deleted through the service, together with its parent id.
            _cascadeDeleteService.cascadeDelete(ImmutableSet.of(wikiEditorId), deletionContext);
            _wikiEditorService.deleteDependentWikiEditor(
               wikiEditorId,
               editor.getParentId(),
               deletionContext);
         }
      }
      
      final Iterable<ProfileId> profileIds = Iterables.filter(parentIds, ProfileId.class);
      // With no ProfileId among the parents, the person mapping and the backup lookup are skipped
      // entirely.
      if(!CollectionUtil.isEmpty(profileIds))
      {
         final ImmutableSet<PersonId> personIds = ImmutableSet.copyOf(Iterables.transform(profileIds, ProfileId.TO_PERSON_ID));
         final ImmutableSet<WikiEditorId> editorIds = _wikiEditorService.getWikiBackupsForPersons(personIds);
         if(!editorIds.isEmpty())
         {
            _wikiEditorService.deleteDependentWikiBackups(editorIds, deletionContext);
         }
      }
   }
}
