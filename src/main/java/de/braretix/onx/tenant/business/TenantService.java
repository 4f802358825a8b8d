package de.braretix.onx.tenant.business;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.shared.server.AfterCommitCallback;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;

import java.util.Optional;

import javax.annotation.CheckForNull;
import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface TenantService
{
	/**
	 * Empty unless exactly one tenant exists. Zero tenants and several tenants both give empty.
	 */
	@Nonnull
	Optional<TenantId> getOnlyTenant();

	Optional<Tenant> getTenantById(TenantId tenantId);

	/**
	 * The returned callback must be used by the caller. The delete itself runs inside a
	 * transaction.
	 */
	@CheckReturnValue
	AfterCommitCallback<Object> deleteTenant(TenantId tenantId);

	/**
	 * logoId and deeplKey may be null.
	 */
	void createOrUpdateTenant(TenantId tenantId, String name, @Nullable String logoId,
			@Nullable String deeplKey);

	/**
	 * Creates the tenant or replaces all its stored values. subdomain, logoId,
	 * globalHighlightColor and deeplKey may be null.
	 */
	void createOrUpdateTenant(TenantId tenantId, String name, @Nullable String subdomain,
			@Nullable String logoId, @Nullable String globalHighlightColor, @Nullable String deeplKey,
			boolean msTeamsEnabled);

	boolean switchToTenant(AuthorizationContext authContext, TenantId newTenantId);

	/**
	 * The subdomain stored for the tenant; null for an unknown tenant or one without a subdomain.
	 */
	@CheckForNull
	String getSubdomain(@Nullable TenantId tenantId);

	/**
	 * Deprecated. Maps a tenant back to its entity id; the result is empty when there is none.
	 */
	@Deprecated
	@Nonnull
	Optional<EntityId> getEntityIdForTenantId(TenantId tenantId);

	/**
	 * Per-tenant check of whether DeepL translation is turned on.
	 */
	boolean isDeeplTranslationEnabled(TenantId tenantId);
}
