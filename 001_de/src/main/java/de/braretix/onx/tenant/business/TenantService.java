package de.braretix.onx.tenant.business;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;

import java.util.Optional;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface TenantService {
  /** Returns the single tenant of this installation, if one exists. */
  @Nonnull
  Optional<TenantId> getOnlyTenant();

  Optional<Tenant> getTenantById(TenantId id);

  void deleteEntityTenant(EntityId entityId);

  /**
   * Overload that hands the deletion work to the given runner as a Runnable.
   */
  void deleteTenant(TenantId tenantId, Consumer<Runnable> runner);

  void deleteTenant(TenantId tenantId);

  /**
   * The translation credentials and the API token may be null.
   */
  void createOrUpdateTenant(
      final TenantId id, final String name, @Nullable final String translationCredentials,
      @Nullable final String apiToken);

  /**
   * Switches the logged in user to the specified tenant.
   *
   * @return true of the switch was successful, false otherwise.
   */
  boolean switchToTenant(AuthorizationContext authCtx, TenantId tenantId);

  /**
   * Deprecated. Maps a tenant back to its entity id; the result is empty when there is none.
   */
  @Deprecated
  @Nonnull
  Optional<EntityId> getEntityIdForTenantId(TenantId tenantId);

  /**
   * Per-tenant check of whether DeepL translation is turned on.
   */
  boolean isDeeplTranslationEnabled(final TenantId tenantId);
}
