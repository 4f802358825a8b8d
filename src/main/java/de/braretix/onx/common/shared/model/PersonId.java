package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.SearchableId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Wrapper for long to get some type safety.
 *
 */
public final class PersonId extends LongId implements SearchableId {

	public static final Function<PersonId, StartpageId> AS_STARTPAGE_ID = new NullPermeableFunction<PersonId, StartpageId>() {
		@Override
		protected StartpageId applySafe(final PersonId input) {
			return input.asStartpageId();
		}
	};

	public static final Function<PersonId, ProfileId> AS_PROFILE_ID = new NullPermeableFunction<PersonId, ProfileId>() {
		@Override
		protected ProfileId applySafe(final PersonId input) {
			return input.asProfileId();
		}
	};

	/**
	 * A null Long maps to null through valueOf.
	 */
	public static final Function<Long, PersonId> FROM_LONG = new Function<Long, PersonId>() {
		@Override
		public PersonId apply(final Long value) {
			return valueOf(value);
		}
	};

	/**
	 * Passes null and unparsable input through parse, which returns null for them.
	 */
	public static final Function<String, PersonId> PARSE = new Function<String, PersonId>() {
		@Override
		public PersonId apply(final String value) {
			return parse(value);
		}
	};
	
	private static final long serialVersionUID = 6061894164047874335L;

	public PersonId(final long id) {
		super(id);
	}

	/**
	 * Dummy Constructor used as needed by serialization. If you want to use this constructor somewhere else, please
	 * don't! use the other one.
	 */
	@Deprecated
	public PersonId() {
	}

	@Override
	public ProfileId toItemId() {
		return asProfileId();
	}

	/**
	 * Converter method. Parses the given string via {@link GlobalId#parseId(String)}.
	 *
	 * @param personIdString the string to parse
	 * @return PersonId created with given string, or null if no id was parsed.
	 */
	@CheckForNull
	public static PersonId parse(@Nullable final String personIdString) {

		// Whatever GlobalId.parseId yields goes to valueOf, so a null result gives a null
		// PersonId.
		return valueOf(GlobalId.parseId(personIdString));
	}

	@CheckForNull
	public static PersonId valueOf(@Nullable final Long id) {
		return id != null ? new PersonId(id.longValue()) : null;
	}
	
	@CheckForNull
	public static PersonId valueOf(@Nullable final ProfileId profileId) {
		return profileId != null ? profileId.asPersonId() : null;
	}

	/**
	 * Converts the person id to a profile id
	 *
	 * @return the corresponding profile id
	 */
	@Nonnull
	public ProfileId asProfileId() {
		// Same number as a different type; p.asProfileId().asPersonId() equals p, because PersonId
		// equality is class plus number.
		return new ProfileId(getId());
	}

	/**
	 * Converts the person id to a startpage id
	 *
	 * @return the corresponding startpage id
	 */
	@Nonnull
	public StartpageId asStartpageId() {
		// Same number as a different type; no lookup is involved.
		return new StartpageId(getId());
	}

	public ProfileId getAsProfileId() {
		return asProfileId();
	}

	@Override
	public <T> T accept(final SearchableId.Visitor<T> v) {
		return v.visit(this);
	}
}
