/*
 * Reads host properties for a locale string and declares the returned bean non-null.
 */
package de.braretix.onx.common.business;

import de.braretix.onx.common.shared.model.HostPropertiesBean;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface HostPropertiesReadDataService {

    @Nonnull
    HostPropertiesBean getHostPropertiesForLocale(final String aLocale);

}
