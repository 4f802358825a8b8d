package de.braretix.onx.common.business;

import de.braretix.onx.common.shared.model.Id;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This exception is thrown in case that an ID is not valid.
 */
public class InvalidIDException extends BackendException {
	/**
	 * Fixed serial version; changing it makes previously serialized instances of this exception
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new {@link InvalidIDException}. No specific Id is provided.
	 */
	public InvalidIDException() {
		super("No Id provided.");
	}

	/**
	 * Creates a new {@link InvalidIDException} for the given id.
	 *
	 * @param id
	 * 		the invalid id. May not be null.
	 */
	public InvalidIDException(final @Nonnull Id id) {
		// Both the message text and id.getClass() dereference id, so a null id throws
		// NullPointerException here instead of producing the message.
		super("The Object for the id '" + id + "' (type: '" + id.getClass() + "') does not exist.");
	}

	/**
	 * Helper method to throw an InvalidIDException if a value is {@code null}.
	 *
	 * @param id
	 * 		the id.
	 * @param value
	 * 		the value.
	 * @return {@code value} if it is not {@code null}.
	 * @throws InvalidIDException
	 * 		if {@code value} is {@code null}.
	 */
	@Nonnull
	public static <I extends Id, V> V check(@Nonnull final I id, @Nullable final V value)
			throws InvalidIDException {
		// The id is only used to build the message when throwing; a non-null value passes through
		// unchanged, so a lookup can be wrapped inline.
		if (value == null) {
			throw new InvalidIDException(id);
		} else {
			return value;
		}
	}
}
