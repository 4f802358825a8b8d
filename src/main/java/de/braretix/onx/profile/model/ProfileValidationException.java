/*
 * Unchecked exception that carries validation errors grouped by a string key, where one key may
 * hold several messages in insertion order.
 */
package de.braretix.onx.profile.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableListMultimap;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ProfileValidationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final ImmutableListMultimap<String, ProfileValidationErrorMessage> _validationErrors;

	/**
	 * No message is passed to the superclass; getMessage builds it from the error multimap
	 * instead.
	 */
	public ProfileValidationException(ImmutableListMultimap<String, ProfileValidationErrorMessage> validationErrors) {
		_validationErrors = validationErrors;
	}

	@Nonnull
	public ImmutableListMultimap<String, ProfileValidationErrorMessage> getValidationErrors() {
		return _validationErrors;
	}

	@Override
	public String getMessage() {
		// Renders the whole multimap, so the text grows with the number of errors.
		return MoreObjects.toStringHelper(ProfileValidationException.class)
				.add("errors: ", _validationErrors)
				.toString();
	}
}
