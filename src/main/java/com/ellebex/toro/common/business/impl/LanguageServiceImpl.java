/*
 * Serves language lists and language codes, reading them through one small ehcache region before
 * falling back to the language DAO. Each lookup is read-through: it gets from the GENERIC region
 * under a fixed key, and on a miss it loads from the DAO and adds the result. List results are
 * translated on each call through TranslationManager, so the cache holds untranslated DAO lists
 * shared by all locales. Codes are cached as a set, and the configured default language is put in
 * front on every call.
 */
package com.ellebex.toro.common.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.ellebex.toro.common.business.LanguageService;
import com.ellebex.toro.common.business.TranslationManager;
import com.ellebex.toro.common.integration.persistence.LanguageDAO;
import com.ellebex.toro.common.shared.model.Language;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LanguageServiceImpl implements LanguageService {
    /**
     * The three keys share the one GENERIC region and must stay distinct, or one lookup would read
     * another's value and fail on the cast.
     */
    private static final String CACHE_KEY_AVAILABLE_LANGUAGES = "Avail";
    private static final String LANGUAGE_ALL = "LanguageAll";
    private static final String CACHE_KEY_AVAILABLE_LANGUAGES_CODE = "AvailableCode";

    /**
     * Describes the only region used here: at most 10 entries with CacheClient's long lifetime,
     * enough for the three keys.
     */
    public static enum LanguageServiceCacheName implements EhCacheName {
        GENERIC("Language.Generic");

        private final String _cacheName;

        LanguageServiceCacheName(@Nonnull final String cacheName) {
            _cacheName = cacheName;
        }

        @Override public String getCacheName() {
            return _cacheName;
        }

        @Override public int getMaxElements() {
            return 10;
        }

        @Override public long getTimeToLiveSeconds() {
            return CacheClient.LONG_LIFETIME;
        }
    }

    private final EhcacheClient _cache;

    private final LanguageDAO _languageDAO;

    private final TranslationManager _translationManager;

    private final Settings _settings;

    @Autowired
    @ParametersAreNonnullByDefault
    public LanguageServiceImpl(final EhcacheClient cache, final LanguageDAO languageDAO, final Settings settings, final TranslationManager translationManager) {
        _cache = cache;
        _languageDAO = languageDAO;
        _settings = settings;
        _translationManager = translationManager;
    }

    @Override
    public List<Language> getAvailableLanguages(final String localeId) {
        // The unchecked cast relies on only List<Language> being stored under this key. A cached
        // null cannot be told from a miss, so a DAO that returns null is queried every time.
        List<Language> cached = (List<Language>) _cache.get(LanguageServiceCacheName.GENERIC, CACHE_KEY_AVAILABLE_LANGUAGES);
        if (cached == null) {
            cached = _languageDAO.getAvailableLanguages();
            // The future from add is not awaited; a failed write only means the next call misses
            // again.
            _cache.add(LanguageServiceCacheName.GENERIC, CACHE_KEY_AVAILABLE_LANGUAGES, cached);
        }
        // Translation comes after the cache step, so each locale gets translated copies while the
        // cached list stays untranslated.
        return _translationManager.translateList(cached, localeId);
    }

    @Override
    public List<Language> getAllLanguages(final String localeId) {
        // Same read-through as above, but for all languages rather than only the available ones,
        // under its own key.
        List<Language> cached = (List<Language>) _cache.get(LanguageServiceCacheName.GENERIC, LANGUAGE_ALL);
        if (cached == null) {
            cached = _languageDAO.getAllLanguages();
            _cache.add(LanguageServiceCacheName.GENERIC, LANGUAGE_ALL, cached);
        }
        return _translationManager.translateList(cached, localeId);
    }

    @Nonnull
    @Override
    public ImmutableSet<String> getAvailableLanguageCode() {
        ImmutableSet<String> availableLanguageCodes = (ImmutableSet<String>) _cache.get(LanguageServiceCacheName.GENERIC, CACHE_KEY_AVAILABLE_LANGUAGES_CODE);
        if (availableLanguageCodes == null) {
            // Queries the DAO directly instead of reusing the list cached under the Avail key, so
            // the two entries are filled and expire independently.
            final Collection<Language> availableLanguages = _languageDAO.getAvailableLanguages();
            final ImmutableSet.Builder<String> newLanguageCodes = ImmutableSet.builder();
            for (final Language l : availableLanguages) {
                newLanguageCodes.add(l.getId());
            }
            // Duplicate ids collapse, because ImmutableSet keeps only the first occurrence.
            availableLanguageCodes = newLanguageCodes.build();

            _cache.add(LanguageServiceCacheName.GENERIC, CACHE_KEY_AVAILABLE_LANGUAGES_CODE, availableLanguageCodes);
        }

        // Built fresh on each call and not cached. The default is added first and ImmutableSet
        // keeps insertion order, so it always leads and appears only once. Example: default en
        // with cached {de, en} gives {en, de}.
        return ImmutableSet.<String>builder()
           .add(_settings.defaultLanguage())
           .addAll(availableLanguageCodes)
           .build();
    }
}
