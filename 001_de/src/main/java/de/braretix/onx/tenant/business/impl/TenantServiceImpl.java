/*
 * Serves tenant reads and writes by delegating to the tenant and entity-tenant DAOs, and keeps
 * person memberships in step with person deletions. Tenant deletion without a callback runs inside
 * the deletion service's transaction, while the other writes call the DAOs directly in the
 * caller's context. Switching tenants first checks read permission through the given authorization
 * context, then logs into the new tenant and reports whether the security context now holds it.
 * Person deletions arrive as event-bus events and remove the person from every tenant that the
 * person tenant service lists for them.
 */
package de.braretix.onx.tenant.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.business.configfile.ConfigService;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.deletion.DeletionService;
import de.braretix.onx.common.deletion.TransactionCallbackWithDeleteAction;
import de.braretix.onx.common.deletion.model.DeleteAction;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.StaticPermissionAction;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.events.PersonDeletedEvent;
import de.braretix.onx.security.SecurityUtils;
import de.braretix.onx.tenant.business.PersonTenantService;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.tenant.integration.persistence.EntityTenantDAO;
import de.braretix.onx.tenant.integration.persistence.TenantDAO;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;

/**
 * The service implementation to manage tenants.
 *
 */
@Service
@ParametersAreNonnullByDefault
public class TenantServiceImpl implements TenantService, ServerEventHandler {
    /**
     * Fixed person ID handed to the deletion service for tenant deletions started by this class;
     * it is not taken from any caller.
     */
    private static final PersonId DELETED_PERSON_ID = new PersonId(-1L);

    private final TenantDAO _tenantDAO;
    private final ConfigService _configService;
    private final PersonTenantService _personTenantService;
    private final DeletionService _deletionService;
    private final EntityTenantDAO _entityTenantDAO;

    @Autowired
    public TenantServiceImpl(TenantDAO tenantDAO, ConfigService configService,
        PersonTenantService personTenantService, DeletionService deletionService, EntityTenantDAO entityTenantDAO)
    {
        _tenantDAO = tenantDAO;
        _configService = configService;
        _personTenantService = personTenantService;
        _deletionService = deletionService;
        _entityTenantDAO = entityTenantDAO;
    }

    @Override
    public Optional<TenantId> getOnlyTenant() {
        final List<TenantId> tenants = _tenantDAO.getAllTenants();
        // A result exists only when exactly one tenant exists: with zero or, say, three tenants
        // this check fails and the Optional is empty.
        if (tenants.size() != 1) {
            return Optional.empty();
        }

        return Optional.of(tenants.iterator().next());
    }

    @Override
    public Optional<Tenant> getTenantById(final TenantId tenantId) {
        return _tenantDAO.get(tenantId);
    }

    @Override
    public void deleteEntityTenant(final EntityId id) {
        _entityTenantDAO.delete(id);
    }

    @Override
    public void deleteTenant(final TenantId tenantId, final Consumer<Runnable> afterCommit) {
        _tenantDAO.delete(tenantId);
    }

    @Override
    public void deleteTenant(final TenantId tenantId) {
        // The DAO delete runs inside the deletion service's transaction, which also supplies a
        // delete action; the callback returns only itself and carries no result.
        _deletionService.deleteInTransactionWithDeleteAction(tenantId, DELETED_PERSON_ID, new TransactionCallbackWithDeleteAction<Object>() {
            @Override
            public Object doInTransactionWithDeleteAction(TransactionStatus transactionStatus, DeleteAction deleteAction) {
                _tenantDAO.delete(tenantId);
                return this;
            }
        });
    }

    @Override
    public void createOrUpdateTenant(final TenantId tenantId, final String name, final String logoId, final String deeplKey) {
        _tenantDAO.upsert(tenantId, name, logoId, deeplKey);
    }

    @Override
    public boolean switchToTenant(final AuthorizationContext authContext, final TenantId newTenantId) {
        // The permission check comes before the login, so the security context is changed only
        // after the check returns for the new tenant.
        authContext.check(newTenantId, StaticPermissionAction.READ);
        SecurityUtils.loginToTenant(newTenantId);

        final Optional<TenantId> currentTenantId = SecurityUtils.getTenantId();
        // The tenant is read back from the security context rather than assumed from the login
        // call, so the result is false if no tenant is set afterwards or a different one is.
        return currentTenantId.isPresent() && newTenantId.equals(currentTenantId.get());
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onPersonDeleted(final PersonDeletedEvent event) {
        final PersonId personId = event.getPersonId();
        final ImmutableSet<TenantId> tenantIdsForPerson = _personTenantService.getTenantIdsForPerson(personId);
        // Iterates the immutable set fetched above, so removals made in the loop do not change
        // what is iterated; a person in no tenant leads to no calls.
        tenantIdsForPerson.forEach(tenantId -> _personTenantService.deletePersonFromTenant(personId, tenantId));
    }

    @Override
    public Optional<EntityId>  getEntityIdForTenantId(final TenantId tenantId) {
        // The DAO may return null when no entity is linked to the tenant; ofNullable turns that
        // into an empty Optional.
        return Optional.ofNullable(_entityTenantDAO.getEntityIdForEntityTenant(tenantId));
    }

    @Override
    public boolean isDeeplTranslationEnabled(final TenantId tenantId) {
        // An unknown tenant maps to a null key, which then goes through the same blank check as a
        // stored key.
        final String key = getTenantById(tenantId).map(Tenant::getDeeplKey).orElse(null);
        return !StringUtil.isBlank(key);
    }

}
