/*
 * Adds a tenant id to the role visibility row and folds it into the inherited equality, hashing
 * and toString hooks.
 */
package de.braretix.onx.appswitcher.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.common.business.configfile.model.InitialVisibility;
import de.braretix.onx.container.shared.model.TenantId;

import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Extends the {@link DBAppVisibility} with a tenant parameter.
 *
 * @see DBAppVisibility
 */
@ParametersAreNonnullByDefault
public class DBTenantAppVisibility extends DBAppVisibility {

  private TenantId _tenantId;

  @Deprecated
  public DBTenantAppVisibility() {
  }

  public DBTenantAppVisibility(AppId appId, TenantId tenantId, String visibleForRole, InitialVisibility visibility) {
    super(appId, visibleForRole, visibility);
    _tenantId = tenantId;
  }

  @Nonnull
  public TenantId getTenantId() {
    return _tenantId;
  }

  public void setTenantId(TenantId tenantId) {
    _tenantId = tenantId;
  }

  @Override
  protected Object[] hashObject() {
    // Nests the parent's three fields as one list, giving a two-element array: [[appId, role,
    // visibility], tenantId].
    return new Object[] {
        ImmutableList.copyOf(super.hashObject()), _tenantId };
  }

  @Override
  public boolean equals(Object obj) {
    // Accepts any DBAppVisibility, but a plain one yields a three-element array against this
    // two-element one, so Arrays.equals returns false in either direction.
    return this == obj || obj instanceof DBAppVisibility
                              && Arrays.equals(hashObject(), ((DBAppVisibility) obj).hashObject());
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(hashObject());
  }

  @Override
  public String toString() {
    // Appends the tenant id after the three inherited fields.
    return toStringHelper(this).add("tenantId", _tenantId).toString();
  }
}
