/*
 * Production render configuration, registered as the "freemarkerEmailRenderServiceConfiguration"
 * bean. Templates are looked up first through a JucoTemplateLoader for "mail", then on the
 * classpath under "templates" relative to this class, and they are rechecked for changes once a
 * minute.
 */
package de.braretix.onx.mail.business.freemarker;

import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.server.resource.JucoTemplateLoader;
import de.braretix.onx.storage.business.StorageServerService;

import freemarker.cache.ClassTemplateLoader;
import freemarker.cache.MultiTemplateLoader;
import freemarker.cache.TemplateLoader;

import java.util.concurrent.TimeUnit;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("freemarkerEmailRenderServiceConfiguration")
public class JucoFreemarkerEmailRenderServiceConfiguration
        extends
            AbstractFreemarkerEmailRenderServiceConfiguration {
    @Autowired
    @ParametersAreNonnullByDefault
    public JucoFreemarkerEmailRenderServiceConfiguration(
            final I18nService i18nService,
            final InternalLinkService internalLinkService,
            final StorageServerService storageServerService) {
        super(i18nService, internalLinkService, storageServerService);
    }

    @Override
    public TemplateLoader getTemplateLoader() {
        final TemplateLoader classTemplateLoader = new ClassTemplateLoader(
                JucoFreemarkerEmailRenderServiceConfiguration.class,
                "templates");

        final JucoTemplateLoader customLoader = new JucoTemplateLoader("mail");

        // MultiTemplateLoader asks its loaders in array order and uses the first hit, so a
        // template that customLoader finds overrides a bundled template of the same name.
        return new MultiTemplateLoader(new TemplateLoader[] {customLoader, classTemplateLoader});
    }

    @Override
    public int getTemplateUpdateDelaySeconds() {
        // 60 seconds; the cast from long loses nothing at this size.
        return (int) TimeUnit.MINUTES.toSeconds(1);
    }

}
