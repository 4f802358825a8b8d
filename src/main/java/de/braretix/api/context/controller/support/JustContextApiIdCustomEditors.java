/*
 * Lets Spring data binding turn request text, such as path variables or request parameters, into
 * GlobalId and TenantId values. Only controllers in the two listed packages get this. Each binder
 * created for those controllers receives one editor per id type, and each editor parses the raw
 * string and stores the result as the bound value.
 */
package de.braretix.api.context.controller.support;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.TenantId;

import java.beans.PropertyEditorSupport;

import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.InitBinder;

/**
 * These editors only bind request values for controllers in these packages (the old context API package
 * keeps TenantController, which has no twin here).
 */
@ControllerAdvice(basePackages = {"de.braretix.api.context.controller", "de.braretix.context.api.controller"})
public class JustContextApiIdCustomEditors {
    // Runs for every binder Spring creates for an advised controller, so the editors are
    // registered for each request rather than once.
    @InitBinder
    public void initBinder(final WebDataBinder dataBinder) {
        dataBinder.registerCustomEditor(
                GlobalId.class,
                new PropertyEditorSupport() {
                    @Override
                    public void setAsText(final String text) throws IllegalArgumentException {
                        setValue(GlobalId.parse(text));
                    }
                }
        );
        dataBinder.registerCustomEditor(
                TenantId.class,
                new PropertyEditorSupport() {
                    @Override
                    public void setAsText(final String text) {
                        // Unlike the GlobalId editor, this one unwraps the parse result with get()
                        // before storing it, so what get() does on an unparsable value decides how
                        // binding fails.
                        setValue(TenantId.parse(text).get());
                    }
                }
        );
    }

}
