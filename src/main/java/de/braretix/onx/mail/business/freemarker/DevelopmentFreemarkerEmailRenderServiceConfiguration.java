/*
 * Development render configuration that reads mail templates straight from a directory on disk and
 * checks them for changes every second, so edits show up without a rebuild. It carries no service
 * annotation, and setPath has to be called before templates are loaded.
 */
package de.braretix.onx.mail.business.freemarker;

import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.storage.business.StorageServerService;

import freemarker.cache.FileTemplateLoader;
import freemarker.cache.TemplateLoader;

import java.io.File;
import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Use this configuration in development environment to change templates without
 * recompiling.
 * 
 */
public class DevelopmentFreemarkerEmailRenderServiceConfiguration
        extends
            AbstractFreemarkerEmailRenderServiceConfiguration {

    /**
     * Stays null until setPath is called.
     */
    private File _path;

    @Autowired
    @ParametersAreNonnullByDefault
    public DevelopmentFreemarkerEmailRenderServiceConfiguration(
            final I18nService i18nService,
            final InternalLinkService internalLinkService,
            final StorageServerService storageServerService) {
        super(i18nService, internalLinkService, storageServerService);
    }

    public void setPath(@Nonnull final String path) {
        _path = new File(path);
    }

    @Override
    public TemplateLoader getTemplateLoader() throws IOException {
        // Creates a new loader over the current _path on each call; the loader's IOException is
        // passed on to the caller.
        return new FileTemplateLoader(_path);
    }

    @Override
    public int getTemplateUpdateDelaySeconds() {
        // One second here, against 60 in JucoFreemarkerEmailRenderServiceConfiguration.
        return 1;
    }

}
