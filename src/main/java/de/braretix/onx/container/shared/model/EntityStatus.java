package de.braretix.onx.container.shared.model;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;

import de.braretix.onx.common.shared.model.JucoIconType;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A status of an entity.
 */
public interface EntityStatus extends Identifiable<EntityStatusId>, HasEntityType {

	/**
	 * A null status counts as not published instead of throwing, so this predicate can filter
	 * collections that contain nulls.
	 */
	public static final Predicate<EntityStatus> IS_PUBLISHED = new Predicate<EntityStatus>() {
		@Override
		public boolean apply(@Nullable EntityStatus input) {
			return input != null && input.isPublished();
		}
	};
	/** Checks whether input status is archived. */
	public static final Predicate<EntityStatus> IS_ARCHIVED = new Predicate<EntityStatus>() {
		@Override
		public boolean apply(@Nullable EntityStatus input) {
			return input != null && input.isArchived();
		}
	};
	/**
	 * A null status counts as not default, just as in IS_PUBLISHED and IS_ARCHIVED.
	 */
	public static final Predicate<EntityStatus> IS_DEFAULT = new Predicate<EntityStatus>() {
		@Override
		public boolean apply(@Nullable EntityStatus input) {
			return input != null && input.isDefault();
		}
	};

	/** Function to get the name of a status. */
	public static final Function<EntityStatus, String> TO_NAME = new Function<EntityStatus, String>() {
		@Override
		public String apply(@Nullable EntityStatus input) {
			// Maps null to null, so a transformed collection may contain nulls.
			return input != null ? input.getName() : null;
		}
	};

	/**
	 * Check if the given Status (name) equals to this {@link EntityStatus}
	 *
	 * @param name the name of the status to check, may be <code>null</code>.
	 * @return <code>true</code> if the given status has the same name.
	 */
	public default boolean hasName(@Nullable final String name) {
		// Because getName is never null, passing null here gives false.
		return Objects.equal(name, getName());
	}

	/**
	 * Gets the name of the status.
	 *
	 * @return a String, never <code>null</code>.
	 */
	@Nonnull
	public String getName();

	/**
	 * Decides readAction below.
	 */
	boolean isPublished();

	/**
	 * Gets if status is of type archived.
	 *
	 * @return {@code true} if entities with this status are archived, else {@code false}.
	 */
	public boolean isArchived();

	/**
	 * Returns whether the status is the default status for the entity type.
	 *
	 * @return {@code true} if the status is the default, else {@code false}.
	 */
	public boolean isDefault();

	/**
	 * Gets the icon type of the status.
	 *
	 * @return the icon type, never <code>null</code>.
	 */
	@Nonnull
	public JucoIconType getIconType();

	/**
	 * Gets the i18n translation key of the status.
	 *
	 * @return the key to translate the status, never <code>null</code>.
	 */
	@Nonnull
	public String getI18nKey();

	/**
	 * Checks if the type and name of this status are equal to another status.
	 *
	 * @param other
	 *            the other status to compare.
	 * @return {@code true} if the status are equal.
	 */
	public default boolean statusEquals(@Nonnull final EntityStatus other) {
		// Only the name and the entity type are compared. The id, icon and flags are ignored, and
		// equal names under different entity types do not match.
		return Objects.equal(this.getName(), other.getName()) &&
				Objects.equal(this.getEntityType(), other.getEntityType());
	}

	/**
	 * @return the action required to read an entity with this {@link EntityStatus}.
	 */
	@Nonnull
	public default Action readAction() {
		// Published statuses need ENTITY_READ_DETAILS to be read, and all others need
		// ENTITY_READ_PRIVATE.
		return isPublished()
				? StaticEntityAction.ENTITY_READ_DETAILS
				: StaticEntityAction.ENTITY_READ_PRIVATE;
	}

}
