/*
 * Serves host property beans per locale from an Ehcache region and loads a locale from
 * HostPropertiesLoader when the cache has none. A read goes from getHostPropertiesForLocale to the
 * accessor's getSingle, whose loading hook getFromDatabaseSingle calls the loader. The cache is
 * cleared completely on three event-bus events and on any change in the settings container. The
 * settings listener is registered in afterPropertiesSet, so it only starts once Spring has
 * constructed and injected the bean.
 */
package de.braretix.onx.common.business.impl;

import com.ellebex.superoperty.MetaProperty;
import com.ellebex.superoperty.SuperopertyContainer;
import com.ellebex.superoperty.event.SuperopertyChangeEvent;
import com.ellebex.superoperty.event.SuperopertyContainerListener;
import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.ellebex.toro.server.business.event.FlushCacheEvent;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.HostPropertiesLoader;
import de.braretix.onx.common.business.HostPropertiesReadDataService;
import de.braretix.onx.common.business.configfile.ConfigFileChangeEvent;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.cache.AbstractSingleLoadingCacheAccessor;
import de.braretix.onx.common.shared.model.HostPropertiesBean;
import de.braretix.onx.profile.business.events.ProfileAttributeConfigurationChangedEvent;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Gecachter Lesezugriff auf die Host-Eigenschaften je Locale
 *
 */
@Service
@ParametersAreNonnullByDefault
public class HostPropertiesReadDataServiceImpl implements ServerEventHandler, HostPropertiesReadDataService, SuperopertyContainerListener, InitializingBean {

    /**
     * Cache-Enum, um auf den Inhalt der Datenbank-Host-Eigenschaften zuzugreifen (in Abhängigkeit der jeweiligen Grundsprache)
     *
     */
    @ParametersAreNonnullByDefault
    public enum HostPropertiesEhCacheName implements EhCacheName {
        /**
         * The only cache region: its name, a cap of 25 entries (one per distinct locale key) and
         * its time to live.
         */
        HOST_PROPERTIES {
            @Override
            public String getCacheName() {
                return "host.properties";
            }

            @Override
            public int getMaxElements() {
                return 25;
            }

            @Override
            public long getTimeToLiveSeconds() {
                // Integer.MAX_VALUE widens to long, about 68 years, so entries do not expire by
                // age; fresh data depends on the invalidation handlers below.
                return Integer.MAX_VALUE;
            }
        };
    }

    @ParametersAreNonnullByDefault
    private static final class HostPropertiesCacheAccessor extends AbstractSingleLoadingCacheAccessor<HostPropertiesEhCacheName, String, HostPropertiesBean> {

        /**
         * Used only when the cache has no entry for a locale.
         */
        private final HostPropertiesLoader _hostPropertiesLoader;

        private HostPropertiesCacheAccessor(final EhcacheClient cache, final HostPropertiesLoader hostPropertiesLoader) {
            super(cache, HostPropertiesEhCacheName.HOST_PROPERTIES);
            _hostPropertiesLoader = hostPropertiesLoader;
        }

        /**
         * Loads the bean for one locale key straight from the loader, without going through the
         * cache.
         */
        @Override
        protected HostPropertiesBean getFromDatabaseSingle(final String locale) {
            return _hostPropertiesLoader.getHostPropertiesByLocale(locale);
        }

        /**
         * The locale string is already the cache key, so it is returned unchanged: "de" stays
         * "de".
         */
        @Override
        protected String keyToString(final String key) {
            return key;
        }
    }

    /**
     * Used both by reads and by every invalidation path, so the two share one cache region.
     */
    private final HostPropertiesCacheAccessor _hostPropertiesCacheAccessor;
    private final SuperopertyContainer _settingsSuperopertyContainer;

    @Autowired
    public HostPropertiesReadDataServiceImpl(final EhcacheClient cacheClient,
                                             final HostPropertiesLoader hostPropertiesLoader,
                                             @Qualifier("settingsSuperopertyContainer") final SuperopertyContainer settingsSuperopertyContainer) {
        // Built here rather than injected, and bound to the HOST_PROPERTIES region.
        _hostPropertiesCacheAccessor = new HostPropertiesCacheAccessor(cacheClient, hostPropertiesLoader);
        _settingsSuperopertyContainer = settingsSuperopertyContainer;
    }

    /**
     * Registering the listener here rather than in the constructor waits until injection is
     * complete. Without it, settings changes would leave stale beans cached.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        // wenn sich an den Settings was ändert, dann muss der HostPropertiesCache invalidiert werden
        _settingsSuperopertyContainer.addSuperopertyContainerListener(this);
    }

    /**
     * With AllowConcurrentEvents the event bus may run this handler on several threads at once.
     * Like the other handlers, it ignores the event's content and clears every locale.
     */
    @Subscribe
    @AllowConcurrentEvents
    public void onConfigFileChanged(final ConfigFileChangeEvent event) {
        invalidateAll();
    }

    /**
     * A generic flush-cache event also clears this cache.
     */
    @Subscribe
    @AllowConcurrentEvents
    public void onInvalidateHostPropertiesCacheEvent(final FlushCacheEvent event) {
        invalidateAll();
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onProfileAttributeConfigurationChangedEvent(final ProfileAttributeConfigurationChangedEvent event) {
        invalidateAll();
    }

    @Override
    public void metaPropertyDefined(final SuperopertyContainer source, final MetaProperty meta) {
        // kein Interesse (eigentliche Cache-Freigabe untenstehend im anyPropertyChange())
    }

    /**
     * Any settings change clears every locale, not only the entries for the property that changed.
     */
    @Override
    public void anyPropertyChange(final SuperopertyContainer source, final SuperopertyChangeEvent event) {
        invalidateAll();
    }

    @Override
    public HostPropertiesBean getHostPropertiesForLocale(final String locale) {
        final HostPropertiesBean result = _hostPropertiesCacheAccessor.getSingle(locale);
        if (result == null) {
            throw new IllegalArgumentException("HostProperties for locale " + locale + " should have been found in cache or created!");
        }
        return result;
    }

    /**
     * Drops all entries in the region at once, not a single locale.
     */
    private void invalidateAll() {
        _hostPropertiesCacheAccessor.invalidateAll();
    }
}
