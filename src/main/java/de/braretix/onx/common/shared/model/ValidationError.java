/*
 * A serializable holder for one I18nMessage describing a single validation failure.
 * GET_MESSAGE_KEY extracts that message's key for Guava transforms, the same lookup createMessage
 * does inline.
 */
package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.gwt.i18n.dynamic.shared.model.I18nMessage;

import java.io.Serializable;

/**
 * Represents a validation error.
 *
 */
public class ValidationError implements Serializable {


	/**
	 * Has no null check, so every input needs a non-null error with a non-null message.
	 */
	public static final Function<ValidationError, String>		GET_MESSAGE_KEY	= new Function<ValidationError, String>() {
																						@Override
																						public String apply(final ValidationError input) {
																							return input.getMessage().getKey();
																						}
																					};

	private static final long												serialVersionUID	= 6968599341079504621L;

	private I18nMessage															_message;

	public ValidationError() {
		// Leaves the message null for bean-style creation before setMessage.
		this(null);
	}

	public ValidationError(final I18nMessage message) {
		this._message = message;
	}

	public I18nMessage getMessage() {
		return this._message;
	}

	public void setMessage(final I18nMessage message) {
		this._message = message;
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("message", this._message).toString();
	}
}
