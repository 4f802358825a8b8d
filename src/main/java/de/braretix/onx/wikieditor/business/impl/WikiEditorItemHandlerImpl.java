/*
 * Resolves wiki editor ids into WikiEditorItem objects. It loads the database editors through
 * WikiEditorService and converts each one with WikiEditorItem.FROM_DBEDITOR.
 */
package de.braretix.onx.wikieditor.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.wikieditor.business.WikiEditorItemHandler;
import de.braretix.onx.wikieditor.business.WikiEditorService;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;
import de.braretix.onx.wikieditor.shared.server.model.WikiEditorItem;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WikiEditorItemHandlerImpl implements WikiEditorItemHandler
{
   @Autowired
   private WikiEditorService _wikiEditorService;

   @Override
   public Map<WikiEditorId, WikiEditorItem> getByIds(
      final ImmutableSet<WikiEditorId> ids)
   {
      // The returned map is a lazy Guava view over the service's map, so FROM_DBEDITOR runs on
      // every value access, and the keys match the service's result.
      return Maps.transformValues(
         _wikiEditorService.getDBWikiEditorsByIds(ids),
         WikiEditorItem.FROM_DBEDITOR);
   }
}
