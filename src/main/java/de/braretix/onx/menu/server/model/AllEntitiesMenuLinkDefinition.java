/*
 * Describes a menu link that lists every entity of one EntityType, adding that type to the level
 * and roles kept by MenuLinkDefinition. The constructor puts the base class's hash objects and the
 * entity type into one array. equals and hashCode compare that array element by element, and
 * accept passes the link to the visitor's all-entities method.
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
 * The {@link AllEntitiesMenuLinkDefinition} menu link controls the display of a menu link which lists all entities of
 * a given type visible for the given roles.
 */
@ParametersAreNonnullByDefault
public class AllEntitiesMenuLinkDefinition extends MenuLinkDefinition
{
    private static final long serialVersionUID = 1L;

    private final EntityType _entityType;

    private final Object[] _hashObjects;

    public AllEntitiesMenuLinkDefinition(@Nullable final MenuLinkLevel linkLevel,
                                         final ImmutableSet<String> roles,
                                         final EntityType entityType)
    {
        super(linkLevel, roles);
        _entityType = entityType;
        // The array is built after super has normalized the roles, so links given roles {} and
        // {"LOGGED_IN"} with the same level and type get equal arrays and compare equal.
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
        return visitor.visitAllEntitiesLink(this);
    }


    @Override
    public boolean equals(final Object obj)
    {
        return ((this == obj) || ((obj instanceof AllEntitiesMenuLinkDefinition)
                                  && Arrays.equals(_hashObjects,
                ((AllEntitiesMenuLinkDefinition) obj)._hashObjects)));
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
