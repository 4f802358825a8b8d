package de.braretix.onx.container.presentation.client;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A parent entity chosen in the entity editor, with the flags whether the child inherits the
 * parent's admins and members.
 */
public class EntityParent {

	/**
	 * Maps a parent to the type of its parent entity.
	 */
	public static final Function<EntityParent, EntityType> TO_ENTITY_TYPE = new Function<EntityParent, EntityType>() {

		@Override
		public EntityType apply(@Nullable final EntityParent input) {
			return input != null ? input.getParentEntity().getType() : null;
		}
	};

	/**
	 * Maps a parent to the name of its parent entity.
	 */
	public static final Function<EntityParent, String> TO_ENTITY_NAME = new Function<EntityParent, String>() {

		@Override
		public String apply(@Nullable final EntityParent input) {
			return input != null ? input.getParentEntity().getName() : null;
		}
	};

	private final EntityInfo _parentEntity;
	private boolean _inheritAdmins;
	private boolean _inheritMembers;

	public EntityParent(@Nonnull final EntityInfo parentEntity, final boolean inheritAdmins,
			final boolean inheritMembers) {
		_parentEntity = parentEntity;
		_inheritAdmins = inheritAdmins;
		_inheritMembers = inheritMembers;
	}

	@Nonnull
	public EntityInfo getParentEntity() {
		return _parentEntity;
	}

	public boolean isInheritAdmins() {
		return _inheritAdmins;
	}

	public void setInheritAdmins(final boolean inheritAdmins) {
		_inheritAdmins = inheritAdmins;
	}

	public boolean isInheritMembers() {
		return _inheritMembers;
	}

	public void setInheritMembers(final boolean inheritMembers) {
		_inheritMembers = inheritMembers;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("parentEntity", _parentEntity.getId())
				.add("inheritAdmins", _inheritAdmins)
				.add("inheritMembers", _inheritMembers)
				.toString();
	}
}
