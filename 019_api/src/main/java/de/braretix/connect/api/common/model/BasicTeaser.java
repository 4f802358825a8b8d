/*
 * Immutable, serializable summary of an item: its id, owning app, type string, and optional name
 * and image URLs. For JSON, Jackson writes the type string into a "typeInfo" property through
 * TeaserTypeResolver and reads it back to pick a subclass. Only the PROFILE type resolves, to
 * Person.
 */
package de.braretix.connect.api.common.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;
import com.google.common.base.Enums;
import com.google.common.base.Optional;

import de.braretix.connect.api.person.model.Person;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.common.server.model.AbstractTypeIdResolver;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Basic constraints for general teaser implementations.
 */
@JsonTypeInfo(
    use = JsonTypeInfo.Id.CUSTOM,
    include = JsonTypeInfo.As.PROPERTY,
    property = "typeInfo")
@JsonTypeIdResolver(BasicTeaser.TeaserTypeResolver.class)
@JsonIgnoreProperties("typeInfo")
@ParametersAreNonnullByDefault
public class BasicTeaser<T extends ItemId> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final T _id;

    private final AppId _appId;

    private final String _type;

    private final String _name;

    private final String _imageUrl;

    private final String _imageUrlPattern;

    /**
     * Maps teasers to and from the "typeInfo" value that Jackson uses for polymorphic writing and
     * reading.
     */
    public static final class TeaserTypeResolver extends AbstractTypeIdResolver<BasicTeaser<?>> {
        @Override
        public String toId(final BasicTeaser<?> value, final Class<? extends BasicTeaser<?>> suggestedType) {
            // The id is the teaser's own type string, so the "typeInfo" value always equals
            // getType(); a null value gives a null id.
            return value != null ? value.getType() : null;
        }

        public Class<? extends BasicTeaser<?>> fromId(final String id) {
            // getIfPresent returns an absent Optional instead of throwing when id names no
            // ItemType constant, so orNull yields null and the check below fails.
            final Optional<ItemType> typeEnum = Enums.getIfPresent(ItemType.class, id);
            // Example: "PROFILE" resolves to Person; any other ItemType constant, or a string that
            // is not one, falls through to null.
            if (ItemType.PROFILE.equals(typeEnum.orNull())) {
                return Person.class;
            }
            return null;
        }
    }

    /**
     * Name and both image URLs may be null; id, type and appId are stored as given, with no
     * checks.
     */
    public BasicTeaser(final T id, final String type, @Nullable final String name, @Nullable final String imageUrl, @Nullable final String imageUrlPattern, final AppId appId) {
        this._id = id;
        this._type = type;

        this._name = name;
        this._imageUrl = imageUrl;
        this._imageUrlPattern = imageUrlPattern;
        this._appId = appId;
    }

    /**
     * Returns the id of referenced teasers entity
     *
     * @return id of teasers reference
     */
    @Nonnull
    public T getId() {
        return this._id;
    }

    @Nonnull
    public AppId getAppId() {
        return this._appId;
    }

    /**
     * Returns the name for the referred Entity
     *
     * @return  name of the referred Entity
     */
    @CheckForNull
    public String getName() {
        return this._name;
    }

    @Nonnull
    public String getType() {
        return this._type;
    }

    /**
     * Returns the image Url of the referred Entity
     *
     * @return imageUrl for the referred Entity
     */
    @CheckForNull
    public String getImageUrl() {
        return this._imageUrl;
    }

    /**
     * Returns the image url pattern of the referred Entity
     *
     * @return imageUrl pattern for the referred Entity
     */
    @CheckForNull
    public String getImageUrlPattern() {
        return this._imageUrlPattern;
    }

    /**
     * Exposes the type under the property name the type id uses; the class-level
     * JsonIgnoreProperties keeps Jackson from also treating it as an ordinary property.
     */
    @Nonnull
    public String getTypeInfo() {
        return getType();
    }
}
