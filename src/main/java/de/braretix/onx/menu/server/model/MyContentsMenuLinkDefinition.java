/*
 * Describes a menu link that lists the contents of one EntityType the user can take part in, with
 * the level and roles kept by MenuLinkDefinition. Besides direct construction,
 * StaticDefaultVisitor.visitDeprecatedEntityTypeLink builds one from a static link's level and
 * roles and hands it to visitMyContentsLink. Equality and hashing use one array of the base hash
 * objects plus the entity type.
 */
package de.braretix.onx.menu.server.model;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.menu.shared.model.MenuLinkLevel;

import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The {@link MyContentsMenuLinkDefinition} menu link controls the display of a menu link which lists all contents 
 * the user could participate visible for the given roles.
 */
@ParametersAreNonnullByDefault
public class MyContentsMenuLinkDefinition extends MenuLinkDefinition
{
    private static final long serialVersionUID = 1L;

    public static final String PREFIX = "ENTITY_";

    private final EntityType _entityType;

    private final Object[] _hashObjects;

    public MyContentsMenuLinkDefinition(@Nullable final MenuLinkLevel linkLevel,
                                        final ImmutableSet<String> roles,
                                        final EntityType entityType)
    {
        super(linkLevel, roles);
        _entityType = entityType;
        // The level enters this array as its int level and its expand status, not as the
        // MenuLinkLevel object. So two distinct MenuLinkLevel instances with the same level and
        // status give equal links.
        _hashObjects = new Object[] { getHashObjects(), entityType };
    }

    @Nonnull
    public EntityType getEntityType()
    {
        return _entityType;
    }


    @Override
    public <R> R accept(final Visitor<R> visitor)
    {
        return visitor.visitMyContentsLink(this);
    }


    @Override
    public boolean equals(final Object obj)
    {
        return ((this == obj) || ((obj instanceof MyContentsMenuLinkDefinition)
                                  && Arrays.equals(_hashObjects,
                ((MyContentsMenuLinkDefinition) obj)._hashObjects)));
    }


    @Override
    public int hashCode()
    {
        return Arrays.hashCode(_hashObjects);
    }


    @Override
    public String toString()
    {
        return getToStringHelper().add("entityType",
                _entityType).toString();
    }
}
