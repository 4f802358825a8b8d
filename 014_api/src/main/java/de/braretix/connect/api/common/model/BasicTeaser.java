package de.braretix.connect.api.common.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;
import com.google.common.base.Enums;
import com.google.common.base.Optional;

import de.braretix.connect.api.document.model.Document;
import de.braretix.connect.api.entity.model.Entity;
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
 * Basic Teaser for Entities, Documents and Persons.
 * 
 * Needed to create a discriminator based on type.
 * 
 * This class can be "Person", "Document" or "Entity".
 * 
 * @param <T>
 *            The entity's id type.
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.CUSTOM,
        include = JsonTypeInfo.As.PROPERTY,
        property = "typeInfo")
@JsonTypeIdResolver(BasicTeaser.TeaserTypeResolver.class)
@JsonIgnoreProperties("typeInfo")
@ParametersAreNonnullByDefault
public class BasicTeaser<T extends ItemId> implements Serializable
{
    /**
     * Used to find the corresponding class of its {@link ItemType}.
     */
    public static final class TeaserTypeResolver extends AbstractTypeIdResolver<BasicTeaser<?>>
    {
        /**
         * Writes the value of the "typeInfo" discriminator, which is the teaser's getType(). A
         * null teaser yields a null id.
         */
        @Override
        public String toId(final BasicTeaser<?> value, final Class<? extends BasicTeaser<?>> suggestedType)
        {
            return value != null ? value.getType() : null;
        }
        
        /**
         * Maps a discriminator back to a concrete class by exact, case-sensitive ItemType constant
         * name. PROFILE gives Person and DOCUMENT gives Document. Any other constant, or a name
         * that is no constant at all, gives Entity, so reading never fails on an unrecognised
         * type.
         */
        public Class<? extends BasicTeaser<?>> fromId(final String id)
        {
            final Optional<ItemType> typeEnum = Enums.getIfPresent(ItemType.class, id);
            
            if (!typeEnum.isPresent())
            {
                return Entity.class;
            }
            
            if (ItemType.PROFILE.equals(typeEnum.get()))
            {
                return Person.class;
            }
            if (ItemType.DOCUMENT.equals(typeEnum.get()))
            {
                return Document.class;
            }
            
            return Entity.class;
        }
    }
    
    /**
     * Fixed for Java serialization; changing it makes previously serialized teasers unreadable.
     */
    private static final long serialVersionUID = 1L;
    private final T _id;
    private final AppId _appId;
    private final String _type;
    private final String _name;
    private final String _imageUrl;
    private final String _imageUrlPattern;
    
    public BasicTeaser(final T id,
            final String type,
            @Nullable final String name,
            @Nullable final String imageUrl,
            @Nullable final String imageUrlPattern,
            final AppId appId)
    {
        super();
        _id = id;
        _type = type;
        _name = name;
        _imageUrl = imageUrl;
        _imageUrlPattern = imageUrlPattern;
        _appId = appId;
    }
    
    /**
     * Gets the value of {@code id}.
     * 
     * @return the {@code id}
     */
    @Nonnull
    public T getId()
    {
        return _id;
    }
    
    /**
     * Gets the value of {@code appId}.
     * 
     * @return the {@code appId}
     */
    @Nonnull
    public AppId getAppId()
    {
        return _appId;
    }
    
    /**
     * Gets the value of {@code name}.
     * 
     * @return the {@code name}
     */
    @CheckForNull
    public String getName()
    {
        return _name;
    }
    
    /**
     * Gets the value of {@code type}.
     * 
     * @return the {@code type}
     */
    @Nonnull
    public String getType()
    {
        return _type;
    }
    
    /**
     * Gets the value of {@code imageUrl}.
     * 
     * @return the {@code imageUrl}
     */
    @CheckForNull
    public String getImageUrl()
    {
        return _imageUrl;
    }
    
    /**
     * Gets the value of {@code imageUrlPattern}.
     * 
     * @return the {@code imageUrlPattern}
     */
    @CheckForNull
    public String getImageUrlPattern()
    {
        return _imageUrlPattern;
    }
    
    /**
     * Used to tell the {@link TeaserTypeResolver} what type of entity this is.
     */
    @Nonnull
    public String getTypeInfo()
    {
        // Because of @JsonIgnoreProperties("typeInfo"), this getter is not written as an ordinary
        // field. The type id written by TeaserTypeResolver.toId carries the same value.
        return getType();
    }
}
