/*
 * Asynchronous counterpart of AdminController for GWT client code. Each method mirrors the
 * synchronous one of the same name but takes an AsyncCallback typed with its return type, Void for
 * void methods. It delivers the result or failure to that callback instead of returning it.
 */
package com.ellebex.toro.admin.presentation.client;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.license.shared.model.LicenseInfo;

import java.util.HashSet;

import javax.annotation.Nonnull;

public interface AdminControllerAsync {
    void syncAllPermissions(AsyncCallback<Void> cb);

    void syncJustPeople(AsyncCallback<Void> cb);

    void flushCache(AsyncCallback<Void> cb);

    void reloadOverrideLess(AsyncCallback<Void> cb) throws ServiceException;

    void reloadConfigFile(AsyncCallback<Void> callback);

    void syncPersonData(@Nonnull AsyncCallback<Void> callback);

    void syncPeopleUserGroups(AsyncCallback<Void> callback);

    void syncWikiPermissions(AsyncCallback<Void> callback);

    void getLicenseInfo(AsyncCallback<LicenseInfo> callback);

    void syncDrivePermissions(AsyncCallback<Void> callback);

    void syncToroPermissions(AsyncCallback<Void> callback);

    void syncChatPermissions(AsyncCallback<Void> callback);

    void runDriveHistoryCompactionJob(AsyncCallback<Void> callback);

    void syncConversationNodes(AsyncCallback<Void> callback);

    /**
     * The callback type must match the HashSet<Action> return type of the synchronous method
     * exactly.
     */
    void getAllowedSystemActions(AsyncCallback<HashSet<Action>> callback);

}
