/*
 * An abstract identifier that wraps one string. Equality is tied to the concrete subclass, so ids
 * of different types that hold the same string are never equal. TO_STRING unwraps an id for Guava
 * transforms.
 */
package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;
import com.google.common.base.Objects;

import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;

/**
 * Id class that contains a string id internaly.
 *
 */
public abstract class StringId implements Id {

	/** Dynamically generated. */
	private static final long serialVersionUID = 1L;

	public static final Function<StringId, String>	TO_STRING	= new NullPermeableFunction<StringId, String>() {
																	@Override
																	protected String applySafe(final de.braretix.onx.common.shared.model.StringId input) {
																		return input.getId();
																	}
																};

	private String													_id;

	/** for serialization. */
	@Deprecated
	public StringId() {
	}

	public StringId(@Nonnull final String id) {
		this._id = id;
	}

	/**
	 * @return the string id
	 */
	@Nonnull
	public final String getId() {

		return this._id;
	}

	@Override
	public final int hashCode() {
		// Mixing getClass() into the hash keeps it consistent with equals, which also requires the
		// same runtime class.
		return Objects.hashCode(this._id, getClass());
	}

	@Override
	public final boolean equals(final Object obj) {
		// Uses getClass() rather than instanceof, so an id equals only an instance of exactly the
		// same subclass with an equal string. Two null strings count as equal.
		return this == obj
				|| obj != null && getClass().equals(obj.getClass()) && Objects.equal(this._id, ((StringId) obj)._id);
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		// Returns null for an instance built with the serialization constructor.
		return this._id;
	}
}
