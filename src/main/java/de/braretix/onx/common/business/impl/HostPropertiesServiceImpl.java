/*
 * Resolves the locale for a host properties lookup, using the configured default language when the
 * caller passes null, and then delegates to the cached read service.
 */
package de.braretix.onx.common.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.onx.common.business.HostPropertiesReadDataService;
import de.braretix.onx.common.business.HostPropertiesService;
import de.braretix.onx.common.shared.model.HostPropertiesBean;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementierung des {@link HostPropertiesService}
 *
 */
@Service
@ParametersAreNonnullByDefault
public class HostPropertiesServiceImpl implements HostPropertiesService {

    private final HostPropertiesReadDataService _readDataService;
    private final Settings _settings;

    @Autowired
    public HostPropertiesServiceImpl(final HostPropertiesReadDataService readDataService, final Settings settings) {
        _readDataService = readDataService;
        _settings = settings;
    }

    /**
     * For example, null becomes _settings.defaultLanguage(), while "en" is passed through
     * unchanged. Any exception from the read service for a locale it cannot find reaches the
     * caller unchanged.
     */
    @Override
    public HostPropertiesBean getHostPropertiesForLocale(final String requestedLocale) {
        final String locale = requestedLocale != null ? requestedLocale : _settings.defaultLanguage();
        return _readDataService.getHostPropertiesForLocale(locale);
    }
}
