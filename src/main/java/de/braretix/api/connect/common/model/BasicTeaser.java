/*
 * A serializable value object carries an item's id, type string, app id, optional name and image
 * URLs, with Jackson polymorphism driven by the type string. On write, the nested resolver uses
 * getType as the "typeInfo" property. On read, it maps that property back to a subclass, so JSON
 * whose type names a profile becomes a Person.
 */
package de.braretix.api.connect.common.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.google.common.base.Enums;
import com.google.common.base.Optional;

import de.braretix.api.connect.person.model.Person;
import de.braretix.onx.app.model.AppId;
import de.braretix.onx.common.server.model.AbstractTypeIdResolver;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;

import java.io.Serializable;

import org.jspecify.annotations.Nullable;

import tools.jackson.databind.annotation.JsonTypeIdResolver;

@JsonTypeInfo(use = JsonTypeInfo.Id.CUSTOM, include = JsonTypeInfo.As.PROPERTY, property = "typeInfo")
@JsonTypeIdResolver(BasicTeaser.TeaserTypeResolver.class)
@JsonIgnoreProperties(value = { "typeInfo" })
public class BasicTeaser<T extends ItemId> implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final class TeaserTypeResolver extends AbstractTypeIdResolver<BasicTeaser<?>> {
        @Override
        public @Nullable String toId(final @Nullable BasicTeaser<?> value,
                final Class<? extends BasicTeaser<?>> suggestedType) {
            // The id written is the teaser's own type string, or null when there is no value.
            return value != null ? value.getType() : null;
        }

        @Override
        public @Nullable Class<? extends BasicTeaser<?>> fromId(final String id) {
            // Enums.getIfPresent matches the exact constant name, so "PROFILE" resolves but
            // "profile" or an unknown name gives absent, which orNull turns into null and the
            // check below fails.
            final Optional<ItemType> typeEnum = Enums.getIfPresent(ItemType.class, id);
            if (ItemType.PROFILE.equals(typeEnum.orNull())) {
                return Person.class;
            }

            // Every type except PROFILE maps to no subclass here.
            return null;
        }
    }

    private final T _id;

    private final AppId _appId;

    private final String _type;

    private final @Nullable String _name;

    private final @Nullable String _imageUrl;

    private final @Nullable String _imageUrlPattern;

    // appId is the last parameter though it is the second field; name and both image URLs may be
    // passed as null.
    public BasicTeaser(final T id, final String type, final @Nullable String name, final @Nullable String imageUrl,
            final @Nullable String imageUrlPattern, final AppId appId) {
        _id = id;
        _type = type;
        _name = name;
        _imageUrl = imageUrl;
        _imageUrlPattern = imageUrlPattern;
        _appId = appId;
    }

    public T getId() {
        return _id;
    }

    public AppId getAppId() {
        return _appId;
    }

    public @Nullable String getName() {
        return _name;
    }

    public String getType() {
        return _type;
    }

    public @Nullable String getImageUrl() {
        return _imageUrl;
    }

    public @Nullable String getImageUrlPattern() {
        return _imageUrlPattern;
    }

    public String getTypeInfo() {
        return getType();
    }
}
