package de.braretix.onx.menu.server.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.StaticPredefinedRole;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.menu.shared.model.MenuLinkLevel;
import de.braretix.onx.menu.shared.model.MenuLinkVisitor;
import de.braretix.onx.menu.shared.model.StaticDefaultMenuLinkVisitor;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A {@link MenuLinkDefinition} describes the display of a menu link in the model form. It also specifies the roles
 * for which the menu link is visible.
 */
public abstract class MenuLinkDefinition implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Special constant for a single role "ALL" (meaning all, even the not logged in users).
     */
    private static final ImmutableSet<String> ALL_SET = ImmutableSet.of(StaticPredefinedRole.ALL.name());

    /**
     * Special constant for a single role "LOGGED_IN" (meaning all logged in users).
     */
    private static final ImmutableSet<String> LOGGED_IN_SET = ImmutableSet.of(StaticPredefinedRole.LOGGED_IN.name());


    /**
     * Converts a set of roles into a normalized form. An empty set is treated as "LOGGED_IN". If some predefined role
     * is found, then this role will be returned as a constant; otherwise the given set is returned unchanged. "ALL"
     * is checked before "LOGGED_IN".
     */
    @Nonnull
    private static ImmutableSet<String> normalizeRoles(@Nonnull final ImmutableSet<String> roles)
    {
        // Other roles next to a predefined one are dropped: {"LOGGED_IN", "editors"} yields
        // {"LOGGED_IN"}, while {"editors"} is kept as given. Normalizing a result again returns
        // the same set, so roles that are already normalized can be passed back in.
        final ImmutableSet<String> normalized;
        if (roles.isEmpty())
        {
            normalized = LOGGED_IN_SET;
        }
        else if (roles.contains(StaticPredefinedRole.ALL.name()))
        {
            normalized = ALL_SET;
        }
        else if (roles.contains(StaticPredefinedRole.LOGGED_IN.name()))
        {
            normalized = LOGGED_IN_SET;
        }
        else
        {
            normalized = roles;
        }
        return normalized;
    }

    /**
     * The expand level of the menu link.
     */
    private final MenuLinkLevel _linkLevel;

    /**
     * Contains all roles for which the menu link is visible. It is never empty, as an empty set is normalized to
     * "LOGGED_IN". If the predefined role "LOGGED_IN" is included, then the menu link is visible for all
     * authenticated users. Otherwise it should contain the names of the rights collections for which the menu link is
     * visible.
     */
    private final ImmutableSet<String> _roles;

    public interface Visitor<R> extends
            MenuLinkVisitor<R,
                            StaticMenuLinkDefinition,
                            CustomMenuLinkDefinition,
                            MyContentsMenuLinkDefinition,
                            MySubscribedPagesMenuLinkDefinition,
                            AllEntitiesMenuLinkDefinition>
    {
        // the interface ensures common typing for all implementing visitors like StaticDefaultVisitor
    }

    /**
     * This default visitor routes the deprecated static entity-type link to visitMyContentsLink.
     * The override is final, so subclasses handle such links only through visitMyContentsLink.
     */
    public static abstract class StaticDefaultVisitor<R>
            extends StaticDefaultMenuLinkVisitor<R,
                                                 StaticMenuLinkDefinition,
                                                 CustomMenuLinkDefinition,
                                                 MyContentsMenuLinkDefinition,
                                                 MySubscribedPagesMenuLinkDefinition,
                                                 AllEntitiesMenuLinkDefinition>
            implements MenuLinkDefinition.Visitor<R>
    {
        @Override
        public final R visitDeprecatedEntityTypeLink(final EntityType entityType,
                                                     final StaticMenuLinkDefinition link)
        {
            // getRoles is already normalized, and normalizing it again in the new link leaves it
            // unchanged. The converted link therefore keeps exactly the same level and roles.
            final MyContentsMenuLinkDefinition newLink = new MyContentsMenuLinkDefinition(link.getLinkLevel(),
                                                                                          link.getRoles(),
                                                                                          entityType);
            return visitMyContentsLink(newLink);
        }
    }


    public MenuLinkDefinition(@Nullable final MenuLinkLevel linkLevel, @Nonnull final ImmutableSet<String> roles)
    {
        _linkLevel = linkLevel;
        // Roles are normalized before any subclass constructor runs, so getHashObjects called from
        // there sees the final set.
        _roles = normalizeRoles(roles);

    }

    /**
     * Retrieves the expand level for this menu link. {@link MenuLinkLevel} contains the level as well as the expand
     * status.
     * 
     * @return an instance of {@link MenuLinkLevel}, or null if none is set
     */
    @CheckForNull
    public MenuLinkLevel getLinkLevel()
    {
        return _linkLevel;
    }

    /**
     * Returns the assigned roles for the menu link. The returned set is never empty and should contain the names of
     * the rights collections for which the menu link is visible. If the returned set contains the predefined role
     * "LOGGED_IN", the menu link will be visible for all logged in users.
     */
    @Nonnull
    public ImmutableSet<String> getRoles()
    {
        return _roles;
    }

    @Nonnull
    public abstract <R> R accept(@Nonnull Visitor<R> visitor);

    /**
     * Returns the same helper as getToStringHelper.
     */
    protected MoreObjects.ToStringHelper getToStringHelperPlaceholder()
    {
        return getToStringHelper();
    }

    protected MoreObjects.ToStringHelper getToStringHelper()
    {
        return MoreObjects.toStringHelper(getClass())
                          .add("linkLevel",
                               _linkLevel)
                          .add("roles",
                               _roles);
    }

    @Override
    public String toString()
    {
        return getToStringHelper().toString();
    }

    /**
     * The returned list contains the fields of this class which have to be included into the hashCode and equals
     * calculation of the subclasses.
     */
    @Nonnull
    public final ImmutableList<?> getHashObjects()
    {
        // This compares the level number and expand status rather than the MenuLinkLevel itself,
        // so equality does not depend on MenuLinkLevel.equals. With a level the list has three
        // elements, e.g. [2, status, roles]. Without one it has only [roles], so a null level and
        // a non-null level never match.
        return (_linkLevel != null) ? ImmutableList.of(Integer.valueOf(_linkLevel.getLevel()),
                _linkLevel.getExpandStatus(),
                _roles) : ImmutableList.of(_roles);
    }
}
