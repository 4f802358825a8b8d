/*
 * Registers Spring property editors so that controllers in the context API controller package can
 * bind request text to GlobalId, ThemeId and TenantId parameters. Each anonymous
 * PropertyEditorSupport parses the text in setAsText and stores the result with setValue, which
 * the binder then reads.
 */
package de.braretix.context.api.controller.support;

import de.braretix.onx.common.server.model.IdType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.design.shared.model.ThemeId;

import java.beans.PropertyEditorSupport;

import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.InitBinder;

@ControllerAdvice(basePackages = "de.braretix.context.api.controller")
public class JustContextApiIdCustomEditors {

  @InitBinder
  public void initBinder(final WebDataBinder dataBinder) {

    // All parsing is delegated to GlobalId.parse, with no check of the id type prefix, unlike the
    // theme editor.
    dataBinder.registerCustomEditor(GlobalId.class, new PropertyEditorSupport() {

      @Override
      public void setAsText(final String text) throws IllegalArgumentException {
        setValue(GlobalId.parse(text));
      }
    });

    dataBinder.registerCustomEditor(ThemeId.class, new PropertyEditorSupport() {

      @Override
      public void setAsText(final String text) {
        // The text must start with the theme id type name followed by its delimiter; any other
        // text, including another id type, is rejected before a number is parsed.
        if (!text.startsWith(IdType.THEME_ID.getName() + IdType.THEME_ID.getDelimiter())) {
          throw new IllegalArgumentException("Expected a theme ID, but instead got " + text);
        }

        // Leaves the value unset when no numeric id can be parsed
        final Long id = GlobalId.parseId(text);
        if (id != null) {
          setValue(new ThemeId(id));
        }
      }
    });

    dataBinder.registerCustomEditor(TenantId.class, new PropertyEditorSupport() {

      @Override
      public void setAsText(final String text) {
        // Only the value unwrapped by get() from the result of TenantId.parse is bound.
        setValue(TenantId.parse(text).get());
      }
    });
  }
}
