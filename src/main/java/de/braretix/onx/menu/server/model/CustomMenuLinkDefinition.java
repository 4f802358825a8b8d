/*
 * Describes a menu link whose icon, target URL and translated labels come from the caller rather
 * than the system, on top of the level and roles kept by MenuLinkDefinition. All values are fixed
 * at construction. equals and hashCode work on one array of the base hash objects plus icon, url
 * and translations, and accept routes the link to the visitor's custom-link method.
 */
package de.braretix.onx.menu.server.model;

import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.menu.shared.model.MenuLinkLevel;

import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The {@link CustomMenuLinkDefinition} menu link controls the display of a menu link of a custom icon, url, and
 * translations visible for the given roles.
 */
@ParametersAreNonnullByDefault
public class CustomMenuLinkDefinition extends MenuLinkDefinition
{
    private static final long serialVersionUID = 1L;

    private final IconType _icon;

    private final String _url;

    private final ImmutableMap<String, String> _translations;

    private final Object[] _hashObjects;

    public CustomMenuLinkDefinition(@Nullable final MenuLinkLevel linkLevel,
                                    final ImmutableSet<String> roles,
                                    final IconType icon,
                                    final String url,
                                    final ImmutableMap<String, String> translations)
    {
        super(linkLevel, roles);
        _icon = icon;
        _url = url;
        _translations = translations;
        // The translations map takes part in equality, so two links that differ in a single label
        // text are unequal. An ImmutableMap compares by its entries, not by their order.
        _hashObjects = new Object[] { getHashObjects(), icon, url, translations };
    }

    @Nonnull
    public IconType getIcon()
    {
        return _icon;
    }

    @Nonnull
    public String getUrl()
    {
        return _url;
    }

    @Nonnull
    public ImmutableMap<String, String> getTranslations()
    {
        return _translations;
    }


    @Override
    public <R> R accept(final Visitor<R> visitor)
    {
        return visitor.visitCustomLink(this);
    }


    @Override
    public boolean equals(final Object obj)
    {
        return ((this == obj) || ((obj instanceof CustomMenuLinkDefinition)
                                  && Arrays.equals(_hashObjects,
                ((CustomMenuLinkDefinition) obj)._hashObjects)));
    }


    @Override
    public int hashCode()
    {
        return Arrays.hashCode(_hashObjects);
    }


    @Override
    public String toString()
    {
        // This extends the base helper, so the output reads
        // CustomMenuLinkDefinition{linkLevel=..., roles=..., icon=..., url=..., translation=...}.
        return getToStringHelper().add("icon",
                _icon).add("url",
                _url).add("translation",
                _translations).toString();
    }
}
