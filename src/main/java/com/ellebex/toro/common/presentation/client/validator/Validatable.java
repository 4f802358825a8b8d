package com.ellebex.toro.common.presentation.client.validator;

import com.ellebex.toro.common.shared.model.ValidationException;

/**
 * An input that can check its current value.
 */
public interface Validatable {

	/**
	 * @throws ValidationException
	 *             with the messages to show if the current value is not valid
	 */
	void validate() throws ValidationException;
}
