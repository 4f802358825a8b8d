package de.braretix.onx.common.shared.model;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableList;

import de.braretix.gwt.i18n.dynamic.shared.model.I18nMessage;

import java.util.Collection;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Thrown when a new email is rejected by the validation: names the rejected field and the reasons.
 */
public class NewEmailValidationException extends ServiceException {

	private static final long serialVersionUID = 1L;

	private final String _field;

	private final ImmutableList<Reason> _reasons;

	public NewEmailValidationException(@CheckForNull final String message, @Nonnull final String field,
			@Nonnull final ImmutableList<Reason> reasons) {
		super(message);
		_field = field;
		_reasons = reasons;
	}

	/**
	 * Takes the field and the reasons from the validation errors. With errors on several fields, the field of the
	 * first one is named and the reasons of all are listed.
	 */
	@Nonnull
	public static NewEmailValidationException fromValidatableException(@Nonnull final ValidatableException e) {
		final Map<String, Collection<ValidationError>> errors = e.getErrors();
		String field = "";
		final ImmutableList.Builder<Reason> reasons = ImmutableList.builder();
		if (errors != null) {
			for (final Map.Entry<String, Collection<ValidationError>> entry : errors.entrySet()) {
				if (field.isEmpty()) {
					field = entry.getKey();
				}
				for (final ValidationError error : entry.getValue()) {
					final I18nMessage message = error.getMessage();
					if (message != null) {
						reasons.add(new Reason(message.getKey(), message.getArguments()));
					}
				}
			}
		}
		return new NewEmailValidationException(ValidatableException.createMessage(errors), field, reasons.build());
	}

	/**
	 * @return the name of the rejected field, e.g. "person.new.email"
	 */
	@Nonnull
	public String getField() {
		return _field;
	}

	@Nonnull
	public ImmutableList<Reason> getReasons() {
		return _reasons;
	}
}
