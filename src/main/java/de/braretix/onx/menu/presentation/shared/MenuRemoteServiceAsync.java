/*
 * GWT asynchronous counterpart of MenuRemoteService that client code calls to fetch menu data.
 * Each method keeps the name and leading parameters of its synchronous twin, as GWT RPC requires,
 * but returns void and takes an AsyncCallback last. The result arrives in onSuccess, while a
 * ServiceException or transport error arrives in onFailure.
 */
package de.braretix.onx.menu.presentation.shared;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.MenuCreateEntityInfo;
import de.braretix.onx.menu.presentation.shared.model.FrontendMenuLinkDefinition;
import de.braretix.onx.menu.presentation.shared.model.ProfileMenu;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface MenuRemoteServiceAsync {

    void getPageMenuLinks(AsyncCallback<ImmutableList<FrontendMenuLinkDefinition>> callback);

    /**
     * The entity type is sent to the server, which picks the category links for that type and the
     * current user.
     */
    void getPageMyEntityContentLinks(EntityType type,
            AsyncCallback<ImmutableList<FrontendMenuLinkDefinition>> callback);

    void getPageMenuCreateEntityInfo(AsyncCallback<MenuCreateEntityInfo> callback);

    void getProfileMenu(AsyncCallback<ProfileMenu> callback);

    void getAllowedSystemActions(AsyncCallback<ImmutableSet<Action>> callback);

}
