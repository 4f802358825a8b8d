/*
 * Holds server-side license data in immutable form: the domains string, an optional Joda expiry
 * and a user count. All of these are final and set in the constructor.
 */
package de.braretix.onx.license.shared.server.model;

import com.google.common.base.MoreObjects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;

public class LicenseModel {

	@Nonnull
	private final String _domains;
	@Nullable
	private final DateTime _expiry;
	/**
	 * The count is stored without a range check, so zero or negative values pass through
	 * unchanged.
	 */
	private final int _users;

	public LicenseModel(@Nonnull final String domains, @Nullable final DateTime expiry, final int users) {
		_domains = domains;
		_expiry = expiry;
		_users = users;
	}

	@CheckForNull
	public DateTime getExpiry() {
		return _expiry;
	}

	@Nonnull
	public String getDomains() {
		return _domains;
	}

	public int getUsers() {
		return _users;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this) //
				.add("domains", _domains) //
				.add("expiry", _expiry) //
				.add("users", _users) //
				.toString();
	}
}
