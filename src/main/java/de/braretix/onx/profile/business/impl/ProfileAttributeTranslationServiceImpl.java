/*
 * Loads profile attribute translations for every available language from i18next, in the two
 * profile namespaces, and caches them as one table of locale, key and text. The loader walks each
 * locale's nested maps through the static traversal functions and turns the entries under
 * "profileAttribute" into key/value pairs. Readers take either one locale's row or a key-to-texts
 * multimap over all locales. The cache is invalidated when watched translation files change, on a
 * global flush, or when the attribute configuration changes.
 */
package de.braretix.onx.profile.business.impl;

import com.ellebex.toro.common.business.LanguageService;
import com.ellebex.toro.server.business.event.FlushCacheEvent;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.FileWatchService;
import de.braretix.onx.common.business.I18nextService;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.cache.SingleValueCache;
import de.braretix.onx.common.cache.SingleValueWarmedUpCacheFactory;
import de.braretix.onx.profile.business.ProfileAttributeTranslationService;
import de.braretix.onx.profile.business.events.ProfileAttributeConfigurationChangedEvent;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class ProfileAttributeTranslationServiceImpl implements
		ServerEventHandler, ProfileAttributeTranslationService,
		InitializingBean {

	/**
	 * For a map, streams its non-null values, which are the sub-maps of one locale; any other
	 * input yields an empty stream, so malformed data is dropped rather than failing.
	 */
	private static final Function<Object, Stream<Object>> TRANSLATION_MAP_VALUE_TRAVERSE = input -> {
		if (input instanceof Map) {
			final Map<?, Object> map = (Map<?, Object>) input;
			return map.values().stream().filter(Objects::nonNull);
		}

		return Stream.of();
	};

	/**
	 * Picks the "profileAttribute" entry from a sub-map; non-maps and missing entries give null,
	 * which the entry traversal then turns into an empty stream.
	 */
	private static final Function<Object, Object> TRANSLATION_PROFILE_VALUE_TRAVERSE = input -> {
		if (input instanceof Map) {
			final Map<?, ?> map = (Map<?, ?>) input;
			return map.get("profileAttribute");
		}

		return null;
	};

	/**
	 * Immutable key/value pair for one translation; setValue always throws.
	 */
	private static final class OneTranslation implements
			Map.Entry<String, String> {
		private final String _key;
		private final String _value;

		@ParametersAreNonnullByDefault
		public OneTranslation(final String key, final String value) {
			_key = key;
			_value = value;
		}

		@Override
		public String getKey() {
			return _key;
		}

		@Override
		public String getValue() {
			return _value;
		}

		@Override
		public String setValue(final String value) {
			throw new UnsupportedOperationException("value is immutable");
		}

	}

	/**
	 * Streams the entries of a map; null and non-map input give an empty stream, since instanceof
	 * is false for them.
	 */
	private static final Function<Object, Stream<?>> TRANSLATION_ENTRY_TRAVERSE = input -> {
		if (input instanceof Map) {
			return ((Map<?, ?>) input).entrySet().stream();
		}

		return Stream.of();
	};

	/**
	 * Converts an entry into a OneTranslation, stringifying key and value with toString;
	 * non-entries and entries with a null key or value become null and are filtered out
	 * afterwards.
	 */
	private static final Function<Object, OneTranslation> TRANSLATION_TRANSFORMER = input -> {
		if (!(input instanceof Map.Entry)) {
			return null;
		}

		final Map.Entry<?, ?> entry = (Map.Entry<?, ?>) input;
		final Object key = entry.getKey();
		final Object value = entry.getValue();
		if (key == null || value == null) {
			return null;
		}

		return new OneTranslation(key.toString(), value.toString());
	};

	private static final Logger LOG = LoggerFactory.getLogger(
			ProfileAttributeTranslationServiceImpl.class);

	/**
	 * The same list feeds getTranslation when loading and getResourceURLs when registering file
	 * watches.
	 */
	private static final ImmutableList<String> PROFILE_NAMESPACES = ImmutableList
			.of("profile-custom", "profile-attributes-default");
	private static final String CACHE_NAME = "ProfileAttributeTranslationsCache";
	private static final long ON_CHANGE_POLLING_INTERVAL = TimeUnit.MINUTES.toMillis(1);
	private final I18nextService _i18nextService;
	private final LanguageService _languageService;
	private final FileWatchService _fileWatcher;
	/**
	 * Row key is the locale, column key is the translation key, and the value is the translated
	 * text.
	 */
	private final SingleValueCache<ImmutableTable<String, String, String>> _cache;

	@Autowired
	public ProfileAttributeTranslationServiceImpl(
			final I18nextService i18nextService,
			final LanguageService languageService,
			final FileWatchService fileWatcher,
			final SingleValueWarmedUpCacheFactory cacheFactory) {
		_i18nextService = i18nextService;
		_languageService = languageService;
		_fileWatcher = fileWatcher;
		// The loader reads _languageService and _i18nextService, which are assigned before this
		// line.
		_cache = cacheFactory.create(CACHE_NAME,
				ON_CHANGE_POLLING_INTERVAL, this::loadAllProfileTranslations);
	}

	/**
	 * Flattens the table across locales into translation key to set of texts, so identical texts
	 * collapse; e.g. dept with de Abteilung and en Department gives dept -> {Abteilung,
	 * Department}.
	 */
	@Override
	public ImmutableSetMultimap<String, String> getAllProfileAttributeTranslations() {
		final ImmutableSetMultimap.Builder<String, String> builder = ImmutableSetMultimap
				.builder();

		for (final Table.Cell<String, String, String> cell : _cache.get()
				.cellSet()) {
			final String key = cell.getColumnKey();
			final String value = cell.getValue();
			if (key != null && value != null) {
				builder.put(key, value);
			}
		}

		return builder.build();
	}

	/**
	 * Returns the cached row for the locale; an unknown locale gives an empty map, because
	 * Table.row never returns null.
	 */
	@Override
	public ImmutableMap<String, String> getProfileAttributeTranslations(
			final String locale) {

		return _cache.get().row(locale);
	}

	@Override
	public void flushCache() {
		_cache.invalidate();
	}

	/**
	 * Asks i18next once for all locales and both namespaces, then for each locale follows locale
	 * map, non-null sub-maps, "profileAttribute" map and entries. For example {"de": {"ns":
	 * {"profileAttribute": {"dept": "Abteilung"}}}} yields the cell (de, dept, Abteilung).
	 */
	@Nonnull
	private ImmutableTable<String, String, String> loadAllProfileTranslations() {
		final ImmutableSet<String> locales = _languageService
				.getAvailableLanguageCode();

		final Map<String, Object> allTranslations = _i18nextService
				.getTranslation(ImmutableList.copyOf(locales), PROFILE_NAMESPACES, true,
						true);

		final ImmutableTable.Builder<String, String, String> builder = ImmutableTable
				.builder();
		for (final String locale : locales) {
			final Object translationObject = allTranslations.get(locale);

			// A locale that is missing from the i18next result gets an empty list and contributes
			// no cells.
			final ImmutableList<OneTranslation> translations = translationObject != null ? Stream
					.of(translationObject)
					.flatMap(TRANSLATION_MAP_VALUE_TRAVERSE)
					.map(TRANSLATION_PROFILE_VALUE_TRAVERSE)
					.flatMap(TRANSLATION_ENTRY_TRAVERSE)
					.map(TRANSLATION_TRANSFORMER).filter(Objects::nonNull)
					.collect(ImmutableList.toImmutableList()) : ImmutableList.of();

			// keep only the first translation per key
			final Set<String> uniqueKeys = Sets.newHashSet();
			// One key can occur in several sub-maps; only its first occurrence in stream order is
			// put, because ImmutableTable.Builder rejects duplicate row/column pairs when build
			// runs.
			for (final OneTranslation ot : translations) {
				if (!uniqueKeys.contains(ot.getKey())) {
					uniqueKeys.add(ot.getKey());
					builder.put(locale, ot.getKey(), ot.getValue());
				}
			}
		}
		LOG.info("all profile translation loaded.");
		return builder.build();
	}

	@Subscribe
	public void onTranslationFileChanged(
			final FileWatchService.FileChangeEvent event) {
		// Reacts only to the tag registered in afterPropertiesSet and ignores other file change
		// events on the bus.
		if (FileWatchService.FileChangeEvent.PROFILE_TRANSLATION_CHANGED.equals(event)) {
			LOG.info(
					"profile translations changed on the filesystem - flushing profile translation cache");
			flushCache();
		}
	}

	@Subscribe
	public void onFlushCacheEvent(final FlushCacheEvent event) {
		LOG.info(
				"global flush cache triggered - flushing profile translation cache");
		flushCache();
	}

	@Subscribe
	public void onNewProfileConfiguration(
			final ProfileAttributeConfigurationChangedEvent event) {
		LOG.info(
				"profile configuration changed - flushing profile translation cache");
		flushCache();
	}

	/**
	 * Runs after injection and registers the i18next resource files of the profile namespaces with
	 * the watcher under PROFILE_TRANSLATION_CHANGED, the event that onTranslationFileChanged
	 * filters for.
	 */
	@Override
	public void afterPropertiesSet() {
		_fileWatcher.registerWatchesFiles(
				_i18nextService.getResourceURLs(PROFILE_NAMESPACES),
				FileWatchService.FileChangeEvent.PROFILE_TRANSLATION_CHANGED);
	}

}
