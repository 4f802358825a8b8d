/*
 * Contract for rendering a theme into text through FreeMarker templates, either its default
 * stylesheet or a named template filled with the theme's attribute values.
 */
package de.braretix.web.design.theme;

import de.braretix.onx.design.shared.model.Theme;

import freemarker.template.TemplateException;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ThemeRenderer {

   @Nonnull
   String renderTheme(Theme theme) throws TemplateException, IOException;

   @Nonnull
   String renderTemplateWithGlobalVariables(final Theme theme, final String templateName) throws TemplateException, IOException;
}
