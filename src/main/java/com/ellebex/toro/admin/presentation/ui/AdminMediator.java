/*
 * Gives client code one shared object for calling the admin RPC service. It implements
 * AdminControllerAsync by forwarding every call, with the callback unchanged, to a proxy that
 * GWT.create produces for AdminController. The constructor points that proxy at
 * AdminController.URL, so callers obtain the object through getInstance and never build or
 * configure a proxy themselves. Results and failures reach the caller's callback straight from the
 * RPC layer.
 */
package com.ellebex.toro.admin.presentation.ui;

import com.ellebex.toro.admin.presentation.client.AdminController;
import com.ellebex.toro.admin.presentation.client.AdminControllerAsync;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.license.shared.model.LicenseInfo;

import java.util.HashSet;

public final class AdminMediator implements AdminControllerAsync {

    /**
     * Holds the lazily created singleton; it stays null until the first getInstance call.
     */
    private static volatile AdminMediator _instance;

    /**
     * For a RemoteService interface, GWT.create yields an implementation of the matching Async
     * interface, which is why the field can be typed as AdminControllerAsync.
     */
    private final AdminControllerAsync _adminServiceProxy = GWT.create(AdminController.class);

    private AdminMediator() {
        // Runs once, inside the private constructor, so the endpoint is set before getInstance
        // hands the instance to anyone.
        UrlUtil.setRemoteServiceUrl(_adminServiceProxy, AdminController.URL);
    }

    /**
     * The first call creates the instance and every later call returns the same one; synchronized
     * keeps two callers from each creating one.
     */
    public static synchronized AdminMediator getInstance() {
        if (_instance == null) {
            _instance = new AdminMediator();
        }

        return _instance;
    }

    @Override
    public void flushCache(final AsyncCallback<Void> cb) {
        // There is no wrapping or retry here: the callback given is the one the proxy invokes with
        // the server's result or failure.
        _adminServiceProxy.flushCache(cb);
    }
    
    @Override
    public void reloadOverrideLess(final AsyncCallback<Void> cb) throws ServiceException {
        _adminServiceProxy.reloadOverrideLess(cb);
    }

    @Override
    public void reloadConfigFile(final AsyncCallback<Void> callback) {
        _adminServiceProxy.reloadConfigFile(callback);
    }

    @Override
    public void syncPersonData(final AsyncCallback<Void> callback) {
        _adminServiceProxy.syncPersonData(callback);
    }

    @Override
    public void syncPeopleUserGroups(final AsyncCallback<Void> callback) {
        _adminServiceProxy.syncPeopleUserGroups(callback);
    }

    @Override
    public void syncWikiPermissions(final AsyncCallback<Void> callback) {
        _adminServiceProxy.syncWikiPermissions(callback);
    }

    @Override
    public void getLicenseInfo(final AsyncCallback<LicenseInfo> callback) {
        _adminServiceProxy.getLicenseInfo(callback);
    }

    @Override
    public void syncDrivePermissions(final AsyncCallback<Void> callback) {
        _adminServiceProxy.syncDrivePermissions(callback);
    }

    @Override
    public void syncToroPermissions(final AsyncCallback<Void> callback) {
        _adminServiceProxy.syncToroPermissions(callback);
    }

    @Override
    public void syncChatPermissions(final AsyncCallback<Void> callback) {
        _adminServiceProxy.syncChatPermissions(callback);
    }

    @Override
    public void runDriveHistoryCompactionJob(final AsyncCallback<Void> callback) {
        _adminServiceProxy.runDriveHistoryCompactionJob(callback);
    }



    @Override
    public void syncConversationNodes(final AsyncCallback<Void> callback) {
        _adminServiceProxy.syncConversationNodes(callback);
    }

    @Override
    public void syncAllPermissions(final AsyncCallback<Void> cb) {
        _adminServiceProxy.syncAllPermissions(cb);
    }

    @Override
    public void syncJustPeople(final AsyncCallback<Void> cb) {
        _adminServiceProxy.syncJustPeople(cb);
    }

    @Override
    public void getAllowedSystemActions(final AsyncCallback<HashSet<Action>> callback) {
        _adminServiceProxy.getAllowedSystemActions(callback);
    }

}
