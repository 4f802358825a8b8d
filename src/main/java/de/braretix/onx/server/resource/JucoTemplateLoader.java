/*
 * A FreeMarker template loader that turns a template name into a URL. It joins the name onto an
 * optional path prefix, looks the result up on the classpath first, and then falls back to a plain
 * file at that path. A null result tells FreeMarker that no template exists under that name.
 */
package de.braretix.onx.server.resource;

import de.braretix.onx.common.shared.util.StringUtil;

import freemarker.cache.URLTemplateLoader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JucoTemplateLoader extends URLTemplateLoader {

    private static final String SLASH = "/";
    private static final Logger LOG = LoggerFactory.getLogger(JucoTemplateLoader.class);
    private final String _prefix;

    /**
     * An empty prefix means template names are used exactly as given.
     */
    public JucoTemplateLoader() {
        this("");
    }

    public JucoTemplateLoader(@Nonnull final String prefix) {
        _prefix = prefix;
    }

    @SuppressWarnings({"resource", "InputStreamSlowMultibyteRead", "ReuseOfLocalVariable"})
    @Override
    protected URL getURL(final String name) {
        final var templatePath = createTemplatePath(name);

        // look up the classpath first, then fall back to the file system
        final var configFileUrl = JucoTemplateLoader.class.getClassLoader().getResource(templatePath);
        if (configFileUrl != null) {
            return configFileUrl;
        }
        // A relative path here is resolved against the process working directory.
        final var file = new File(templatePath);

        // Directories and missing paths both return null, meaning the template was not found.
        if (!file.isFile()) {
            return null;
        }
        try {
            return file.toURI().toURL();
        } catch (final MalformedURLException e) {
            LOG.error(String.format("Failed to load template %s ", templatePath), e);
        }
        return null;
    }

    @Nonnull
    private String createTemplatePath(@Nonnull final String name) {
        if (StringUtil.isEmpty(_prefix)) {
            return name;
        } else {
            // With prefix "mail", both "a.ftl" and "/a.ftl" become "mail/a.ftl", so exactly one
            // slash joins the two parts.
            return name.startsWith(SLASH) ? _prefix + name : _prefix + SLASH + name;
        }
    }
}
