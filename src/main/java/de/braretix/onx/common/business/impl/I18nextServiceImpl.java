/*
 * Builds i18next translation maps for each language and namespace. It combines wording generated
 * from services (roles, footer pages, legal terms, profile attribute defaults, search filters)
 * with JSON files from three sources, merged in rising precedence: classpath fallback, classpath
 * locales, then the configured directory. getTranslation reduces each language to its main locale
 * and fills a table whose rows are namespaces and whose columns are keys.
 * getTranslationAsJavaScript wraps that result in a script statement.
 * updateJsonTranslationForNamespace writes into the directory that later reads give the highest
 * precedence.
 */
package de.braretix.onx.common.business.impl;

import com.ellebex.toro.common.shared.i18n.FooterpagesConstants;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Table;

import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.I18nextService;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.server.util.Filenames;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.attributes.i18n.Language;
import de.braretix.onx.person.business.attributes.i18n.MultiLangBook;
import de.braretix.onx.profile.business.ProfileReadWriteDataService;
import de.braretix.onx.profile.business.ProfileService;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileAttributeSearchType;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;
import de.braretix.onx.profile.model.ProfileSectionConfiguration;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import tools.jackson.core.JacksonException;
import tools.jackson.databind.json.JsonMapper;

@Service
public class I18nextServiceImpl implements I18nextService {

  private static final Logger LOG = LoggerFactory.getLogger(I18nextServiceImpl.class);

  /**
   * Namespace names on which addConnectWording adds generated wording.
   */
  private static final String CONNECT_PERSON_ROLES = "connect-person-roles";
  private static final String SEARCH_FILTERS = "search-filters";
  private static final String PROFILE_ATTRIBUTES_DEFAULT = "profile-attributes-default";

  @Autowired private JsonMapper _jsonMapper;

  @Autowired private I18nService _i18nService;

  @Autowired private PersonService _personService;

  @Autowired private ProfileService _profileService;

  @Autowired private ProfileReadWriteDataService _profileReadWriteDataService;

  /**
   * May start with a tilde, which getJsonLocalesDirectory replaces by the user's home directory.
   */
  @Value("${i18n.json.path}")
  private String _localesPath;

  /**
   * Maps every role term to its text in the given language. requireNonNull throws if a term has no
   * text for that language. ImmutableMap's build throws if the same term were put twice.
   */
  private Map<String, Object> rolesTranslation(final Language language) {
    final ImmutableMap.Builder<String, Object> translatedTerms = ImmutableMap.builder();
    final MultiLangBook rolesTranslation = _personService.getRolesTranslation();
    for (final String term : rolesTranslation.getAllTerms()) {
      translatedTerms.put(term, Objects.requireNonNull(rolesTranslation.getI18n(term).getFor(language)));
    }
    return translatedTerms.build();
  }

  /**
   * The map keys are the English names the client uses, while the values come from the constants
   * proxy created for the language's string form.
   */
  private Map<String, Object> footerpagesTranslation(final Language language) {
    final ImmutableMap.Builder<String, Object> result = ImmutableMap.builder();
    final FooterpagesConstants constants =
        _i18nService.createProxy(FooterpagesConstants.class, language.toString());
    result.put("terms", constants.agb());
    result.put("privacy", constants.datenschutz());
    result.put("imprint", constants.impressum());
    result.put("help", constants.hilfe());
    result.put("press", constants.presse());
    result.put("about", constants.uebertoro());
    result.put("articlesOfAssociation", constants.articlesOfAssociation());
    return result.build();
  }

  private Map<String, Object> termsTranslation(final Language language) {
    final ImmutableMap.Builder<String, Object> result = ImmutableMap.builder();
    final BasicConstants constants = _i18nService.createProxy(BasicConstants.class, language.toString());
    result.put("termsHeader", constants.legalAgreementHeader());
    result.put("termsText", constants.legalAgreementText());
    return result.build();
  }

  @Override
  public String getTranslationAsJavaScript(
      final List<String> languages,
      final List<String> namespaces,
      final boolean mergeNamespace,
      final String varName,
      final boolean addDefaultWording) {
    // The JSON is inserted after a var declaration: varName "i18n" gives "var i18n = {...};".
    // varName is used verbatim.
    final Map<String, Object> translation =
        getTranslation(languages, namespaces, mergeNamespace, addDefaultWording);
    return "var " + varName + " = " + _jsonMapper.writeValueAsString(translation) + ";";
  }

