/*
 * Builds and caches the ordered set of search filter types. The set is assembled from four
 * sources: filter types enabled in settings (kept only when their entity is activated or their app
 * is configured), the fixed documents filter, filters tied to configured apps, and one filter per
 * activated entity type. A memoized supplier in a volatile field computes the set lazily, at most
 * once per cache generation. Config file changes, app config changes and settings changes each
 * swap in a fresh supplier, so the next read recomputes from current state.
 */
package de.braretix.onx.searchnew.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.Suppliers;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.appswitcher.business.AppConfigService;
import de.braretix.onx.appswitcher.model.AppConfig;
import de.braretix.onx.appswitcher.model.AppConfigChangedEvent;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.business.configfile.ConfigFileChangeEvent;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.searchnew.business.FilterConfiguration;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypeVisitor;
import de.braretix.onx.searchnew.shared.model.FilterTypes;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;

import java.util.HashMap;
import java.util.Set;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class FilterConfigurationImpl implements ServerEventHandler, FilterConfiguration, InitializingBean {

    private final Settings _settings;
    private final EntityConfigService _entityConfigService;
    private final AppConfigService _appConfigService;

    /**
     * Volatile so a supplier swapped in on an event thread becomes visible to readers; a read
     * already holding the old supplier still returns the old set.
     */
    private volatile Supplier<ImmutableSet<FilterType>> _orderedFilterTypes;
    /**
     * Decides which settings-enabled filter types survive: default types always pass, entity types
     * pass only when activated, and app-bound types pass only when their app has a config.
     */
    private final FilterTypeVisitor.FilterTypeVisitorPredicate _onlyActiveEntityFilterTypesPredicate = new FilterTypeVisitor.FilterTypeVisitorPredicate() {


        // True when any app config's id equals the core app's id; the service is queried on every
        // call.
        private Boolean visitApp(CoreApp app) {
            return _appConfigService.getAllAppConfigs().stream()
                    .map(AppConfig::getAppId).anyMatch(app.getAppId()::equals);
        }

        @Override
        public Boolean visitDefault() {
            return true;
        }

        @Override
        public Boolean visitEntity(EntityType entityType) {
            return _entityConfigService.getOrderedActivatedEntityTypes().contains(entityType);
        }

        @Override
        public Boolean visitNewsChannels() {
            return visitApp(CoreApp.NEWS);
        }

        @Override
        public Boolean visitNewsPosts() {
            return visitApp(CoreApp.NEWS);
        }

        @Override
        public Boolean visitWiki() {
            return visitApp(CoreApp.WIKI);
        }

        @Override
        public Boolean visitChapter() {
            return visitApp(CoreApp.WIKI);
        }

        @Override
        public Boolean visitArticle() {
            return visitApp(CoreApp.WIKI);
        }

        @Override
        public Boolean visitChats() {
            return visitApp(CoreApp.CONVERSATIONS);
        }

        @Override
        public Boolean visitConversations() {
            return visitApp(CoreApp.CONVERSATIONS);
        }
    };

    @Autowired
    public FilterConfigurationImpl(
            final Settings settings,
            final EntityConfigService entityConfigService,
            final AppConfigService appConfigService) {
        _settings = settings;
        _entityConfigService = entityConfigService;
        _appConfigService = appConfigService;
        // Called here so getOrderedFilterTypes works before any event arrives; memoize defers the
        // lambda, so no service is queried yet.
        initCaches();
    }

    /**
     * Concurrent delivery is allowed; each call only replaces the supplier, and the last
     * replacement wins.
     */
    @Subscribe
    @AllowConcurrentEvents
    public void onConfigFileChanged(final ConfigFileChangeEvent e) {
        initCaches();
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onAppConfigChanged(final AppConfigChangedEvent e) {
        initCaches();
    }

    private void initCaches() {
        // The lambda runs on the first get after each reset, and then never again for this
        // supplier.
        _orderedFilterTypes = Suppliers.memoize(
                () -> {
                    // Maps each activated entity type to its filter type, keeping activation
                    // order.
                    Set<FilterType> activeEntityTypes = _entityConfigService.getOrderedActivatedEntityTypes().stream().map(FilterTypes.GET_BY_TYPE).collect(ImmutableSet.toImmutableSet());
                    // The result keeps append order, and duplicates keep their first position. For
                    // example, an entity filter also enabled in settings stays where settings
                    // placed it, not among the trailing entity filters.
                    return FluentIterable.from(getActiveFilterTypes())
                            .append(StaticFilterType.DOCUMENTS)
                            .append(getAppSpecificFilterTypes())
                            .append(activeEntityTypes)
                            .toSet();
                }
        );
    }

    @Override
    public ImmutableSet<FilterType> getOrderedFilterTypes() {
        return _orderedFilterTypes.get();
    }

    @Nonnull
    private ImmutableSet<FilterType> getActiveFilterTypes() {
        // copyOf keeps the settings order of the types that pass the predicate.
        return ImmutableSet.copyOf(
                Iterables.filter(
                        _settings.getActiveFilterTypes(),
                        _onlyActiveEntityFilterTypesPredicate));
    }

    private ImmutableSet<FilterType> getAppSpecificFilterTypes() {
        // Rebuilt on each call; apps without an entry here add no filter types.
        HashMap<AppId, Set<FilterType>> appToFilterTypeMap = Maps.newHashMap();
        appToFilterTypeMap.put(CoreApp.NEWS.getAppId(), Set.of(StaticFilterType.NEWS_CHANNELS, StaticFilterType.NEWS_POSTS));
        appToFilterTypeMap.put(CoreApp.CONVERSATIONS.getAppId(), Set.of(StaticFilterType.CHATS));
        appToFilterTypeMap.put(CoreApp.WIKI.getAppId(), Set.of(StaticFilterType.WIKI_WIKIS, StaticFilterType.WIKI_CHAPTERS, StaticFilterType.WIKI_ARTICLES));
        appToFilterTypeMap.put(CoreApp.PEOPLE.getAppId(), Set.of(StaticFilterType.PROFILES));


        // Example: configs for NEWS and WIKI give 2 + 3 = 5 types, and no configs reduce to the
        // empty Set.of(). The order within this block follows Set.of iteration, which is
        // unspecified.
        return _appConfigService.getAllAppConfigs().stream()
                .map(AppConfig::getAppId)
                .filter(appToFilterTypeMap::containsKey)
                .map(appToFilterTypeMap::get)
                .reduce(Set.of(), Sets::union).stream()
                .collect(ImmutableSet.toImmutableSet());

    }

    @Override
    public void afterPropertiesSet() {
        // Registered after construction, so changes to the active filter types in settings also
        // reset the cache.
        _settings.registerActiveFilterTypesChangedListener(event -> initCaches());
    }


}
