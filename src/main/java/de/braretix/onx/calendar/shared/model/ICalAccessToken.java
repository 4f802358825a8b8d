/*
 * Serializable value object for the shared model that pairs a token with its iCal URL and an
 * active flag. It has getters only, so an instance keeps the values given to its three-argument
 * constructor. Equality and hash code both use all three fields.
 */
package de.braretix.onx.calendar.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ICalAccessToken implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _token;
	private String _iCalUrl;
	private boolean _active;

	@SuppressWarnings({"nullness", "unused"})
	@Deprecated
	protected ICalAccessToken() {
	}

	public ICalAccessToken(String token, String url, boolean active) {
		_token = token;
		_active = active;
		_iCalUrl = url;
	}

	@Nonnull
	public String getToken() {
		return _token;
	}

	@Nonnull
	public String getICalUrl() {
		return _iCalUrl;
	}

	public boolean isActive() {
		return _active;
	}

	@Override
	public boolean equals(Object obj) {
		// Null and objects of other types fail the instanceof test. Objects.equal accepts null
		// fields, such as those the no-argument constructor leaves.
		return (this == obj) || (obj != null) && (obj instanceof ICalAccessToken) && Objects.equal(((ICalAccessToken) obj)._token, _token) &&
				Objects.equal(((ICalAccessToken) obj)._iCalUrl, _iCalUrl) && (((ICalAccessToken) obj)._active == _active);
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals, so equal tokens always share a hash code.
		return Objects.hashCode(_token, _iCalUrl, _active);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("token", _token).add("iCalUrl", _iCalUrl).add("active", _active).toString();
	}
}