  @Override
  public Map<String, Object> getTranslation(
      final List<String> languages,
      final List<String> namespaces,
      final boolean mergeNamespace,
      final boolean addDefaultWording) {
    // Returns an empty mutable map when either list is empty, so callers get {} rather than an
    // error.
    final Map<String, Object> result = new HashMap<>();
    if (namespaces.isEmpty() || languages.isEmpty()) {
      return result;
    }
    // The first namespace is the main one: it receives the default wording and, when merging,
    // every namespace's entries.
    final String mainNamespace = namespaces.getFirst();

    for (final String language : languages) {
      // "de-AT" and "de" both become "de", so a later variant replaces an earlier one in the
      // result. Locales that FROM_STRING does not recognise are skipped.
      final String mainLocale = getMainLocale(language);
      final Language lng = Language.FROM_STRING.apply(mainLocale);
      if (lng != null) {
        final HashBasedTable<String, String, Object> translationNamespaces = HashBasedTable.create();
        // Namespaces are handled last to first, so with merging the main namespace's JSON is
        // merged last and wins over the others for equal keys.
        for (final String namespace : ImmutableList.copyOf(namespaces).reverse()) {
          addNamespace(translationNamespaces, lng, namespace, mainNamespace, mergeNamespace,
              addDefaultWording);
        }

        // rowMap views the table as namespace to key to value, which is the nesting i18next
        // expects under each locale.
        result.put(mainLocale, translationNamespaces.rowMap());
      }
    }
    return result;
  }

  @Override
  public ImmutableSet<Language> getAvailableLanguages() {
    final ImmutableSet.Builder<Language> builder = ImmutableSet.builder();
    // Variants of one language collapse into a single entry of the set.
    for (final String language : _i18nService.getAvailableLanguages()) {
      builder.add(Language.FROM_STRING.apply(getMainLocale(language)));
    }
    return builder.build();
  }

  private void addNamespace(
      final HashBasedTable<String, String, Object> destination,
      final Language language,
      final String namespace,
      final String mainNamespace,
      final boolean mergeNamespace,
      final boolean addDefaultWording) {
    // With merging, every namespace writes into the main namespace's row instead of its own.
    final String usedNamespace = mergeNamespace ? mainNamespace : namespace;
    // Default wording is added once per language, when the main namespace itself comes up.
    // dynamicAttributes is always an empty map.
    if (addDefaultWording && namespace.equals(mainNamespace)) {
      final ImmutableMap.Builder<String, Object> dynamicTranslationBuilder = ImmutableMap.builder();

      destination.put(usedNamespace, "dynamicAttributes", dynamicTranslationBuilder.build());
      destination.put(usedNamespace, "roles", rolesTranslation(language));
      destination.put(usedNamespace, "footerPages", footerpagesTranslation(language));
      destination.put(usedNamespace, "terms", termsTranslation(language));
    }
    // The switch uses the source namespace, but the entries land in the row actually used.
    addConnectWording(destination, language, namespace, usedNamespace);
    // row returns a live view, so the JSON merges write straight into the table. Because they run
    // after the generated wording, file values override or deep-merge into the generated ones for
    // equal keys.
    addJsonResources(namespace, language, destination.row(usedNamespace));
  }

  private void addJsonResources(
      final String namespace, final Language language, final Map<String, Object> destination) {
    final String jsonFileName = getJsonFileName(namespace, language);

    // Order sets precedence: fallback first, then classpath locales, then the directory file, each
    // overriding the one before.
    mergeIntoDestination(readJsonFromClasspath("locales/fallback", jsonFileName), destination);
    mergeIntoDestination(readJsonFromClasspath("locales", jsonFileName), destination);
    mergeIntoDestination(readJsonFromFile(jsonFileName), destination);
  }

  @Override
  public void updateJsonTranslationForNamespace(
      final Table<Language, String, Object> nestedTranslations, final String namespace) throws IOException {
    // Each language row replaces the namespace file of that language in the configured directory,
    // which the file source of addJsonResources reads with the highest precedence.
    final File directory = getJsonLocalesDirectory();
    // Creates missing parent directories and does nothing if the directory already exists.
    Files.createDirectories(directory.toPath());
    // Each language row replaces its whole file. Languages without a row keep their existing file.
    for (final Map.Entry<Language, Map<String, Object>> row : nestedTranslations.rowMap().entrySet()) {
      final File jsonFile = getJsonFile(getJsonFileName(namespace, row.getKey()));
      try {
        // Jackson's unchecked JacksonException is rethrown as the declared IOException, carrying
        // the file path.
        _jsonMapper.writeValue(jsonFile, row.getValue());
      } catch (final JacksonException e) {
        throw new IOException("Unable to write i18n file " + jsonFile.getAbsolutePath(), e);
      }
    }
  }

