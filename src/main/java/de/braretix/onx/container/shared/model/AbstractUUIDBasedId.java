/*
 * Base for identifiers that wrap a single UUID, where equality and hashing depend on both the
 * wrapped UUID and the concrete runtime class.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.Objects;

import de.braretix.onx.common.shared.model.Id;

import java.util.UUID;

import org.jspecify.annotations.Nullable;

public class AbstractUUIDBasedId implements Id {

	private static final long serialVersionUID = 1L;

	private final UUID _id;

	public AbstractUUIDBasedId(final UUID id) {
		_id = id;
	}

	public UUID getId() {
		return _id;
	}

	@Override
	public String toString() {
		return _id.toString();
	}

	@Override
	public final boolean equals(@Nullable final Object obj) {
		// Requires the exact same class, so two different subclasses wrapping the same UUID are
		// not equal, while two null UUIDs in the same class are.
		return this == obj || obj != null && this.getClass().equals(obj.getClass())
		&& Objects.equal(_id, ((AbstractUUIDBasedId) obj)._id);
	}

	@Override
	public final int hashCode() {
		return Objects.hashCode(_id, getClass());
	}

}
