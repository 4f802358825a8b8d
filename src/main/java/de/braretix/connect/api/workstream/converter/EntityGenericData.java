/*
 * Immutable holder of entity type, entity name and message type, so that one class covers several
 * entity workstream messages.
 */
package de.braretix.connect.api.workstream.converter;

import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Entity fields shared by the created, new-membership and description-updated messages.
 */
@ParametersAreNonnullByDefault
public class EntityGenericData {

	/**
	 * The entity type is a plain string here, not a typed value.
	 */
	private final String _entityType;
	private final String _entityName;
	/**
	 * Tells which of the messages the fields belong to.
	 */
	private final WorkstreamMessageType _messageType;

	EntityGenericData(final String entityType, final String entityName, final WorkstreamMessageType messageType) {
		_entityType = entityType;
		_entityName = entityName;
		_messageType = messageType;
	}

	@Nonnull
	public String getEntityType() {
		return _entityType;
	}

	@Nonnull
	public String getEntityName() {
		return _entityName;
	}

	@Nonnull
	public WorkstreamMessageType getMessageType() {
		return _messageType;
	}

}
