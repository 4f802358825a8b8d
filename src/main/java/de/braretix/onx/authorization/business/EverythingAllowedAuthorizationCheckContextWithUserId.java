/*
 * Extends the locale-carrying context with a person id and a tenant id. All three values are fixed
 * at construction, and the getters simply return them.
 */
package de.braretix.onx.authorization.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;

import java.util.Optional;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EverythingAllowedAuthorizationCheckContextWithUserId extends EverythingAllowedAuthorizationCheckContextWithLocale
    implements AuthorizationCheckContextWithUserId
{
  private final PersonId _userId;
  private final TenantId _tenantId;

  public EverythingAllowedAuthorizationCheckContextWithUserId(final PersonId userId, final TenantId tenantId,
                                                              final String locale)
  {
    super(locale);
    _userId = userId;
    _tenantId = tenantId;
  }

  @Override
  public PersonId getUserId()
  {
    return _userId;
  }

  @Override
  public TenantId getTenantId()
  {
    return _tenantId;
  }

  /**
   * Optional.of wraps the stored tenant, so the result is never empty. A null tenant id would make
   * this call throw NullPointerException instead.
   */
  @Override
  public Optional<TenantId> getOptionalTenantId()
  {
    return Optional.of(_tenantId);
  }

}
