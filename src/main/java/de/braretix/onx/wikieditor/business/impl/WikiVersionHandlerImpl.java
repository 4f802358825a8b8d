/*
 * Resolves wiki version ids into WikiVersionItem objects. It loads the database versions through
 * WikiEditorService and converts each one with WikiVersionItem.FROM_DBEDITOR.
 */
package de.braretix.onx.wikieditor.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.wikieditor.business.WikiEditorService;
import de.braretix.onx.wikieditor.business.WikiVersionHandler;
import de.braretix.onx.wikieditor.shared.model.WikiVersionId;
import de.braretix.onx.wikieditor.shared.server.model.WikiVersionItem;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WikiVersionHandlerImpl implements WikiVersionHandler
{
   @Autowired
   private WikiEditorService _wikiEditorService;

   @Override
   public Map<WikiVersionId, WikiVersionItem> getByIds(
      final ImmutableSet<WikiVersionId> ids)
   {
      // Maps.transformValues gives a lazy view, so the conversion repeats on each value read, and
      // the keys are exactly those of the service's map.
      return Maps.transformValues(
         _wikiEditorService.getDBWikiVersionsById(ids),
         WikiVersionItem.FROM_DBEDITOR);
   }
}
