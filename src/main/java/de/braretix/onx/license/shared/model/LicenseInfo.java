/*
 * Holds license details for display: the licensed domains, the expiry date, the number of users
 * the license allows and the number in use. The four-argument constructor sets every value. The
 * no-argument constructor leaves domains and expiry null and both counts zero.
 */
package de.braretix.onx.license.shared.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.MoreObjects;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

// do we really need the checkfornulls?
@ParametersAreNonnullByDefault
public class LicenseInfo implements Serializable {

	@SuppressWarnings("unused")
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("deprecation")
	// for GWT
	@Deprecated
	// do not use directly!
	public LicenseInfo() {
		// GWT
	}

	/**
	 * use this, not the default constructor
	 */
	public LicenseInfo(@Nullable final String domains, @Nullable final DateWithoutTimezone expiry,
			final int maxUsersLicense, final int usedUsersLicense) {
		_domains = domains;
		_expiry = expiry;
		// The constructor checks nothing, so a used count above the maximum, or negative counts,
		// are stored unchanged.
		_maxUserLicense = maxUsersLicense;
		_usedUserLicense = usedUsersLicense;
	}

	private String _domains;

	private DateWithoutTimezone _expiry;

	/**
	 * These are primitive ints, so an unset count reads as zero rather than null.
	 */
	private int _maxUserLicense;

	private int _usedUserLicense;

	@CheckForNull
	public String getDomains() {
		return _domains;
	}

	@CheckForNull
	public DateWithoutTimezone getExpiry() {
		// The getter passes the stored expiry through DateWithoutTimezone.clone instead of
		// returning the field directly. The expiry may be null when it was constructed with null
		// or built by the no-argument constructor.
		return DateWithoutTimezone.clone(_expiry);
	}

	public int getMaxUserLicense() {
		return _maxUserLicense;
	}

	public int getUsedUserLicense() {
		return _usedUserLicense;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this) //
				.add("domains", _domains) //
				.add("expiry", _expiry) //
				.add("maxUserLicense", _maxUserLicense) //
				.add("usedUserLicense", _usedUserLicense) //
				.toString();
	}
}
