/*
 * Pairs a form value and its key with the validation errors collected through addError. The value
 * counts as valid exactly while that collection is empty.
 */
package de.braretix.onx.common.shared.model;

import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 *
 * class used to validate values presented on forms.
 *
 * @param <T>
 *            value type
 */
public class Validatable<T extends Serializable> implements Serializable {

	/** dynamically generated */
	private static final long			serialVersionUID	= -2900921985135034518L;

	private T									_value;
	private String								_key;
	private Collection<ValidationError>	_errors;

	public Validatable() {
		// Value and key start null, but the error list is still created, so addError and isValid
		// work right away.
		this(null, null);
	}

	public Validatable(final T value, final String key) {
		super();
		this._value = value;
		this._key = key;
		this._errors = new ArrayList<>();
	}

	public String getKey() {
		return this._key;
	}
	public void setKey(final String key) {
		this._key = key;
	}

	public T getValue() {
		return this._value;
	}

	public void setValue(final T value) {
		this._value = value;
	}

	public void addError(final ValidationError error) {
		this._errors.add(error);
	}

	public boolean isValid() {
		return this._errors.isEmpty();
	}

	/**
	 * Returns the live collection rather than a copy, so adding to it changes isValid.
	 */
	public Collection<ValidationError> getErrors() {
		return this._errors;
	}

	public void setErrors(final Collection<ValidationError> errors) {
		this._errors = errors;
	}

	@Override
	public String toString() {
		// Prints only the number of errors, or null once the collection has been set to null.
		return MoreObjects.toStringHelper(this).add("value", this._value).add("key", this._key)
				.add("errors", this._errors == null ? null : this._errors.size()).toString();
	}
}
