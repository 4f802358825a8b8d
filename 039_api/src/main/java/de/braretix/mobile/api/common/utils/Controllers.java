package de.braretix.mobile.api.common.utils;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Common constants for all Controllers under /mobile/api/v1
 */
@ParametersAreNonnullByDefault
public final class Controllers
{
    /**
     * Base path shared by every mobile API controller. Changing it moves all of their endpoints.
     */
    public static final String PATH = "/mobile/api/v1";

    private Controllers()
    {
        // prevent instantiation
    }
}
