/*
 * Turns stored workstream messages about a newly created entity into EntityCreated messages. It
 * loads the entity by the message's origin item id and copies the entity's current name and type
 * into the message. When no entity is found, it returns null instead of a message. It declares no
 * attributes to delete.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.business.EntityCreatedStreamHandler;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.business.AbstractSingleWorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.messages.EntityCreated;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("entityCreatedStreamHandler")
public class EntityCreatedStreamHandlerImpl extends AbstractSingleWorkstreamMessageHandler<EntityCreated>
		implements EntityCreatedStreamHandler {

	@Autowired
	private EntityService _entityService;

	@Override
	public ImmutableSetMultimap<String, String> attributesToDelete(final Set<? extends ItemId> itemIds) {
		// Empty for every set of item ids.
		return ImmutableSetMultimap.of();
	}

	@Override
	public EntityCreated convert(final DBWorkstreamMessage m, final PersonTeaserModel author,
			final ImmutableSet<Action> may,
			final AuthorizationCheckContextWithLocale authorizationContext) {
		// The cast requires the origin item to be an EntityId; any other ItemId type throws
		// ClassCastException.
		final DBEntity entity = _entityService.getById((EntityId) m.getOriginItemId());
		// An entity that can no longer be loaded yields null rather than a message with no name or
		// type.
		if (entity == null) {
			return null;
		}
		final EntityCreated msg = new EntityCreated(m, author, may);
		msg.setEntityName(entity.getName());
		msg.setEntityType(entity.getType());
		return msg;
	}

}
