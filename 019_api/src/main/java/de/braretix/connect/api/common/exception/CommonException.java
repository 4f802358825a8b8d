package de.braretix.connect.api.common.exception;

import de.braretix.connect.api.common.model.Error;
import de.braretix.connect.api.common.model.ErrorCode;

import javax.annotation.Nonnull;

/**
 * Exception type that can convert itself to an {@link Error} and thus be returned
 * as an API response directly
 */
public class CommonException extends RuntimeException {

	/**
	 * The message is the wrapped Error's toString, so it carries the already HTML-escaped message
	 * and data.
	 */
	private static final long   serialVersionUID     = 1L;

	private final Error _error;

	/**
	 * Unchecked; the Error is kept as given so a handler can return it unchanged as the API
	 * response.
	 */
	public CommonException(@Nonnull final Error error) {
		super(error.toString());
		this._error = error;
	}

	public CommonException(@Nonnull final ErrorCode errorCode, @Nonnull final String message) {
		this(new Error(errorCode, message));
	}

	@Nonnull
	public Error getError() {
		return this._error;
	}
}
