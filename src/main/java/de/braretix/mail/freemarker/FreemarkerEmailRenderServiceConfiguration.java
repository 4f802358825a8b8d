/*
 * Supplies the settings the render service reads once in its constructor: the template loader, the
 * update delay in seconds, extra named directives and the image-embedding setting.
 */
package de.braretix.mail.freemarker;

import freemarker.cache.TemplateLoader;
import freemarker.template.TemplateDirectiveModel;

import java.io.IOException;
import java.util.Map;

import javax.annotation.Nonnull;

public interface FreemarkerEmailRenderServiceConfiguration {

    @Nonnull
    TemplateLoader getTemplateLoader() throws IOException;

    @Nonnull
    Map<String, ? extends TemplateDirectiveModel> getDirectives();

    int getTemplateUpdateDelaySeconds();

    @Nonnull
    EmbedImage getEmbedImage();
}