  @Override
  public ImmutableList<URL> getResourceURLs(final List<String> namespaces) {
    // Up to three URLs per namespace and language. Classpath URLs are null when the resource is
    // absent. The file URL is built even when no file exists, because converting a File to a URI
    // does not check the disk.
    final List<URL> optionalResultList = new ArrayList<>();
    for (final String namespace : namespaces) {
      for (final Language language : getAvailableLanguages()) {
        final String jsonFileName = getJsonFileName(namespace, language);

        optionalResultList.add(getJsonClasspathResourceURL("locales/fallback", jsonFileName));
        optionalResultList.add(getJsonClasspathResourceURL("locales", jsonFileName));
        optionalResultList.add(getJsonFileResourceURL(jsonFileName));
      }
    }
    return optionalResultList.stream().filter(Objects::nonNull).collect(ImmutableList.toImmutableList());
  }

  private File getJsonLocalesDirectory() {
    return new File(Filenames.replaceTildeByUserHome(_localesPath));
  }

  private String getJsonFileName(final String namespace, final Language language) {
    // Namespace "search-filters" with a Language whose string form is "de" gives
    // "search-filters_de.json".
    return namespace + '_' + language + ".json";
  }

  private File getJsonFile(final String jsonFileName) {
    return new File(getJsonLocalesDirectory(), jsonFileName);
  }

  private @Nullable URL getJsonFileResourceURL(final String jsonFileName) {
    try {
      return getJsonFile(jsonFileName).toURI().toURL();
    } catch (final MalformedURLException e) {
      LOG.error("file url of {} is invalid", jsonFileName, e);
      return null;
    }
  }

  private @Nullable URL getJsonClasspathResourceURL(final String path, final String jsonFileName) {
    final String resourceName = path + '/' + jsonFileName;
    // Resolved through the class loader, relative to the classpath root. Returns null when no such
    // resource exists.
    return getClass().getClassLoader().getResource(resourceName);
  }

  /**
   * Any problem yields an empty mutable map, so merging simply adds nothing. A missing file is
   * expected and logged only at debug level, while unparsable content is logged as an error.
   */
  private Map<String, Object> readJsonFromFile(final String jsonFileName) {
    final File jsonFile = getJsonFile(jsonFileName);
    if (!jsonFile.exists()) {
      LOG.debug("i18n file:{} not found!", jsonFile.getAbsolutePath());
    } else if (!jsonFile.isFile()) {
      LOG.debug("i18n file:{} is no file!", jsonFile.getAbsolutePath());
    } else if (jsonFile.canRead()) {
      try {
        return _jsonMapper.readValue(jsonFile, Map.class);
      } catch (final JacksonException e) {
        LOG.error("i18n file:{} has unreadable content!", jsonFile.getAbsolutePath(), e);
      }
    } else {
      LOG.debug("i18n file:{} is not readable!", jsonFile.getAbsolutePath());
    }
    return Maps.newHashMap();
  }

  private Map<String, Object> readJsonFromClasspath(final String path, final String jsonFileName) {
    final URL jsonResource = getJsonClasspathResourceURL(path, jsonFileName);
    if (jsonResource != null) {
      // try-with-resources closes the stream on success and on every failure.
      try (InputStream in = jsonResource.openStream()) {
        return _jsonMapper.readValue(in, Map.class);
      } catch (final JacksonException e) {
        LOG.error("i18n classpath resource:{}/{} has unreadable content!", path, jsonFileName, e);
      } catch (final IOException e) {
        LOG.warn("i18n classpath resource:{}/{} can't be loaded!", path, jsonFileName, e);
      }
    }
    return Maps.newHashMap();
  }

