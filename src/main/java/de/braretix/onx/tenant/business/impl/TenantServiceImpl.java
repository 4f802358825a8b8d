/*
 * Tenant operations, delegated to TenantDAO for reads and upserts, to EntityTenantDAO for the
 * entity lookup, and to DeletionService for deletion. Deletion runs the DAO delete inside a
 * transaction opened by the deletion service and hands the caller an after-commit callback.
 * Switching tenants checks READ permission, logs in to the new tenant, then reads the tenant back
 * from SecurityUtils to confirm the switch. DeepL support is derived from whether a key is stored
 * for the tenant.
 */
package de.braretix.onx.tenant.business.impl;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.deletion.DeletionService;
import de.braretix.onx.common.deletion.TransactionCallbackWithDeleteAction;
import de.braretix.onx.common.deletion.model.DeleteAction;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.StaticPermissionAction;
import de.braretix.onx.common.shared.server.AfterCommitCallback;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.security.SecurityUtils;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.tenant.integration.persistence.EntityTenantDAO;
import de.braretix.onx.tenant.integration.persistence.TenantDAO;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;

@Service
@ParametersAreNonnullByDefault
public class TenantServiceImpl implements TenantService
{
	/**
	 * Fixed person id -1, passed to the deletion service with every tenant deletion.
	 */
	private static final PersonId DELETED_PERSON_ID = new PersonId(-1L);

	private final TenantDAO _tenantDAO;

	private final DeletionService _deletionService;

	private final EntityTenantDAO _entityTenantDAO;

	@Autowired
	public TenantServiceImpl(TenantDAO tenantDAO, DeletionService deletionService,
			EntityTenantDAO entityTenantDAO)
	{
		_tenantDAO = tenantDAO;
		_deletionService = deletionService;
		_entityTenantDAO = entityTenantDAO;
	}

	@Override
	public Optional<TenantId> getOnlyTenant()
	{
		List<TenantId> tenants = _tenantDAO.getAllTenants();
		// Zero tenants and several tenants both give empty; for example, two stored tenants return
		// Optional.empty().
		if (tenants.size() != 1)
		{
			return Optional.empty();
		}
		return Optional.of(tenants.iterator().next());
	}

	@Override
	public Optional<Tenant> getTenantById(TenantId tenantId)
	{
		return _tenantDAO.get(tenantId);
	}

	@Override
	public AfterCommitCallback<Object> deleteTenant(TenantId tenantId)
	{
		// The tenant row is removed inside the transaction callback, so it is part of the
		// transaction the deletion service opens; the returned callback goes back to the caller.
		return _deletionService.deleteInTransactionWithDeleteActionAndReturnCallback(tenantId,
				DELETED_PERSON_ID, new TransactionCallbackWithDeleteAction<>()
				{
					@Override
					public Object doInTransactionWithDeleteAction(final TransactionStatus status,
							final DeleteAction deleteAction)
					{
						_tenantDAO.delete(tenantId);
						// The callback object itself serves as the transaction result.
						return this;
					}
				});

	}

	@Override
	public void createOrUpdateTenant(TenantId tenantId, String name, String logoId, String deeplKey)
	{
		_tenantDAO.upsert(tenantId, name, logoId, deeplKey);
	}

	@Override
	public boolean switchToTenant(final AuthorizationContext authContext, final TenantId newTenantId)
	{
		// READ permission on the target tenant is checked before any login happens.
		authContext.check(newTenantId, StaticPermissionAction.READ);
		SecurityUtils.loginToTenant(newTenantId);
		// True only if the security context now reports exactly the requested tenant; an absent or
		// different tenant gives false.
		Optional<TenantId> currentTenantId = SecurityUtils.getTenantId();
		return currentTenantId.isPresent() && newTenantId.equals(currentTenantId.get());
	}

	@Override
	public void createOrUpdateTenant(TenantId tenantId, String name, @Nullable String subdomain,
			@Nullable String logoId, @Nullable String globalHighlightColor, @Nullable String deeplKey,
			boolean msTeamsEnabled)
	{
		_tenantDAO.upsert(tenantId, name, subdomain, logoId, globalHighlightColor, deeplKey,
				msTeamsEnabled);
	}

	@Override
	public String getSubdomain(@Nullable TenantId tenantId)
	{
		// A null tenant returns null without querying the DAO.
		if (tenantId == null)
		{
			return null;
		}
		// Null both for an unknown tenant and for a stored tenant without a subdomain.
		return _tenantDAO.get(tenantId).map(Tenant::getSubdomain).orElse(null);
	}

	@Override
	public Optional<EntityId> getEntityIdForTenantId(TenantId tenantId)
	{
		// The DAO result may be null, so it is wrapped rather than passed through.
		return Optional.ofNullable(_entityTenantDAO.getEntityIdForEntityTenant(tenantId));
	}

	@Override
	public boolean isDeeplTranslationEnabled(TenantId tenantId)
	{
		// An unknown tenant yields a null key here, which then goes to the blank check.
		final String key = getTenantById(tenantId).map(Tenant::getDeeplKey).orElse(null);
		return !StringUtil.isBlank(key);
	}
}
