package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * startpage id wrapper.
 *
 */
public final class StartpageId extends GlobalId {

	/**
	 * A null startpage id maps to null. Otherwise the result is a PersonId with the same numeric
	 * id.
	 */
	public static final Function<? super StartpageId, PersonId> TO_PERSON_ID = new Function<StartpageId, PersonId>() {
		@Override
		public PersonId apply(final StartpageId input) {
			return input != null ? input.asPersonId() : null;
		}
	};

	/** dynamically generated */
	private static final long serialVersionUID = 1739368526678208401L;

	/**
	 * required by gwt serialization.
	 *
	 * @deprecated not deprecated at all
	 */
	@Deprecated
	public StartpageId() {
	}

	/**
	 * Constructor.
	 *
	 * @param id_
	 *            id
	 */
	public StartpageId(final long id_) {
		super(id_);
	}

	/** {@inheritDoc} */
	@Override
	public ItemType getType() {
		return ItemType.STARTPAGE;
	}

	/** {@inheritDoc} */
	@Override
	public <T> T accept(final ItemIdVisitor<T> v) {
		return v.visit(this);
	}

	/**
	 * creates a new person id for this startpage.
	 *
	 * @return id
	 */
	@Nonnull
	public PersonId asPersonId() {
		// A startpage and its person share one numeric id, so StartpageId(42) gives PersonId(42).
		// Each call creates a new PersonId.
		return new PersonId(getId());
	}

	/**
	 * This is the inverse of asPersonId. A null person id gives null.
	 */
	@CheckForNull
	public static StartpageId valueOf(@Nullable final PersonId personId) {
		return personId != null ? personId.asStartpageId() : null;
	}
}
