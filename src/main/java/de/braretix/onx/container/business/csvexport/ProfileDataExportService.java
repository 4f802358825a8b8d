/*
 * Declares the profile export service and the pieces that turn its column keys into CSV headers.
 * ExportColumnKeys dispatches each constant to one ExportColumnKeysVisitor method.
 * ExportColmnKeysTranslator implements that visitor to fetch each header text from
 * CsvExportConstants and wraps it in a Translation keyed by the constant name. CSVHeaderTranslator
 * then resolves a header key against overridden names first, platform translations second, and the
 * key itself last.
 */
package de.braretix.onx.container.business.csvexport;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.export.csv.server.i18n.CsvExportConstants;
import de.braretix.onx.person.business.attributes.i18n.Language;
import de.braretix.onx.person.business.attributes.i18n.Translation;
import de.braretix.onx.person.business.attributes.i18n.Translations;
import de.braretix.onx.util.shared.NullPermeableFunction;

public interface ProfileDataExportService {

  /**
   * Both Translations are fixed at construction, so one instance resolves every header of an
   * export against the same override and platform sets.
   */
  static final class CSVHeaderTranslator extends NullPermeableFunction<String, String> {

    private final Translations _overriddenHeaderNames;
    private final Translations _platformTranslations;

    public CSVHeaderTranslator(final Translations overriddenHeaderNames,
        final Translations platformTranslations) {
      _overriddenHeaderNames = overriddenHeaderNames;
      _platformTranslations = platformTranslations;
    }

    @Override
    protected String applySafe(final String input) {
      // Overrides win over platform translations; a null or empty result at either level falls
      // through, so the raw key is the last resort and the header is never blank unless the key
      // is.
      final String overriddenTranslation = _overriddenHeaderNames.translate(input);
      // For example, an override of "" for PERSON_EMAIL is skipped, and the platform text for
      // PERSON_EMAIL is used if it is non-empty.
      if ((overriddenTranslation != null) && !StringUtil.isEmpty(overriddenTranslation)) {
        return overriddenTranslation;
      }
      final String defaultTranslation = _platformTranslations.translate(input);
      if ((defaultTranslation != null) && !StringUtil.isEmpty(defaultTranslation)) {
        return defaultTranslation;
      }
      return input;
    }

  }

  /**
   * Declares one method per ExportColumnKeys constant. Each constant's apply calls exactly one of
   * them, so a visitor yields a value for every column without a switch.
   */
  static interface ExportColumnKeysVisitor<T> {

    T visitPersonFullName();

    T visitPersonIsActive();

    T visitPersonId();

    T visitPersonExternalId();

    T visitPersonEmail();

    T visitPersonTitle();

    T visitPersonFirstName();

    T visitPersonLastName();

    T visitPersonAdditionalTitle();
  }

  /**
   * Declaration order sets the column order from translateAll, since values() follows it, not the
   * visitor's method order. A new constant must also get a visitor method, or it cannot implement
   * apply.
   */
  static enum ExportColumnKeys {
    /**
     * This is the first constant, so PERSON_FULL_NAME is the first header from translateAll.
     * PERSON_TITLE, declared last, is the last header, although the visitor declares its method
     * before the first-name and last-name methods.
     */
    PERSON_FULL_NAME {
      @Override
      public <T> T apply(final ExportColumnKeysVisitor<T> visitor) {
        return visitor.visitPersonFullName();
      }
    },
    PERSON_IS_ACTIVE {
      @Override
      public <T> T apply(final ExportColumnKeysVisitor<T> visitor) {
        return visitor.visitPersonIsActive();
      }
    },
    PERSON_ID {
      @Override
      public <T> T apply(final ExportColumnKeysVisitor<T> visitor) {
        return visitor.visitPersonId();
      }
    },
    PERSON_EXTERNAL_ID {
      @Override
      public <T> T apply(final ExportColumnKeysVisitor<T> visitor) {
        return visitor.visitPersonExternalId();
      }
    },
    PERSON_EMAIL {
      @Override
      public <T> T apply(final ExportColumnKeysVisitor<T> visitor) {
        return visitor.visitPersonEmail();
      }
    },
    PERSON_ADDITIONAL_TITLE {
      @Override
      public <T> T apply(final ExportColumnKeysVisitor<T> visitor) {
        return visitor.visitPersonAdditionalTitle();
      }
    },
    PERSON_FIRST_NAME {
      @Override
      public <T> T apply(final ExportColumnKeysVisitor<T> visitor) {
        return visitor.visitPersonFirstName();
      }
    },
    PERSON_LAST_NAME {
      @Override
      public <T> T apply(final ExportColumnKeysVisitor<T> visitor) {
        return visitor.visitPersonLastName();
      }
    },
    PERSON_TITLE {

      @Override
      public <T> T apply(final ExportColumnKeysVisitor<T> visitor) {
        return visitor.visitPersonTitle();
      }
    };

