/*
 * Turns a stored workstream message about a new entity membership into an EntityNewMembership
 * view, adding the name and type of the entity the message came from. convert returns null when
 * the origin is not an entity or the entity cannot be loaded, and attributesToDelete requests no
 * attribute removal for any items.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.business.EntityNewMembershipHandler;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.business.AbstractSingleWorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.messages.EntityNewMembership;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("entityNewMembershipHandler")
public class EntityNewMembershipHandlerImpl extends AbstractSingleWorkstreamMessageHandler<EntityNewMembership>
		implements
			EntityNewMembershipHandler {

	@Autowired
	private EntityService _entityService;

	@Override
	public ImmutableSetMultimap<String, String> attributesToDelete(Set<? extends ItemId> items) {
		// Nothing beyond the message itself is stored for this kind, so no attributes are named
		// for deletion.
		return ImmutableSetMultimap.of();
	}

	@Override
	public EntityNewMembership convert(DBWorkstreamMessage m, PersonTeaserModel author, ImmutableSet<Action> may,
			AuthorizationCheckContextWithLocale authorizationContext) {
		final ItemId origin = m.getOriginItemId();
		// Only entity origins carry a name and type to show; any other item kind yields null.
		if (!(origin instanceof EntityId)) {
			return null;
		}
		final DBEntity entity = _entityService.getById((EntityId) origin);
		// A lookup that returns null also yields null, so no message is built with a missing name
		// or type.
		if (entity == null) {
			return null;
		}

		return new EntityNewMembership(m, author, may, entity.getName(), entity.getType());
	}

}
