package de.braretix.onx.common.business;

import de.braretix.onx.common.shared.model.HostPropertiesBean;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Global configuration of the onx service
 */
@ParametersAreNonnullByDefault
public interface HostPropertiesService {

    /**
     * @return the host properties for the given locale
     */
    @Nonnull
    HostPropertiesBean getHostPropertiesForLocale(final String locale);

}
