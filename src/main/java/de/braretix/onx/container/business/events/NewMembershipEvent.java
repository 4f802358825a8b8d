/*
 * Event carrying which person became a member of which entity, together with the member change
 * options, for ServerEvent listeners. All three values are set once in the constructor and only
 * read afterwards.
 */
package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.MemberChangeOptions;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

public class NewMembershipEvent implements ServerEvent {

	private final EntityId _entityId;
	private final PersonId _personId;
	private final MemberChangeOptions _options;

	@ParametersAreNonnullByDefault
	public NewMembershipEvent(final EntityId entityId, final PersonId personId, final MemberChangeOptions options) {
		_entityId = entityId;
		_personId = personId;
		_options = options;
	}

	@Nonnull
	public EntityId getEntityId() {
		return _entityId;
	}

	@Nonnull
	public PersonId getPersonId() {
		return _personId;
	}

	@Nonnull
	public MemberChangeOptions getOptions() {
		return _options;
	}

	/**
	 * Renders the three fields by name, for log output.
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper( this )
			.add( "entityId", _entityId )
			.add( "personId", _personId )
			.add( "options", _options )
			.toString();
	}
}
