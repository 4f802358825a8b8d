package de.braretix.onx.person.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractUUIDBasedIdTypeHandlerCallback;
import de.braretix.onx.common.shared.model.PersonUid;

import java.util.UUID;

/**
 * Maps PersonUid to and from a UUID-based column through the shared handler.
 */
public class PersonUidTypeHandlerCallback extends AbstractUUIDBasedIdTypeHandlerCallback<PersonUid> {

	public PersonUidTypeHandlerCallback() {
		super(PersonUid.class);
	}

	@Override
	protected PersonUid createId(final UUID uuid) {
		return new PersonUid(uuid);
	}
}
