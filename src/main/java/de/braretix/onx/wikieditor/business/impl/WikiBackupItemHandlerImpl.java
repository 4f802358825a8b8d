/*
 * Resolves wiki backup ids into WikiBackupItem objects. It loads the database backups through
 * WikiEditorService and converts each one with WikiBackupItem.FROM_DBBACKUP.
 */
package de.braretix.onx.wikieditor.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.wikieditor.business.WikiBackupItemHandler;
import de.braretix.onx.wikieditor.business.WikiEditorService;
import de.braretix.onx.wikieditor.shared.model.WikiBackupId;
import de.braretix.onx.wikieditor.shared.server.model.WikiBackupItem;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WikiBackupItemHandlerImpl implements WikiBackupItemHandler
{
   @Autowired
   private WikiEditorService _wikiEditorService;

   @Override
   public Map<WikiBackupId, WikiBackupItem> getByIds(
      final ImmutableSet<WikiBackupId> ids)
   {
      // Maps.transformValues returns a lazy view, so the conversion runs on every value read
      // rather than once here. The result has exactly the keys of the service's map.
      return Maps.transformValues(
         _wikiEditorService.getDBWikiBackupsByIds(ids),
         WikiBackupItem.FROM_DBBACKUP);
   }
}
