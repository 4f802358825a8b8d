/*
 * Declares the GWT RPC admin service at the relative path "/admin": permission and data syncs,
 * cache flush, config reloads, a drive history job, license lookup and a query for the user's
 * allowed system actions. It also holds two action sets that group admin permissions, the wider
 * one built from the narrower.
 */
package com.ellebex.toro.admin.presentation.client;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.license.shared.model.LicenseInfo;

import java.util.HashSet;
import java.util.Set;

@RemoteServiceRelativePath("/admin")
public interface AdminController extends RemoteService {

    /**
     * Set.of gives an unmodifiable set and rejects duplicate elements when the interface is
     * initialized, so listing an action twice here fails on first use.
     */
    static final Set<StaticAction> SUPER_ADMIN_PANEL_ACTIONS = Set.of(
        StaticAction.ADMIN_SYSTEM_ADMINISTRATION,
        StaticAction.ADMIN_FLUSH_CACHE,
        StaticAction.ADMIN_RELOAD_CONFIG,
        StaticAction.ADMIN_CSV_EXPORT,
        StaticAction.ADMIN_SEARCH_REINDEX,
        StaticAction.ADMIN_IMPORT_EXTERNAL_PERSONS,
        StaticAction.ADMIN_KAFKA_ADMIN
    );
    /**
     * Must stay declared after SUPER_ADMIN_PANEL_ACTIONS: interface fields initialize in textual
     * order, and init reads that set, which would otherwise still be null. The result holds nine
     * actions.
     */
    final static Set<Action> SYSTEM_FUNCTION_ACTIONS = init();

    private static Set<Action> init() {
        HashSet<Action> actions = new HashSet<>();
        actions.addAll(SUPER_ADMIN_PANEL_ACTIONS);
        actions.add(StaticAction.ADMIN_MODIFY_DEFAULT_DESIGN);
        actions.add(StaticAction.ADMIN_MANAGE_TENANTS);

        return Set.copyOf(actions);
    }

    public static final String URL = "/admin";

    void syncAllPermissions() throws ServiceException;

    void syncJustPeople() throws ServiceException;

    void flushCache() throws ServiceException;

    void reloadOverrideLess() throws ServiceException;

    void reloadConfigFile() throws ServiceException;

    void syncPersonData() throws ServiceException;

    void syncPeopleUserGroups() throws ServiceException;

    void syncWikiPermissions() throws ServiceException;

    LicenseInfo getLicenseInfo() throws ServiceException;

    void syncDrivePermissions();

    void syncToroPermissions();

    void syncChatPermissions();

    void syncConversationNodes();

    void runDriveHistoryCompactionJob();

    HashSet<Action> getAllowedSystemActions() throws ServiceException;

}
