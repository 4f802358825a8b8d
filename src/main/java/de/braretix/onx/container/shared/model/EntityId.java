package de.braretix.onx.container.shared.model;

import com.google.common.base.Function;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Id of an entity (group, event, channel, ...). Its string form is "ENTITY,id".
 */
public final class EntityId extends GlobalId implements SearchableId.SearchableItemId, UserGeneratedHtmlContentId {

	/**
	 * A null Long maps to null through valueOf.
	 */
	public static final Function<Long, EntityId> FROM_LONG = new Function<Long, EntityId>() {
		@Override
		public EntityId apply(final Long input) {
			return valueOf(input);
		}
	};

	/**
	 * Null and unparsable strings map to null through parse.
	 */
	public static final Function<String, EntityId> FROM_STRING = new Function<String, EntityId>() {
		@Override
		public EntityId apply(final String input) {
			return parse(input);
		}
	};

	private static final long serialVersionUID = 1L;

	/**
	 * Dummy Constructor used as needed by serialization. If you want to use this constructor somewhere else, please
	 * don't! use the other one.
	 */
	@Deprecated
	public EntityId() {
	}

	public EntityId(final long id) {
		super(id);
	}

	@Override
	public ItemType getType() {
		return ItemType.ENTITY;
	}

	@Override
	public <T> T accept(final ItemIdVisitor<T> v) {
		return v.visit(this);
	}

	@Override
	public <T> T accept(final SearchableId.Visitor<T> visitor) {
		return visitor.visit(this);
	}

	@Override
	public <T> T accept(final UserGeneratedHtmlContentIdVisitor<T> v) {
		return v.visit(this);
	}

	/**
	 * Reads both the global form "ENTITY,42" and the plain number "42".
	 *
	 * @return the id, or null if the string is null, holds no number or names another item type
	 */
	@CheckForNull
	public static EntityId parse(@Nullable final String s) {
		if (s == null) {
			return null;
		}
		final String trimmed = s.trim();
		final int comma = trimmed.indexOf(',');
		if (comma >= 0 && !ItemType.ENTITY.name().equals(trimmed.substring(0, comma))) {
			return null;
		}
		return valueOf(parseId(trimmed));
	}

	@CheckForNull
	public static EntityId valueOf(@Nullable final Long id) {
		return id != null ? new EntityId(id.longValue()) : null;
	}
}
