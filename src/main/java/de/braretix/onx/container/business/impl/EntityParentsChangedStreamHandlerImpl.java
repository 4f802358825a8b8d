/*
 * Turns a stored workstream message about an entity's parents changing into an
 * EntityParentsChanged view holding the entity's name and type and the set of new parent ids.
 * Those ids come from the message attribute new_parent_ids, a comma-separated list parsed with
 * GlobalId.parseId. convert returns null when the origin is not an entity, the entity cannot be
 * loaded or the attribute is absent. attributesToDelete requests no attribute removal.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.business.EntityParentsChangedStreamHandler;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.business.AbstractSingleWorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.messages.EntityParentsChanged;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EntityParentsChangedStreamHandlerImpl extends AbstractSingleWorkstreamMessageHandler<EntityParentsChanged>
		implements
			EntityParentsChangedStreamHandler {

	@Autowired
	private EntityService _entityService;

	@Override
	public ImmutableSetMultimap<String, String> attributesToDelete(Set<? extends ItemId> items) {
		return ImmutableSetMultimap.of();
	}

	@Override
	public EntityParentsChanged convert(DBWorkstreamMessage m, PersonTeaserModel author, ImmutableSet<Action> may,
			AuthorizationCheckContextWithLocale authorizationContext) {
		final ItemId originItemId = m.getOriginItemId();
		// Only entity origins can have parents; any other item kind yields null.
		if (!(originItemId instanceof EntityId)) {
			return null;
		}
		final DBEntity entity = _entityService.getById((EntityId) originItemId);
		if (entity == null) {
			return null;
		}
		final String newParentIdStrings = m.getAttribute("new_parent_ids");
		// Without the attribute there is nothing to report, so null is returned; a present but
		// empty value still goes on to parsing.
		if (newParentIdStrings == null) {
			return null;
		}
		// comma separated global ids; unparsable ones are skipped
		final ImmutableSet.Builder<EntityId> newParentIds = ImmutableSet.builder();
		// Splitter neither trims nor drops empty parts, so spaces and empty segments reach parseId
		// as they are; parsed ids keep first-seen order and duplicates collapse, e.g. three parts
		// of which one fails to parse give a set of at most two ids.
		for (String id : Splitter.on(",").split(newParentIdStrings)) {
			final Long entityId = GlobalId.parseId(id);
			if (entityId != null) {
				newParentIds.add(new EntityId(entityId.longValue()));
			}
		}
		return new EntityParentsChanged(m, author, may, entity.getName(), entity.getType(), newParentIds.build());
	}

}
