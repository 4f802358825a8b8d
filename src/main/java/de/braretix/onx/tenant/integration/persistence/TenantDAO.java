package de.braretix.onx.tenant.integration.persistence;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface TenantDAO {

  /**
   * Inserts or updates the tenant and returns the row as stored. logoId and translationServiceKey
   * may be null.
   */
  @Nonnull
  Tenant upsert(
      TenantId id, String name, @Nullable String logoId, @Nullable String translationServiceKey);

  /**
   * Inserts or updates the tenant with all its columns and returns the row as stored. subdomain,
   * logoId, globalHighlightColor and translationServiceKey may be null.
   */
  @Nonnull
  Tenant upsert(
      TenantId id, String name, @Nullable String subdomain, @Nullable String logoId,
      @Nullable String globalHighlightColor, @Nullable String translationServiceKey,
      boolean msTeamsEnabled);

  @Nonnull
  Optional<Tenant> get(TenantId tenantId);

  void delete(TenantId id);

  /**
   * Feeds every tenant id to the consumer and returns the count from the query.
   */
  int forAllTenants(Consumer<TenantId> consumer);

  List<TenantId> getAllTenants();
}
