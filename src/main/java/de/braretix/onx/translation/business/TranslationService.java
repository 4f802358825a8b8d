package de.braretix.onx.translation.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.translation.model.Translation;
import de.braretix.onx.translation.model.TranslationLanguage;

import java.util.List;
import java.util.Optional;

public interface TranslationService {

  /**
   * Reports whether translation may be used for the given tenant.
   */
  boolean isTranslationEnabled(final TenantId tenantId);

  /**
   * Same as {@link #isTranslationEnabled(TenantId)}.
   */
  boolean isEnabled(TenantId tenantId);

  /**
   * Translates the texts into the target language, in the order given, with the translation key of the tenant. The
   * target language is remembered as the preferred translation language of the person.
   */
  List<String> translate(TenantId tenantId, PersonId personId, List<Translation> texts,
      TranslationLanguage targetLanguage);

  /**
   * The language the person translated into last, if any.
   */
  Optional<TranslationLanguage> preferredTranslationLanguage(PersonId personId);
}
