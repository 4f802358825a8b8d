/*
 * Serializable snapshot of a person's name parts, copied once from any NameSettings and tagged
 * with a person id. The Field annotations give each name field an id and mark first and last name
 * as required, while the two titles may be null.
 */
package de.braretix.onx.person.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.Field;
import de.braretix.onx.common.shared.model.PersonId;

import java.io.Serializable;

import org.jspecify.annotations.Nullable;

public class NameSettingsBean implements NameSettings, Serializable {

	private static final long serialVersionUID = 1L;

	@Nullable
	@Field(id = "person.additionalTitle")
	private String _additionalTitle;

	@Field(id = "person.firstname", required = true)
	private String _firstName;

	@Nullable
	@Field(id = "person.title")
	private String _userTitle;

	@Field(id = "person.lastname", required = true)
	private String _lastName;

	private final PersonId _personId;

	/**
	 * Reads the four name values once at construction, and since there are no setters they stay
	 * fixed for the bean's lifetime.
	 */
	public NameSettingsBean(final PersonId personId, final NameSettings nameSettings) {
		super();
		_firstName = nameSettings.getFirstName();
		_userTitle = nameSettings.getTitle();
		_lastName = nameSettings.getLastName();
		_additionalTitle = nameSettings.getAdditionalTitle();
		_personId = personId;
	}

	public PersonId getPersonId() {
		return _personId;
	}

	@Override
	public String getLastName() {
		return _lastName;
	}

	@Override
	@Nullable
	public String getTitle() {
		return _userTitle;
	}

	@Override
	public String getFirstName() {
		return _firstName;
	}

	@Override
	@Nullable
	public String getAdditionalTitle() {
		return _additionalTitle;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("additionalTitle", _additionalTitle).add("firstName", _firstName).add("userTitle", _userTitle).add("lastName", _lastName).add("personId", _personId).toString();
	}
}
