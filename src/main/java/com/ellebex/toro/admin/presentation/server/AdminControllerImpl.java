/*
 * Serves the admin RPC calls on the server as a Spring bean. Each operation looks up the
 * authorization context of the calling user and checks one StaticAction against it. Only then does
 * it delegate to SuperAdminService, or to LicenseService for the license, so whatever check does
 * on a denied action happens before any work starts. Nine operations check ADMIN_KAFKA_ADMIN.
 * getAllowedSystemActions does no check but filters the system-function actions through the
 * context.
 */
package com.ellebex.toro.admin.presentation.server;

import com.ellebex.toro.admin.presentation.client.AdminController;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.admin.SuperAdminService;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.license.business.LicenseService;
import de.braretix.onx.license.shared.model.LicenseInfo;

import java.util.HashSet;

import org.springframework.stereotype.Service;

@Service
public class AdminControllerImpl implements AdminController {

    private final SessionAuthorizationContextProvider _authorizationContextProvider;
    private final SuperAdminService _superAdminService;
    private final LicenseService _licenseService;

    /**
     * Dependencies arrive through this constructor, which Spring uses for injection because it is
     * the only one.
     */
    public AdminControllerImpl(
        final SessionAuthorizationContextProvider authorizationContextProvider,
        final SuperAdminService superAdminService,
        final LicenseService licenseService
    ) {
        _authorizationContextProvider = authorizationContextProvider;
        _superAdminService = superAdminService;
        _licenseService = licenseService;
    }

    @Override
    public void syncAllPermissions() throws ServiceException {
        authCtx().check(StaticAction.ADMIN_KAFKA_ADMIN);
        _superAdminService.syncAllPermissions();
    }

    @Override
    public void syncJustPeople() throws ServiceException {
        authCtx().check(StaticAction.ADMIN_KAFKA_ADMIN);
        _superAdminService.syncJustPeople();
    }

    @Override
    public void flushCache() {
        authCtx().check(StaticAction.ADMIN_FLUSH_CACHE);
        _superAdminService.flushCache();
    }
    
    @Override
    public void reloadOverrideLess() throws ServiceException {
        // Shares the ADMIN_FLUSH_CACHE action with flushCache, so anyone allowed to flush the
        // cache may also run this reload.
        authCtx().check(StaticAction.ADMIN_FLUSH_CACHE);
        _superAdminService.reloadOverrideLess();
    }

    @Override
    public void reloadConfigFile() {
        authCtx().check(StaticAction.ADMIN_RELOAD_CONFIG);
        _superAdminService.reloadConfigFile();
    }

    /**
     * Fetched anew on every call instead of held in a field, because this bean is shared across
     * requests and the current user changes between them.
     */
    private AuthorizationContext authCtx() {
        return _authorizationContextProvider.getAuthorizationContextForCurrentUser();
    }

    @Override
    public void syncPersonData() {
        authCtx().check(StaticAction.ADMIN_KAFKA_ADMIN);
        _superAdminService.syncPersonData();
    }

    @Override
    public void syncDrivePermissions() {
        authCtx().check(StaticAction.ADMIN_KAFKA_ADMIN);
        _superAdminService.syncDrivePermissions();
    }

    @Override
    public void syncPeopleUserGroups() throws ServiceException {
        authCtx().check(StaticAction.ADMIN_KAFKA_ADMIN);
        _superAdminService.syncPeopleUserGroups();
    }

    @Override
    public void syncWikiPermissions() throws ServiceException {
        authCtx().check(StaticAction.ADMIN_KAFKA_ADMIN);
        _superAdminService.syncWikiPermissions();
    }

    @Override
    public void syncToroPermissions() {
        authCtx().check(StaticAction.ADMIN_KAFKA_ADMIN);
        _superAdminService.syncToroPermissions();
    }

    @Override
    public void syncChatPermissions() throws ServiceException {
        authCtx().check(StaticAction.ADMIN_KAFKA_ADMIN);
        _superAdminService.syncChatPermissions();
    }

    @Override
    public LicenseInfo getLicenseInfo() throws ServiceException {
        // License info is gated on ADMIN_IMPORT_EXTERNAL_PERSONS, so a user needs that action to
        // read it.
        authCtx().check(StaticAction.ADMIN_IMPORT_EXTERNAL_PERSONS);
        return _licenseService.getLicenseInfo();
    }

    @Override
    public void syncConversationNodes() {
        authCtx().check(StaticAction.ADMIN_KAFKA_ADMIN);
        // The client-facing name syncConversationNodes maps to clearAndSyncChatNodes on the
        // service.
        _superAdminService.clearAndSyncChatNodes();
    }

    @Override
    public void runDriveHistoryCompactionJob() {
        authCtx().check(StaticAction.ADMIN_SYSTEM_ADMINISTRATION);
        _superAdminService.runDriveHistoryCompactionJob();
    }



    @Override
    public HashSet<Action> getAllowedSystemActions() throws ServiceException {
        AuthorizationContext authCtx = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        // SYSTEM_FUNCTION_ACTIONS is copied into a Guava ImmutableSet for may. The answer is
        // copied into a new HashSet to match the declared return type that the async callback also
        // uses.
        return new HashSet<>(authCtx.may(ImmutableSet.copyOf(SYSTEM_FUNCTION_ACTIONS)));
    }
}