    /**
     * Because this is abstract, the compiler makes every constant supply a body that picks its
     * visitor method.
     */
    public abstract <T> T apply(final ExportColumnKeysVisitor<T> visitor);
  }

  /**
   * Acts both as the key-to-Translation function and as the visitor, which lets applySafe pass
   * this instance to key.apply and get back the header text.
   */
  static class ExportColmnKeysTranslator extends NullPermeableFunction<ExportColumnKeys, Translation>
      implements ExportColumnKeysVisitor<String> {

    /**
     * Stamped on every Translation this instance creates.
     */
    private final Language _language;
    private final CsvExportConstants _csvExportConstants;

    public ExportColmnKeysTranslator(final Language language,
        final CsvExportConstants csvExportConstants) {
      _language = language;
      _csvExportConstants = csvExportConstants;
    }

    /**
     * Yields one Translation per column key in enum order. Guava's transform is lazy, so the
     * lookups rerun on every iteration rather than being cached.
     */
    public static Iterable<Translation> translateAll(final Language language,
        final CsvExportConstants csvExportConstants) {
      // values() returns a fresh array in declaration order, and one translator instance serves
      // all nine keys.
      return FluentIterable.from(ExportColumnKeys.values())
          .transform(new ExportColmnKeysTranslator(language, csvExportConstants));
    }

    @Override
    protected Translation applySafe(final ExportColumnKeys key) {
      // The enum name is the translation key, e.g. PERSON_EMAIL maps to whatever personEmail()
      // returns for this language.
      return new Translation(_language, key.name(), key.apply(this));
    }

    @Override
    public String visitPersonFullName() {
      // Each visit method forwards to one CsvExportConstants method and returns its text as is,
      // with no fallback applied here.
      return _csvExportConstants.personFullname();
    }

    @Override
    public String visitPersonIsActive() {
      return _csvExportConstants.personIsActive();
    }

    @Override
    public String visitPersonId() {
      return _csvExportConstants.personId();
    }

    @Override
    public String visitPersonExternalId() {
      return _csvExportConstants.personExternalId();
    }

    @Override
    public String visitPersonEmail() {
      return _csvExportConstants.personEmail();
    }

    @Override
    public String visitPersonTitle() {
      return _csvExportConstants.personTitle();
    }

    @Override
    public String visitPersonAdditionalTitle() {
      return _csvExportConstants.personAdditionalTitle();
    }

    @Override
    public String visitPersonFirstName() {
      return _csvExportConstants.personFirstName();
    }

    @Override
    public String visitPersonLastName() {
      return _csvExportConstants.personLastName();
    }
  }

  /**
   * Interface fields are implicitly public, static and final, so these two strings are shared
   * constants for implementers and callers.
   */
  String BASIC_PREFIX = "BASIC";

  String ATTRIBUTES_PART_SEPARATOR = ".";

  /**
   * Each element is a String-to-String map; as a set, two equal maps count once.
   */
  ImmutableSet<ImmutableMap<String, String>> getTenantMembersExportData(
      AuthorizationCheckContextWithUserId authCheckContext);

  /**
   * Returns rows of the same shape as getTenantMembersExportData, with the same set semantics.
   */
  ImmutableSet<ImmutableMap<String, String>> getPlatformMembersExportData(
      AuthorizationCheckContextWithUserId authCheckContext);

}
