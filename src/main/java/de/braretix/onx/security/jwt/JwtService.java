package de.braretix.onx.security.jwt;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;

import org.jspecify.annotations.Nullable;

/**
 * Service to create jwt tokens.
 */
public interface JwtService {

    /** Defines the key for the tenantId. */
    String TENANT_ID_KEY = "tenantId";

    /** Defines the claim field for showroom. */
    String SHOWROOM_CLAIM = "showroom";

    /**
     * Creates a new encrypted JWT for a authenticated user with the
     * following claims:
     * <ul>
     * <li>subject - person id</li>
     * <li>tenantId - id of a tenant if not null</li>
     * <li>showroom - always "true"</li>
     * </ul>
     *
     * @param personId
     *            id of the person in the database to authenticate
     * @param tenantId
     *            id of the tenant to which the user will be logged in
     * @param lifetime
     *            lifetime of the JWT
     * @return encrypted JWT string for the given user.
     * @throws JwtConfigurationException
     *             if the JWT could not be generated due to technical problems
     */
    String createLoginJWT(PersonId personId, @Nullable TenantId tenantId, int lifetime)
            throws JwtConfigurationException;
}
