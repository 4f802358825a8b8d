/*
 * Workstream handler for "entity version published" messages. A stored message carries the version
 * id under the attribute "VERSION_ID_KEY". convert parses that id, loads the version and then its
 * entity, and builds the client message. It returns null as soon as the id cannot be parsed, the
 * version is missing or the entity is missing. Aggregation is enabled and keeps the newer message.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityVersionPublishedStreamHandler;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.business.AbstractSingleWorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.messages.EntityVersionPublished;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("entityVersionPublishedStreamHandler")
public class EntityVersionPublishedStreamHandlerImpl
                                                          extends
                                                          AbstractSingleWorkstreamMessageHandler<EntityVersionPublished>
                                                          implements
                                                          EntityVersionPublishedStreamHandler {

  @Autowired
  private EntityVersionService _entityVersionService;

  @Autowired
  private EntityService _entityService;

  @Override
  public ImmutableSetMultimap<String, String> attributesToDelete(final Set<? extends ItemId> itemIds) {
    // Passes the same attribute key that convert reads, together with EntityVersionId as the id
    // type, to the base class's attribute lookup.
    return attributesToDelete(itemIds, "VERSION_ID_KEY", EntityVersionId.class);
  }

  @Override
  public EntityVersionPublished aggregate(final EntityVersionPublished oldEntry,
                                          final EntityVersionPublished newEntry) {
    // When two messages are merged, the old one is dropped and the new one kept as-is.
    return newEntry;
  }

  @Override
  public boolean isAggregatePossible() {
    // Turns aggregation on, so aggregate above is used.
    return true;
  }

  @Override
  public EntityVersionPublished convert(final DBWorkstreamMessage m,
                                        final PersonTeaserModel author,
                                        final ImmutableSet<Action> may,
                                        final AuthorizationCheckContextWithLocale authorizationContext) {
    final String versionStringId = m.getAttribute("VERSION_ID_KEY");
    // A null id is how an unparsable attribute shows up here, and that message yields no entry.
    final EntityVersionId entityVersionId = EntityVersionId.parse(versionStringId);
    if (entityVersionId == null)
      return null;

    final EntityVersion version = _entityVersionService.getVersionById(entityVersionId);
    // The version may be gone since the message was stored; such a message is dropped.
    if (version == null)
      return null;
    final DBEntity entity = _entityService.getById(version.getEntityId());
    // A version whose entity no longer exists also yields no message.
    if (entity == null)
      return null;

    return new EntityVersionPublished(new EntityVersionClientModel(version), entity, m, author, may);
  }
}
