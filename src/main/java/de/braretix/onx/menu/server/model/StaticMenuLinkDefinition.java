package de.braretix.onx.menu.server.model;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.menu.shared.model.HasStaticMenuLink;
import de.braretix.onx.menu.shared.model.MenuLinkLevel;
import de.braretix.onx.menu.shared.model.StaticMenuLink;

import java.util.Arrays;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The {@link StaticMenuLinkDefinition} menu link controls the visibility of a menu link of which the URL, text and icon
 * cannot be controlled but are determined by the system. Such menu links are defined as entries in
 * {@link StaticMenuLink}.
 */
@ParametersAreNonnullByDefault
public class StaticMenuLinkDefinition extends MenuLinkDefinition implements HasStaticMenuLink
{
    private static final long serialVersionUID = 1L;

    private final StaticMenuLink _staticMenuLink;

    /**
     * Holds the base fields followed by the static link entry. equals and hashCode use only this
     * array.
     */
    private final Object[] _hashObjects;

    public StaticMenuLinkDefinition(@Nullable final MenuLinkLevel linkLevel,
                                    final ImmutableSet<String> roles,
                                    final StaticMenuLink staticMenuLink)
    {
        super(linkLevel, roles);
        _staticMenuLink = staticMenuLink;
        // This comes after super, so the roles in the base part are already normalized.
        _hashObjects = new Object[] { getHashObjects(), staticMenuLink };
    }

    @Override
    public StaticMenuLink getStaticMenuLink()
    {
        return _staticMenuLink;
    }


    @Override
    public <R> R accept(final Visitor<R> visitor)
    {
        // Dispatch is left to the StaticMenuLink entry, which receives this definition and picks
        // the visitor method. Unlike the other subclasses, no visit method is fixed here.
        return _staticMenuLink.accept(visitor,
                                      this);
    }


    @Override
    public boolean equals(final Object obj)
    {
        return ((this == obj) || ((obj instanceof StaticMenuLinkDefinition)
                                  && Arrays.equals(_hashObjects,
                ((StaticMenuLinkDefinition) obj)._hashObjects)));
    }


    @Override
    public int hashCode()
    {
        return Arrays.hashCode(_hashObjects);
    }


    @Override
    public String toString()
    {
        return getToStringHelper().add("staticMenuLink",
                _staticMenuLink).toString();
    }
}
