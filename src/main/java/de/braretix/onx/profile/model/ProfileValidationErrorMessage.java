/*
 * Immutable validation error made of an error code, a readable message and a map of extra string
 * data, with a two-argument constructor for errors that carry no data.
 */
package de.braretix.onx.profile.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ProfileValidationErrorMessage {

	private final ProfileValidationErrorCode _code;

	private final String _message;

	private final ImmutableMap<String, String> _data;

	public ProfileValidationErrorMessage(final ProfileValidationErrorCode code, final String message,
			final ImmutableMap<String, String> data) {
		this._code = code;
		this._message = message;
		this._data = data;
	}

	public ProfileValidationErrorMessage(final ProfileValidationErrorCode code, final String message) {
		// Supplies an empty map, so errors built without extra data still return a non-null map
		// from getData.
		this(code, message, ImmutableMap.of());
	}

	@Nonnull
	public ProfileValidationErrorCode getCode() {
		return _code;
	}

	@Nonnull
	public String getMessage() {
		return _message;
	}

	@Nonnull
	public ImmutableMap<String, String> getData() {
		return _data;
	}

	@Override
	public String toString() {
		// Prints only the data map's size, not its entries, and prints 0 if a null map was passed
		// to the three-argument constructor.
		return MoreObjects.toStringHelper(getClass())
				.add("code", _code)
				.add("message", _message)
				.add("data", _data != null ? _data.size() : 0)
				.toString();
	}
}
