package de.braretix.onx.container.shared.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.JucoIconType;
import de.braretix.onx.common.shared.model.JucoIconTypeImpl;
import de.braretix.onx.container.integration.persistence.model.DBEntityStatus;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The business model implementation for {@link EntityStatus}.
 */
@ParametersAreNonnullByDefault
public class EntityStatusImpl
        extends AbstractImmutableEqualsObject
        implements EntityStatus {

    /**
     * A null origin gives null. The flags are passed as default, archived, published, which is the
     * order this constructor expects and differs from EntityStatusClientModel.
     */
    public static final Function<EntityStatus, EntityStatusImpl> TO_BUSINESS_MODEL =
            new Function<EntityStatus, EntityStatusImpl>() {
                @Override
                public EntityStatusImpl apply(final EntityStatus origin) {
                    if (origin == null) {
                        return null;
                    }
                    return new EntityStatusImpl(origin.getId(),
                            origin.getName(),
                            origin.getEntityType(),
                            origin.getIconType(),
                            origin.isDefault(),
                            origin.isArchived(),
                            origin.isPublished());
                }
            };
    private final String _name;
    private final EntityStatusId _id;
    private final EntityType _entityType;
    private final JucoIconType _iconType;
    private final boolean _default;
    private final boolean _published;
    private final boolean _archived;

    /**
     * Wraps the stored icon type in a new JucoIconTypeImpl and passes the flags in the order
     * default, archived, published.
     */
    public EntityStatusImpl(final DBEntityStatus dbStatus) {
        this(
                dbStatus.getId(),
                dbStatus.getStatusName(),
                dbStatus.getEntityType(),
                new JucoIconTypeImpl(dbStatus.getIconType()),
                dbStatus.isDefaultStatus(),
                dbStatus.isArchivedStatus(),
                dbStatus.isPublishedStatus());
    }

    /**
     * Boolean order is default, archived, published. Swapped arguments still compile and silently
     * change the meaning.
     */
    public EntityStatusImpl(final EntityStatusId id, final String name, final EntityType type,
            final JucoIconType iconType,
            final boolean defaultStatus, final boolean archivedStatus, final boolean publishedStatus) {
        super(id);
        _name = name;
        _id = id;
        _entityType = type;
        _iconType = iconType;
        _default = defaultStatus;
        _published = publishedStatus;
        _archived = archivedStatus;
    }

    @Override
    public EntityStatusId getId() {
        return _id;
    }

    @Override
    public boolean isArchived() {
        return this._archived;
    }

    @Override
    public boolean isPublished() {
        return _published;
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public EntityType getEntityType() {
        return _entityType;
    }

    /**
     * Returns whether the status is seen as the default for the entity.
     *
     * @return is default or not.
     */
    @Override
    public boolean isDefault() {
        return _default;
    }

    /**
     * Returns the icon type for the status.
     * A {@link JucoIconType} contains info about a type of icon to use in UI.
     *
     * @return the {@link JucoIconType}, never {@code null}.
     */
    @Override
    public JucoIconType getIconType() {
        return _iconType;
    }

    /**
     * Gets the i18n translation key for the status. The key will be constructed by entityType name and status name
     * separated by a slash.
     *
     * @return the i18nTranslationKey, never {@code null}.
     */
    @Override
    public String getI18nKey() {
        // Throws NullPointerException if the entity type is null, and a null name becomes the text
        // "null". Example: type "event" with status "draft" gives "event/draft".
        return _entityType.getName() + "/" + _name;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", _id)
                .add("name", _name)
                .add("entityType", _entityType)
                .add("iconType", _iconType)
                .add("default", _default)
                .add("searchable", _published)
                .add("archived", _archived)
                .toString();

    }
}
