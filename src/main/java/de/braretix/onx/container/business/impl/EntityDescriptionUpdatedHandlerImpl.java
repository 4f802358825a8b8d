/*
 * Builds EntityDescriptionUpdated workstream messages from stored messages. It loads the origin
 * entity and passes the whole entity into the message. When no entity is found, it returns null.
 * Aggregation is declared possible, and it resolves any pair of entries to the newer one, so a run
 * of description updates collapses to the latest. It declares no attributes to delete.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.business.EntityDescriptionUpdatedHandler;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.business.AbstractSingleWorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.messages.EntityDescriptionUpdated;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("entityDescriptionUpdatedHandler")
public class EntityDescriptionUpdatedHandlerImpl
		extends AbstractSingleWorkstreamMessageHandler<EntityDescriptionUpdated>
		implements EntityDescriptionUpdatedHandler {

	@Autowired
	private EntityService _entityService;

	@Override
	public ImmutableSetMultimap<String, String> attributesToDelete(final Set<? extends ItemId> itemIds) {
		// Empty for every set of item ids.
		return ImmutableSetMultimap.of();
	}

	/**
	 * The older entry is discarded entirely. Example: updates X then Y aggregate to Y, and
	 * aggregating Y with a later Z gives Z.
	 */
	@Override
	public EntityDescriptionUpdated aggregate(final EntityDescriptionUpdated oldEntry,
			final EntityDescriptionUpdated newEntry) {
		return newEntry;
	}

	@Override
	public boolean isAggregatePossible() {
		// True regardless of input, which enables aggregate for all of this handler's messages.
		return true;
	}

	@Override
	public EntityDescriptionUpdated convert(final DBWorkstreamMessage m, final PersonTeaserModel author,
			final ImmutableSet<Action> may,
			final AuthorizationCheckContextWithLocale authorizationContext) {
		// The cast requires the origin item to be an EntityId; any other ItemId type throws
		// ClassCastException.
		final DBEntity entity = _entityService.getById((EntityId) m.getOriginItemId());
		// An entity that can no longer be loaded yields null instead of a message.
		if (entity == null) {
			return null;
		}
		return new EntityDescriptionUpdated(m, author, may, entity);
	}

}
