/*
 * Immutable holder of a user's name parts, email, password and activation URL. Each getter turns a
 * null field into an empty string, so callers never receive null, while toString shows the raw
 * fields with null left as null and replaces the password with asterisks.
 */
package de.braretix.onx.migration.shared.server.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;

import de.braretix.onx.auditing.shared.AuditSensitive;

public class UserData {

	private final String _fullName;
	private final String  _firstName;
	private final String _lastName;
	private final String _prefix;
	private final String _suffix;
	private final String _email;
	/**
	 * Marked sensitive for auditing; toString never prints it, but getPassword returns it
	 * unmasked.
	 */
	@AuditSensitive
	private final String _password;
	private final String _activationUrl;

	/**
	 * Any argument may be null; nulls are kept as given and only converted to empty strings when
	 * read through a getter.
	 */
	public UserData(String fullName, String firstName, String lastName, String prefix, String suffix, String email, String password, String activationUrl) {
		_fullName =fullName;
		_firstName = firstName;
		_lastName = lastName;
		_prefix = prefix;
		_suffix = suffix;
		_email = email;
		_password = password;
		_activationUrl = activationUrl;
	}

	public String getFullName() {
		return Strings.nullToEmpty(_fullName);
	}

	public String getFirstName() {
		return Strings.nullToEmpty(_firstName);
	}

	public String getLastName() {
		return Strings.nullToEmpty(_lastName);
	}

	public String getPrefix() {
		return Strings.nullToEmpty(_prefix);
	}

	public String getSuffix() {
		return Strings.nullToEmpty(_suffix);
	}

	public String getEmail() {
		return Strings.nullToEmpty(_email);
	}

	public String getPassword() {
		return Strings.nullToEmpty(_password);
	}

	public String getActivationUrl() {
		return Strings.nullToEmpty(_activationUrl);
	}

	@Override
	public String toString() {
		return MoreObjects
			.toStringHelper(this)
			.add("fullName", _fullName)
			.add("firstName", _firstName)
			.add("lastName", _lastName)
			.add("prefix", _prefix)
			.add("suffix", _suffix)
			.add("email", _email)
			.add("password", "********")
			.add("activationUrl", _activationUrl)
			.toString();
	}
}
