/*
 * Serializable client-side copy of an EntityStatus, built either by the all-field constructor or
 * by TO_CLIENT_MODEL, which reads every property of another status. Apart from the i18n key, its
 * getters return stored fields; hasName, statusEquals and readAction come from the interface
 * defaults.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.JucoIconType;

import java.io.Serializable;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The client representation of an entity status.
 */
@ParametersAreNonnullByDefault
public class EntityStatusClientModel implements EntityStatus, Serializable {

	public static final Function<EntityStatus, EntityStatusClientModel> TO_CLIENT_MODEL =
	    new Function<EntityStatus, EntityStatusClientModel>() {

		// A null status maps to null; any other is copied field by field, so the result reflects
		// the source at the moment of the call.
		@Override
		public EntityStatusClientModel apply(EntityStatus origin) {
			if (origin == null) {
				return null;
			}
			return new EntityStatusClientModel(origin.getId(),
			    origin.getName(),
			    origin.getEntityType(),
			    origin.getIconType(),
			    origin.isDefault(),
			    origin.isPublished(),
			    origin.isArchived());
		}
	};

	private static final long serialVersionUID = 1L;

	private String _name;
	private EntityStatusId _id;
	private EntityType _entityType;
	private JucoIconType _iconType;
	private boolean _default;
	private boolean _published;
	private boolean _archived;


	/**
	 * The serialization constructor.
	 */
	@Deprecated
	public EntityStatusClientModel() {
		// serialization constructor
	}

	/**
	 * The flags come in the order default, published, archived, while EntityStatusImpl takes
	 * archived before published, so converting between the two must match arguments by name, not
	 * by position.
	 */
	public EntityStatusClientModel(final EntityStatusId id, final String name, final EntityType type,
			final JucoIconType iconType, final boolean defaultStatus, final boolean published,
			final boolean archived) {
		_id = id;
		_name = name;
		_entityType = type;
		_iconType = iconType;
		_default = defaultStatus;
		_published = published;
		_archived = archived;
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public EntityStatusId getId() {
		return _id;
	}

	@Override
	public EntityType getEntityType() {
		return _entityType;
	}

	@Override
	public JucoIconType getIconType() {
		return _iconType;
	}

	@Override
	public boolean isDefault() {
		return _default;
	}

	@Override
	public boolean isPublished() {
		return _published;
	}

	@Override
	public boolean isArchived() {
		return _archived;
	}

	/**
	 * Joins the entity type's name and the status name with a slash, e.g. type "event" and status
	 * "draft" give "event/draft"; a null entity type, as left by the no-argument constructor,
	 * raises NullPointerException.
	 */
	@Override
	public String getI18nKey() {
		return _entityType.getName() + "/" + _name;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("name", _name)
				.add("id", _id)
				.add("entityType", _entityType)
				.add("iconType", _iconType)
				.add("default", _default)
				.add("published", _published)
				.add("archived", _archived)
				.toString();
	}
}
