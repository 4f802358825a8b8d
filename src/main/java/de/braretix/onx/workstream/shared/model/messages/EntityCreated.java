/*
 * Activity message recording that an entity was created, using an EntityId origin. Neither
 * constructor sets the entity type or name; both start null and are filled in through setters. The
 * creating constructor stamps all three dates with the current time.
 */
package de.braretix.onx.workstream.shared.model.messages;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import java.util.Date;

import javax.annotation.Nonnull;

public class EntityCreated extends AbstractActivityWorkstreamMessage<EntityId> {

	private static final long serialVersionUID = 1L;

	private EntityType _entityType;;
	private String _entityName;

	/**
	 * Reads nothing beyond the shared fields, unlike AlbumCreated, which parses an attribute.
	 */
	public EntityCreated(@Nonnull DBWorkstreamMessage m, @Nonnull PersonTeaserModel author, @Nonnull ImmutableSet<Action> may) {
		super(m, author, may);
	}

	/**
	 * authorId carries no annotation here and goes to a base constructor parameter marked
	 * nullable.
	 */
	public EntityCreated(PersonId authorId, @Nonnull EntityId originId) {
		super(authorId, originId, new Date());
	}

	@Override
	public <T> T accept(MessageVisitor<T> v) {
		return v.visitEntityCreated(this);
	}

	@Override
	public WorkstreamMessageType getType() {
		return WorkstreamMessageType.ENTITY_CREATED;
	}

	public EntityType getEntityType() {
		return _entityType;
	}

	public void setEntityType(EntityType entityType) {
		_entityType = entityType;
	}

	public String getEntityName() {
		return _entityName;
	}

	public void setEntityName(String entityName) {
		_entityName = entityName;
	}

	@Override
	public String toString() {
		// Lists only the entity type and name, leaving out the shared message fields.
		return MoreObjects.toStringHelper(this).add("entityType", _entityType).add("entityName", _entityName).toString();
	}
}
