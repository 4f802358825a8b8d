/*
 * Shared base for the Freemarker mail render configuration. It keeps the i18n, internal-link and
 * storage-server services and turns them into the custom directives the mail templates call, and
 * it has images embedded by content ID. Subclasses supply the template loader and the template
 * update delay, which this class leaves abstract, and pass the three services up through the
 * constructor.
 */
package de.braretix.onx.mail.business.freemarker;

import com.google.common.collect.ImmutableMap;

import de.braretix.mail.freemarker.EmbedImage;
import de.braretix.mail.freemarker.FreemarkerEmailRenderServiceConfiguration;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.storage.business.StorageServerService;

import freemarker.template.TemplateDirectiveModel;

import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * This class configures onx specific freemarker directives used in the email
 * templates.
 */
public abstract class AbstractFreemarkerEmailRenderServiceConfiguration
        implements
            FreemarkerEmailRenderServiceConfiguration {
    private final I18nService _i18nService;
    private final InternalLinkService _internalLinkService;
    private final StorageServerService _storageServerService;

    @Autowired
    @ParametersAreNonnullByDefault
    public AbstractFreemarkerEmailRenderServiceConfiguration(
            final I18nService i18nService,
            final InternalLinkService internalLinkService,
            final StorageServerService storageServerService) {
        _i18nService = i18nService;
        _internalLinkService = internalLinkService;
        _storageServerService = storageServerService;
    }

    @Override
    public Map<String, ? extends TemplateDirectiveModel> getDirectives() {
        // Builds a new immutable map of fresh directive instances on every call, keyed by the name
        // templates use, e.g. "url" maps to JucoUrlDirective. The link service goes to the URL and
        // user-HTML directives, and the storage service goes to both image directives and to user
        // HTML.
        return ImmutableMap.of("trans", new TranslationDirective(_i18nService),
                "url", new JucoUrlDirective(_internalLinkService),
                "profileimage",
                new ProfileImageDirective(_storageServerService),
                "storageimage",
                new StorageServerImageDirective(_storageServerService),
                "userhtml", new UserHtmlDirective(_internalLinkService,
                        _storageServerService));
    }

    @Override
    public EmbedImage getEmbedImage() {
        return EmbedImage.CONTENT_ID;
    }

}
