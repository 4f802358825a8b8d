package de.braretix.onx.menu.presentation.shared;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.MenuCreateEntityInfo;
import de.braretix.onx.menu.presentation.shared.model.FrontendMenuLinkDefinition;
import de.braretix.onx.menu.presentation.shared.model.ProfileMenu;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Remote interface for the menu.
 */
@RemoteServiceRelativePath("/menu")
@ParametersAreNonnullByDefault
public interface MenuRemoteService
extends
    RemoteService {
    String URL = "/menu";
    /**
     * Guava's ImmutableSet keeps insertion order, so iterating these actions follows the order
     * listed here.
     */
    ImmutableSet<Action> SUPER_ADMIN_PANEL_ACTIONS = ImmutableSet.of(StaticAction.ADMIN_SYSTEM_ADMINISTRATION, //
            StaticAction.ADMIN_FLUSH_CACHE, //
            StaticAction.ADMIN_RELOAD_CONFIG, //
            StaticAction.ADMIN_CSV_EXPORT, //
            StaticAction.ADMIN_SEARCH_REINDEX, //
            StaticAction.ADMIN_IMPORT_EXTERNAL_PERSONS, //
            StaticAction.ADMIN_VISIBILITY_REINDEX, //
            StaticAction.ADMIN_KAFKA_ADMIN, //
            StaticAction.ADMIN_MIGRATE_NOTIFICATIONS);
    /**
     * Every super admin panel action plus two more. It must stay below SUPER_ADMIN_PANEL_ACTIONS,
     * because interface fields are initialized in textual order and a forward reference here would
     * not compile.
     */
    ImmutableSet<Action> SYSTEM_FUNCTION_ACTIONS =
            ImmutableSet.<Action> builder()//
                    .addAll(SUPER_ADMIN_PANEL_ACTIONS)//
                    .add(StaticAction.ADMIN_MODIFY_DEFAULT_DESIGN)//
                    .add(StaticAction.ADMIN_MANAGE_TENANTS)//
                    .build();

    /**
     * @return The content of the menu
     */
    @Nonnull
    ImmutableList<FrontendMenuLinkDefinition> getPageMenuLinks()
    throws
        ServiceException;

    /**
     * @param type the {@link EntityType}
     * @return The entity category links for the given {@link EntityType} for the current user
     */
    @Nonnull
    ImmutableList<FrontendMenuLinkDefinition> getPageMyEntityContentLinks(EntityType type);

    /**
     * Returns the MenuCreateEntityInfo for the current user.
     *
     * @return Menu CreateEntity Info
     */
    @Nonnull
    MenuCreateEntityInfo getPageMenuCreateEntityInfo();

    /**
     * @return The content of the profile menu
     */
    @Nonnull
    ProfileMenu getProfileMenu()
    throws
        ServiceException;

    /**
     * @return The system actions that are allowed for the current user.
     */
    @Nonnull
    ImmutableSet<Action> getAllowedSystemActions()
    throws
        ServiceException;

}
