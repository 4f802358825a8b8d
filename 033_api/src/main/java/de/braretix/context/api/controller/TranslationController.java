/*
 * Exposes translation for the calling user: a POST that translates a list of texts into a target
 * language, and two GETs that report the user's preferred language and whether translation is on
 * for the tenant. Tenant and user ids come from the resolved authorization context, never from
 * request parameters.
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
@RequestMapping(path = "/context/api/v1/translation")
public class TranslationController {
    /**
     * Injected into the field rather than through a constructor, so the field is set only after
     * Spring has built the bean.
     */
    @Autowired
    private TranslationService _translationService;

    @PostMapping(path = "/translate")
    public List<String> translateText(@AuthorizedContext AuthorizationContext authContext,
            @RequestParam TranslationLanguage targetLanguage, @RequestBody List<Translation> textsToTranslate) {
        // Arguments go in the order tenant id, user id, texts, target language, and the service's
        // list is returned as it is.
        return _translationService.translate(authContext.getTenantId(), authContext.getUserId(), textsToTranslate,
                targetLanguage);
    }

    @GetMapping(path = "/preferredTranslationLanguage")
    public TranslationLanguage preferredTranslationLanguage(@AuthorizedContext AuthorizationContext authContext) {
        // An empty Optional becomes null, so the response carries no language when the user has
        // none set.
        return _translationService.preferredTranslationLanguage(authContext.getUserId()).orElse(null);
    }

    @GetMapping(path = "/isEnabled")
    public boolean isEnabled(@AuthorizedContext AuthorizationContext authContext) {
        return _translationService.isEnabled(authContext.getTenantId());
    }
}
