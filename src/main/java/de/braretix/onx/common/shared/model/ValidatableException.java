/*
 * A checked exception carrying validation errors grouped by request value name. getMessage builds
 * its text lazily through createMessage. That method reduces each error to its message key and
 * joins the keys per name.
 */
package de.braretix.onx.common.shared.model;

import com.google.common.base.Joiner;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Multimap;

import de.braretix.onx.common.shared.util.Multimaps2;

import java.util.Collection;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * exception which wraps errors by request value names.
 *
 */
public class ValidatableException extends Exception {

	/** dynamically generated */
	private static final long																			serialVersionUID	= -1886762558455959478L;

	private Map<String, Collection<ValidationError>>	_errors;

	/** not deprecated. just serializable :/ */
	@Deprecated
	public ValidatableException() {
	}

	public ValidatableException(@Nonnull final ImmutableListMultimap<String, ValidationError> errors) {
		// Copies the multimap's map view into an ImmutableMap, whereas the other constructor
		// stores the given map as is.
		this._errors = ImmutableMap.copyOf(errors.asMap());
	}

	public ValidatableException(final Map<String, Collection<ValidationError>> errors) {
		this._errors = errors;
	}

	public Map<String, Collection<ValidationError>> getErrors() {
		return this._errors;
	}

	@CheckForNull
	public static String createMessage(@Nullable final Map<String, Collection<ValidationError>> errorMap) {
		if (errorMap == null) {
			return null;
		}

		// ArrayListMultimap keeps duplicates and insertion order for each name, so two errors with
		// the same message key both appear in the message.
		final Multimap<String, String> messageIdsByKey = ArrayListMultimap.create();
		for (final Map.Entry<String, Collection<ValidationError>> errors : errorMap.entrySet()) {
			for (final ValidationError error : errors.getValue()) {
				messageIdsByKey.put(errors.getKey(), error.getMessage().getKey());
			}
		}
		return Multimaps2.joinMultimap(messageIdsByKey, Joiner.on(", ").skipNulls(), Joiner.on(": "));
	}

	/** {@inheritDoc} */
	@Override
	public String getMessage() {
		// None of these constructors passes a message to the superclass, so for this class the
		// text always comes from the error map. A null map yields null.
		String message = super.getMessage();
		if (message == null) {
			message = createMessage(getErrors());
		}
		return message;
	}


}
