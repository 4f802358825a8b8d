package de.braretix.onx.security.jwt;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * This service provides a JWT token for an user that is logged in.
 */
@ParametersAreNonnullByDefault
public interface JwtService {

	/**
	 * Claim name under which the tenant id is stored. SecurityUtils reads the tenant back under
	 * the same key.
	 */
	String TENANT_ID_KEY = "tenantId";

	/**
	 * tenantId may be null. The token expires expirationInSec seconds after creation.
	 */
	@Nonnull
	String createLoginJWT(PersonId userId, @Nullable TenantId tenantId, int expirationInSec) throws JwtConfigurationException;

}
