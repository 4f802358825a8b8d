/*
 * Exposes two HTTP endpoints under /context/api/v1/translation that hand work to the translation
 * service. The caller's identity comes from the authorized context. One endpoint translates a
 * request-body list of texts into a target language bound from a query parameter. The other
 * returns the user's preferred target language.
 */
package de.braretix.context.api.controller;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.translation.business.TranslationService;
import de.braretix.onx.translation.model.Translation;
import de.braretix.onx.translation.model.TranslationLanguage;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller for translation operations in justcontext
 */
@ParametersAreNonnullByDefault
@RestController
@RequestMapping(path = "/context/api/v1/translation")
public class TranslationController {

  /**
   * The container sets this field after construction, so the no-argument constructor leaves it
   * null until injection completes.
   */
  @Autowired
  private TranslationService _translationService;

  @Autowired
  public TranslationController() {
  }

  /**
   * Translates given texts into target language
   */
  @PostMapping(path = "/translate")
  public List<String> translateText(
    @AuthorizedContext AuthorizationContext authContext,
    @RequestParam TranslationLanguage targetLanguage, @RequestBody List<Translation> textsToTranslate) {
    // Tenant and user are taken from the authorization context rather than from request input. The
    // returned list comes straight from the service.
    return _translationService.translate(authContext.getTenantId(), authContext.getUserId(), textsToTranslate, targetLanguage);
  }

  /**
   * Returns the users preferred target language for translations
   */
  @GetMapping(path = "/preferredTranslationLanguage")
  public TranslationLanguage preferredTranslationLanguage(@AuthorizedContext AuthorizationContext authContext) {
    // If the service has no preference for the user, the empty Optional becomes null and the
    // handler returns no language.
    return _translationService.preferredTranslationLanguage(authContext.getUserId()).orElse(null);
  }
}
