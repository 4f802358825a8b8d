/*
 * Registers property editors so that, for controllers in the mobile controller package, path and
 * request-parameter strings become GlobalId, ItemId and UserGroupId values through each type's own
 * parse method.
 */
package de.braretix.api.mobile.common;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.beans.PropertyEditorSupport;

import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.InitBinder;

@ControllerAdvice(basePackages = "de.braretix.api.mobile.controller")
public class JustMobileApiIdCustomEditors {
    /**
     * Spring runs this for each WebDataBinder it creates for those controllers, so the editors are
     * registered per binder, not once globally.
     */
    @InitBinder
    public void initBinder(final WebDataBinder dataBinder) {
        // Adding these PropertyEditors will cause that IDs passed in the path or
        // request parameters are correctly decoded.
        dataBinder.registerCustomEditor(GlobalId.class, new PropertyEditorSupport() {
            @Override
            public void setAsText(final String text) throws IllegalArgumentException {
                setValue(GlobalId.parse(text));
            }
        });

        dataBinder.registerCustomEditor(ItemId.class, new PropertyEditorSupport() {
            @Override
            public void setAsText(final String text) {
                setValue(ItemId.parse(text));
            }
        });
        
        dataBinder.registerCustomEditor(UserGroupId.class, new PropertyEditorSupport() {
            @Override
            public void setAsText(final String text) {
                // Uses parseOrThrow, so unparsable text raises an exception from setAsText, which
                // Spring reports as a conversion failure for that argument.
                setValue(UserGroupId.parseOrThrow(text));
            }
        });
    }
}
