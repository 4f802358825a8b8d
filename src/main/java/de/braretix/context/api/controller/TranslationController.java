/*
 * Exposes three translation endpoints under /context/api/v1/translation. Each endpoint takes the
 * caller's AuthorizationContext and delegates to TranslationService with the tenant or user ID
 * drawn from it. The controller sits under de.braretix.context, so any exception it lets through
 * is mapped by JustContextExceptionHandlingControllerAdvice, and a DeepLException becomes a 500
 * whose body is the quoted error code.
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

@ParametersAreNonnullByDefault
@RestController
@RequestMapping(
        path = "/context/api/v1/translation")
public class TranslationController {

    @Autowired
    private TranslationService _translationService;

    @PostMapping(
            path="/translate"
    )
    public List<String> translateText(@AuthorizedContext AuthorizationContext authContext, @RequestParam("targetLanguage") TranslationLanguage targetLanguage, @RequestBody List<Translation> textsToTranslate) {
        return _translationService.translate(authContext.getTenantId(), authContext.getUserId(), textsToTranslate, targetLanguage);
    }

    @GetMapping(
            path="/preferredTranslationLanguage"
    )
    public TranslationLanguage preferredTranslationLanguage(@AuthorizedContext AuthorizationContext authContext) {
        // An absent preferred language is returned as null, not as an error.
        return _translationService.preferredTranslationLanguage(authContext.getUserId()).orElse(null);
    }

    @GetMapping(
            path="/isEnabled"
    )
    public boolean isEnabled(@AuthorizedContext AuthorizationContext authContext) {
        // Reads the tenant through getTenantId, whereas getContext reads it as an Optional and
        // treats a missing tenant as translation disabled.
        return _translationService.isEnabled(authContext.getTenantId());
    }
}
