/*
 * Extends ValidationError with an OK or ERROR status, so one message can report either success or
 * failure.
 */
package de.braretix.onx.common.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.gwt.i18n.dynamic.shared.model.I18nMessage;

/**
 * Represents the result of a detailed validation.
 *
 */
public class ValidationResult extends ValidationError {


	private static final long	serialVersionUID	= -2029286085651040311L;

	public static enum Status {
		OK, ERROR
	}

	/** Current status */
	private Status	_status;

	public ValidationResult() {
		this(null, null);
	}

	public ValidationResult(final I18nMessage message, final Status status) {
		super(message);
		this._status = status;
	}

	public Status getStatus() {
		return this._status;
	}

	public void setStatus(final Status status) {
		this._status = status;
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		// Prints only the status; the inherited message is left out because super.toString is not
		// called.
		return MoreObjects.toStringHelper(this).add("status", this._status).toString();
	}
}
