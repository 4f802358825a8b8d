/*
 * Provides DeepL translation per tenant. The tenant's stored key decides whether translation is
 * enabled and is passed to the connector. HTML texts are sanitized before sending. After each
 * successful translation the target language is saved in the person's settings, where
 * preferredTranslationLanguage reads it back.
 */
package de.braretix.onx.translation.business.impl;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonSettingService;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.translation.business.DeepLConnector;
import de.braretix.onx.translation.business.HTMLSanitizer;
import de.braretix.onx.translation.business.TranslationService;
import de.braretix.onx.translation.model.Translation;
import de.braretix.onx.translation.model.TranslationLanguage;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DeepLService implements TranslationService {

  @Autowired
  private TenantService _tenantService;

  @Autowired
  private PersonSettingService _personSettingService;

  @Autowired
  private DeepLConnector _deepLConnector;

  @Autowired
  private HTMLSanitizer _htmlSanitizer;

  @Override
  public boolean isTranslationEnabled(final TenantId tenantId) {
    // An unknown tenant throws NoSuchElementException instead of returning false.
    final var deeplKey = _tenantService.getTenantById(tenantId)
      .orElseThrow(() -> new NoSuchElementException("TenantId " + tenantId + " not found"))
      .getDeeplKey();

    // A null, empty or whitespace-only key counts as no key, so translation stays disabled.
    return deeplKey != null && !deeplKey.isBlank();
  }

  @Override
  public boolean isEnabled(final TenantId tenantId) {
    // Delegates, so both methods behave alike, including the exception for unknown tenants.
    return isTranslationEnabled(tenantId);
  }

  @Override
  public List<String> translate(final TenantId tenantId, final PersonId personId, final List<Translation> texts,
      final TranslationLanguage targetLanguage) {
    // An unknown tenant throws NoSuchElementException here, before the key is checked.
    final String deeplKey = getDeeplKey(tenantId);
    // Without a key of the tenant DeepL can't be called.
    if (deeplKey == null || deeplKey.isBlank()) {
      throw new DeepLException(DeepLException.ErrorCode.AUTHORIZATION_FAILED);
    }
    // HTML comes from the client: only the allowed markup goes to DeepL and back.
    final List<Translation> sanitizedTexts = texts.stream()
      .map(it -> it.isHTML() ? new Translation(_htmlSanitizer.sanitize(it.getText()), true) : it)
      .toList();
    // Texts keep their order and HTML flag, and plain texts pass unchanged. If the connector
    // throws, no preferred language is stored.
    final List<String> translations = _deepLConnector.translate(sanitizedTexts, targetLanguage, deeplKey);
    // Written after every successful call, even when the language is already the stored
    // preference.
    _personSettingService.setTranslationLanguage(personId, targetLanguage);
    return translations;
  }

  @Override
  public Optional<TranslationLanguage> preferredTranslationLanguage(final PersonId personId) {
    // Reads the person setting that translate writes.
    return _personSettingService.getTranslationLanguage(personId);
  }

  /**
   * Shared by translate. The key may still be null or blank, so the caller checks it.
   */
  private String getDeeplKey(final TenantId tenantId) {
    return _tenantService.getTenantById(tenantId)
      .orElseThrow(() -> new NoSuchElementException("TenantId " + tenantId + " not found"))
      .getDeeplKey();
  }
}
