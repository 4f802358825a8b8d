/*
 * Loads the host properties bean for a locale string, declared non-null for every locale.
 */
package de.braretix.onx.common.business;

import de.braretix.onx.common.shared.model.HostPropertiesBean;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface HostPropertiesLoader {
    @Nonnull
    HostPropertiesBean getHostPropertiesByLocale(final String locale);
}