  /**
   * Namespaces other than the three constants fall through and add nothing.
   */
  @SuppressFBWarnings(
      value = "SF_SWITCH_NO_DEFAULT",
      justification = "default case breaks a lot of tests")
  private void addConnectWording(
      final HashBasedTable<String, String, Object> destination,
      final Language language,
      final String srcNamespace,
      final String destNamespace) {
    switch (srcNamespace) {
      // Holds the same map that the default wording stores as "roles", here under a different key.
      case CONNECT_PERSON_ROLES -> destination.put(destNamespace, "personRoles", rolesTranslation(language));
      // The default translations are copied straight into the namespace row as top-level keys, not
      // nested under one key.
      case PROFILE_ATTRIBUTES_DEFAULT ->
              destination.row(destNamespace).putAll(_profileService.getProfileAttributesDefaultTranslations());
      case SEARCH_FILTERS ->
              destination.put(destNamespace, "searchFilters", dynamicSearchFiltersTranslations());
    }
  }

  /**
   * For each FACET attribute, adds a filter-name key and one key per option value, each pointing
   * to an i18next nested reference. Example: attribute "skills" with value "Java" gives
   * profileAttributeFilterName_skills → $t(profileAttribute.skills) and
   * profileAttributeOptionName_java → $t(profileAttribute.Java). Option keys are lowercased, so
   * values that differ only in case share one key, and the last one wins.
   */
  private Map<String, Object> dynamicSearchFiltersTranslations() {
    final Map<String, String> result = new HashMap<>();
    final String profileAttributeFilterNameKey = "profileAttributeFilterName";
    final String profileAttributeOptionNameKey = "profileAttributeOptionName";

    final ProfileAttributesConfiguration config =
        _profileReadWriteDataService.getAttributesConfiguration();
    for (final ProfileSectionConfiguration section : config.getSections()) {
      for (final ProfileAttributeConfiguration attribute : section.getAttributes()) {
        if (attribute.getSearchable() == ProfileAttributeSearchType.FACET) {
          result.put(
              profileAttributeFilterNameKey + "_" + attribute.getName(),
              "$t(profileAttribute." + attribute.getName() + ")");
          final ImmutableList<String> values = attribute.getValues();
          if (values != null && !CollectionUtil.isEmpty(values)) {
            for (final String value : values) {
              result.put(
                  profileAttributeOptionNameKey + "_" + value.toLowerCase(),
                  "$t(profileAttribute." + value + ")");
            }
          }
        }
      }
    }
    // Nested under "filter", so clients look the keys up as searchFilters.filter.<key>.
    return ImmutableMap.of("filter", result);
  }

  /**
   * A null merge result is never stored, so a JSON null neither removes nor blanks an existing
   * entry.
   */
  private static void mergeIntoDestination(
      final Map<String, Object> translation, final Map<String, Object> destination) {
    for (final Map.Entry<String, Object> entry : translation.entrySet()) {
      final Object oldValues = destination.get(entry.getKey());
      final Object merged = mergeValues(oldValues, entry.getValue());
      if (merged != null) {
        destination.put(entry.getKey(), merged);
      }
    }
  }

  /**
   * Deep merge. When both values are maps, new entries are merged recursively into a mutable copy
   * of the old map and the copy is returned. Otherwise the new value replaces the old one. Example: old
   * {a:{x:1,y:2}} with new {a:{y:3}} gives {a:{x:1,y:3}}.
   */
  private static @Nullable Object mergeValues(
      final @Nullable Object oldValues, final @Nullable Object newValues) {
    // A new value for an absent key is stored as-is, without a copy. A later merge into it copies
    // it first.
    if (oldValues == null) {
      return newValues;
    } else if (newValues instanceof Map<?, ?> && oldValues instanceof Map<?, ?>) {
      final Map<String, Object> newValuesMap = (Map<String, Object>) newValues;
      // The copy keeps the merge from writing into the old map. The old map may be an immutable
      // generated map, or a map shared with another source.
      final Map<String, Object> oldValuesMap = new HashMap<>((Map<String, Object>) oldValues);
      for (final Map.Entry<String, Object> entry : newValuesMap.entrySet()) {
        final Object oldSubValues = oldValuesMap.get(entry.getKey());
        final Object merged = mergeValues(oldSubValues, entry.getValue());
        if (merged != null) {
          oldValuesMap.put(entry.getKey(), merged);
        }
      }
      return oldValuesMap;
    } else {
      return newValues;
    }
  }

  /**
   * Keeps the part before the first hyphen: "en-US" gives "en", and "en" stays "en". Underscores
   * are not split, so "en_US" is returned whole.
   */
  private static String getMainLocale(final String language) {
    return language.split("-")[0];
  }
}
