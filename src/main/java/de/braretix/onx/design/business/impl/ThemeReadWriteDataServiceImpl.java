/*
 * Serves theme reads and writes over ThemeDao, with two caches on one EhcacheClient. One cache is
 * keyed by ThemeId under the BY_ID cache name. The other holds the single default theme under the
 * key "default" in the GENERIC cache name. Each write goes to the DAO first and then invalidates
 * the cache entries it could have made stale, so later cached reads reload from the DAO. The list
 * of available themes is read from the DAO directly.
 */
package de.braretix.onx.design.business.impl;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.cache.AbstractSingleLoadingCacheAccessor;
import de.braretix.onx.common.cache.AbstractSingleValueCache;
import de.braretix.onx.design.business.ThemeReadDataService;
import de.braretix.onx.design.business.ThemeWriteDataService;
import de.braretix.onx.design.persistence.ThemeDao;
import de.braretix.onx.design.persistence.model.DBTheme;
import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@SuppressWarnings("ClassOnlyUsedInOnePackage")
@Deprecated
@Service
public class ThemeReadWriteDataServiceImpl implements ThemeReadDataService, ThemeWriteDataService {

    /**
     * Cache names the accessors register under; getCacheName returns the constant's name, so the
     * caches are called BY_ID and GENERIC.
     */
    public static enum ThemeEhCacheNames implements EhCacheName {
        BY_ID,
        GENERIC;

        @Override
        public String getCacheName() {
            return name();
        }
    }

    private final ThemeDao _themeDao;
    private final ThemeByIdCacheAccessor _themeByIdCacheAccessor;
    private final DefaultThemeCacheAccessor _defaultThemeCacheAccessor;

    /**
     * Loads a single theme by id from the DAO when the BY_ID cache has no entry for it;
     * keyToString supplies the ThemeId's toString form to the base class.
     */
    private static final class ThemeByIdCacheAccessor extends AbstractSingleLoadingCacheAccessor<ThemeEhCacheNames, ThemeId, Theme> {
        private final ThemeDao _themeDao;

        private ThemeByIdCacheAccessor(@Nonnull final CacheClient<? super ThemeEhCacheNames> cache, @Nonnull final ThemeDao themeDao) {
            super(cache, ThemeEhCacheNames.BY_ID);
            _themeDao = themeDao;
        }

        @Override
        protected Theme getFromDatabaseSingle(final ThemeId input) {
            return _themeDao.getById(input);
        }

        @Override
        protected String keyToString(final ThemeId key) {
            return key.toString();
        }
    }

    /**
     * Holds one value in the GENERIC cache under the fixed key "default"; wrapping the DAO result
     * in Optional lets a missing default theme be held as an absent value instead of null.
     */
    private static final class DefaultThemeCacheAccessor extends AbstractSingleValueCache<ThemeEhCacheNames, Optional<Theme>> {
        private final ThemeDao _themeDao;

        public DefaultThemeCacheAccessor(@Nonnull final CacheClient<? super ThemeEhCacheNames> cache, @Nonnull final ThemeDao themeDao) {
            super(cache, ThemeEhCacheNames.GENERIC, "default");
            _themeDao = themeDao;
        }

        @Override
        protected Optional<Theme> getFromDatabase() {
            return Optional.fromNullable(_themeDao.getDefaultTheme());
        }
    }

    @Autowired
    @ParametersAreNonnullByDefault
    public ThemeReadWriteDataServiceImpl(final EhcacheClient cache, final ThemeDao themeDao) {
        super();
        _themeDao = themeDao;
        // Both accessors are built on the same cache client and DAO that the write methods below
        // use directly.
        _themeByIdCacheAccessor = new ThemeByIdCacheAccessor(cache, themeDao);
        _defaultThemeCacheAccessor = new DefaultThemeCacheAccessor(cache, themeDao);
    }

    @Override
    public ThemeId createTheme(final String name) {
        final ThemeId id = this._themeDao.createTheme(name);
        // Drops any entry already held under the new id, so the first cached read by that id loads
        // the freshly created row.
        this._themeByIdCacheAccessor.invalidateKey(id);
        return id;
    }

    @Override
    public Theme getById(final ThemeId themeId) {
        return this._themeByIdCacheAccessor.getFromDatabaseSingle(themeId);
    }

    @Override
    public void updateTheme(final DBTheme theme) {
        final ThemeId themeId = theme.getId();
        // The id is needed to invalidate the cache entry, so a theme without one is rejected
        // before anything is written.
        if (themeId == null) {
            throw new IllegalArgumentException("themeId is null");
        }

        this._themeDao.updateTheme(theme);
        this._themeByIdCacheAccessor.invalidateKey(themeId);
        // The updated theme may be the default theme, so the cached default is dropped too and the
        // next getDefaultTheme reloads it.
        this._defaultThemeCacheAccessor.invalidate();
    }

    @Override
    public Theme getDefaultTheme() {
        // orNull turns the cached absent value back into null when no default theme exists.
        return _defaultThemeCacheAccessor.get().orNull();
    }

    @Override
    public void setDefaultTheme(final ThemeId themeId) {
        this._themeDao.setDefaultTheme(themeId);
        // Only the cached default value is dropped here; entries cached by id are left as they
        // are.
        this._defaultThemeCacheAccessor.invalidate();
    }

    @Override
    public ImmutableList<Theme> getAvailableThemes() {
        return this._themeDao.getAvailableThemes();
    }
}
