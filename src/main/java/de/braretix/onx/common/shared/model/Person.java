package de.braretix.onx.common.shared.model;

import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.Arrays;

import javax.annotation.Nonnull;

/**
 * Shared Person model. Identification is done via a PersonId.
 *
 */
public final class Person implements Serializable {

	private static final long serialVersionUID = 1L;

	private PersonId _personId;

	/**
	 * Dummy Constructor used as needed by serialization. If you want to use this constructor somewhere else, please
	 * don't! use the other one.
	 */
	@Deprecated
	public Person() {
	}

	public Person(@Nonnull final PersonId personId) {
		_personId = personId;
	}

	@Nonnull
	public PersonId getId() {
		return _personId;
	}

	/**
	 * Shared by hashCode and equals, which keeps them consistent; identity is the personId alone.
	 */
	@Nonnull
	private Object[] hashObjects() {
		return new Object[] { _personId };
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(hashObjects());
	}

	@Override
	public boolean equals(final Object obj) {
		// instanceof is false for null, so no separate null check is needed.
		return this == obj
				|| (obj instanceof Person && Arrays.equals(hashObjects(), ((Person) obj).hashObjects()));
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("personId", _personId)
				.toString();
	}
}
