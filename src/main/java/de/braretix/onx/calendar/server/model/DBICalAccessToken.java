/*
 * Mutable holder for one stored iCal access token: the token string, the owning person and an
 * active flag. It is filled through its setters and is the row type the persistence lookups
 * return.
 */
package de.braretix.onx.calendar.server.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DBICalAccessToken {

	private String _token;
	private PersonId _personId;
	private boolean _isActive;

	/**
	 * Null until setToken is called, since no constructor sets the fields; the same holds for the
	 * person id.
	 */
	@CheckForNull
	public String getToken() {
		return _token;
	}

	@CheckForNull
	public PersonId getPersonId() {
		return _personId;
	}

	public boolean isActive() {
		return _isActive;
	}

	public void setToken(String token) {
		_token = token;
	}

	public void setPersonId(PersonId personId) {
		_personId = personId;
	}

	public void setActive(boolean isActive) {
		_isActive = isActive;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("token", _token).add("personId", _personId).add("isActive", _isActive).toString();
	}
}
