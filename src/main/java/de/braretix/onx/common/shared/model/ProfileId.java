/*
 * A GlobalId of type PROFILE that carries the same numeric id as a PersonId. asPersonId, valueOf
 * and TO_PERSON_ID switch between the two without changing the number. parse and parseNonnull
 * accept only strings that GlobalId.parse turns into a ProfileId.
 */
package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.IdParseException;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Profile Id. consists of global prefix and person id
 *
 */
public final class ProfileId extends GlobalId implements TenantManagerId {

	public static final Function<ProfileId, PersonId> TO_PERSON_ID = new Function<ProfileId, PersonId>() {
		@Override
		public PersonId apply(final ProfileId input) {
			// Null in gives null out, so nulls pass through a transform.
			if (input == null) {
				return null;
			}
			return input.asPersonId();
		}
	};

	private static final long serialVersionUID = -6822976788908499274L;

	/**
	 * Dummy Constructor used as needed by serialization. If you want to use this constructor somewhere else, please
	 * don't! use the other one.
	 */
	@Deprecated
	public ProfileId() {
	}

	public ProfileId(final long id) {
		super(id);
	}

	@Override
	public ItemType getType() {
		return ItemType.PROFILE;
	}

	@Nonnull
	public PersonId asPersonId() {
		// Example: new ProfileId(42).asPersonId() yields a new PersonId with id 42.
		return new PersonId(getId());
	}

	@Override
	public <T> T accept(final ItemIdVisitor<T> v) {
		// Double dispatch: this call selects the visitor's ProfileId overload at compile time.
		return v.visit(this);
	}

	@CheckForNull
	public static ProfileId valueOf(@Nullable final PersonId personId) {
		return personId != null ? personId.asProfileId() : null;
	}

	@Nonnull
	public static ProfileId valueOf(@Nonnull final Long id) {
		// Unboxes the argument, so a null Long throws NullPointerException.
		return new ProfileId(id.longValue());
	}

	@CheckForNull
	public static ProfileId parse(@Nullable final String string) {
		// Null input and an unparsable string both return null, while a string that parses to
		// another id type throws IdParseException.
		if (string == null) {
			return null;
		}
		final GlobalId id = GlobalId.parse(string);
		if (id == null) {
			return null;
		}

		if (id instanceof ProfileId) {
			return (ProfileId) id;
		}

		throw new IdParseException("Failed to parse '" + string + "' to ProfiledId");
	}
	
	@Nonnull
	public static ProfileId parseNonnull(@Nonnull final String string) {
		// There is no null check here: a null from GlobalId.parse fails the instanceof test below
		// and ends in IdParseException, so this method never returns null.
		final GlobalId id = GlobalId.parse(string);

		if (id instanceof ProfileId) {
			return (ProfileId) id;
		}

		throw new IdParseException("Failed to parse '" + string + "' to ProfiledId");
	}
}
