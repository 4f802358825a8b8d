/*
 * Request body naming a user to load, optionally scoped to a tenant. Jackson builds it only
 * through the annotated constructor.
 */
package de.braretix.api.connect.internal.controller.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.braretix.onx.container.shared.model.TenantId;

import org.jspecify.annotations.Nullable;

public class LoadTenantUserDto {

  private final String _username;
  private final @Nullable TenantId _tenantId;

  /**
   * Jackson rejects input that lacks "username", while an absent "tenantId" just stays null.
   */
  @JsonCreator
  public LoadTenantUserDto(
      @JsonProperty(value = "username", required = true) final String username,
      @JsonProperty("tenantId") final @Nullable TenantId tenantId) {

    super();
    _username = username;
    _tenantId = tenantId;
  }

  public String getUsername() {
    return _username;
  }

  public @Nullable TenantId getTenantId() {
    return _tenantId;
  }
}
