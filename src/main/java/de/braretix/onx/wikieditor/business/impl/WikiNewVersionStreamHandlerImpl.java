/*
 * Turns stored workstream messages about new wiki versions into WikiVersionCreated entries. The
 * version number comes from the message's "version" attribute, and the type and name come from the
 * origin entity. A message lacking either one is dropped by returning null. Merging entries is
 * allowed and keeps only the newer entry. Deleting items removes no message attributes.
 */
package de.braretix.onx.wikieditor.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.wikieditor.business.WikiNewVersionStreamHandler;
import de.braretix.onx.workstream.business.AbstractSingleWorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.messages.WikiVersionCreated;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("wikiNewVersionStreamHandler")
public class WikiNewVersionStreamHandlerImpl extends
   AbstractSingleWorkstreamMessageHandler<WikiVersionCreated> implements
   WikiNewVersionStreamHandler
{
   @Autowired
   private EntityService _entityService;

   @Override
   public ImmutableSetMultimap<String, String> attributesToDelete(
      final Set<? extends ItemId> itemIds)
   {
      // An empty multimap means that deleting items removes no message attributes for this
      // handler.
      return ImmutableSetMultimap.of();
   }

   @Override
   public WikiVersionCreated aggregate(final WikiVersionCreated oldEntry,
      final WikiVersionCreated newEntry)
   {
      // When two entries are merged the older one is discarded, so only the latest version
      // announcement remains.
      return newEntry;
   }

   @Override
   public boolean isAggregatePossible()
   {
      return true;
   }

   @Override
   public WikiVersionCreated convert(
      final DBWorkstreamMessage workstreamMessage,
      final PersonTeaserModel author,
      final ImmutableSet<Action> may,
      final AuthorizationCheckContextWithLocale authorizationContext)
   {
      final String versionAttribute = workstreamMessage.getAttribute("version");
      if (versionAttribute == null)
      {
         return null;
      }

      // The origin item id is cast to EntityId, so a message from another kind of item throws
      // ClassCastException rather than returning null.
      final DBEntity entity = _entityService.getById((EntityId) workstreamMessage.getOriginItemId());
      if (entity == null)
      {
         return null;
      }

      // Integer.parseInt throws NumberFormatException if the attribute is not a decimal integer.
      return new WikiVersionCreated(
         workstreamMessage,
         author,
         may,
         entity.getType(),
         entity.getName(),
         Integer.parseInt(versionAttribute));
   }
}
