/*
 * Describes a menu link that lists the pages a user has subscribed to below a root of the given
 * EntityType, shown with a caller-chosen icon and with the level and roles kept by
 * MenuLinkDefinition. accept routes it to the visitor's subscribed-pages method. Equality and
 * hashing use one array holding the base hash objects, the icon and the root type, in that order.
 */
package de.braretix.onx.menu.server.model;

import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.menu.shared.model.MenuLinkLevel;

import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The {@link MySubscribedPagesMenuLinkDefinition} menu link controls the display of a menu link which lists all pages
 * the user has subscribed below a given page visible for the given roles.
 */
@ParametersAreNonnullByDefault
public class MySubscribedPagesMenuLinkDefinition extends MenuLinkDefinition
{
    private static final long serialVersionUID = 1L;

    private final IconType _icon;
    
    private final EntityType _rootEntityType;

    private final Object[] _hashObjects;

    public MySubscribedPagesMenuLinkDefinition(@Nullable final MenuLinkLevel linkLevel,
                                               final ImmutableSet<String> roles,
                                               final IconType icon,
                                               final EntityType rootEntityType)
    {
        super(linkLevel, roles);
        _icon = icon;
        _rootEntityType = rootEntityType;
        // Arrays.equals compares slot by slot. A link without a level contributes only a
        // one-element list of its roles, so it never equals a link that has a level, even when
        // icon, root type and roles match.
        _hashObjects = new Object[] { getHashObjects(), icon, rootEntityType };
    }
    
    @Override
    public <R> R accept(final Visitor<R> visitor)
    {
        return visitor.visitMySubscribedPagesLink(this);
    }

    @Nonnull
    public IconType getIcon()
    {
        return _icon;
    }
    
    @Nonnull
    public EntityType getRootEntityType()
    {
        return _rootEntityType;
    }

    @Override
    public boolean equals(final Object obj)
    {
        return ((this == obj) || ((obj instanceof MySubscribedPagesMenuLinkDefinition)
                                  && Arrays.equals(_hashObjects,
                ((MySubscribedPagesMenuLinkDefinition) obj)._hashObjects)));
    }


    @Override
    public int hashCode()
    {
        return Arrays.hashCode(_hashObjects);
    }


    @Override
    public String toString()
    {
        // Prints the base fields followed by icon and rootEntityType.
        return getToStringHelper().add("icon",
                                       _icon)
               .add("rootEntityType",
                    _rootEntityType).toString();
    }
}
