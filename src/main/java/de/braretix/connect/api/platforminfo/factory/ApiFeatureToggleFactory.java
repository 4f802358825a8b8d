/*
 * Supplies the API feature toggles. Each create call returns a lambda whose single toggle always
 * reports false.
 */
package de.braretix.connect.api.platforminfo.factory;

import de.braretix.connect.api.platforminfo.model.ApiFeatureToggles;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class ApiFeatureToggleFactory
{
    @Nonnull
    public ApiFeatureToggles create()
    {
        return () -> false;
    }
}
