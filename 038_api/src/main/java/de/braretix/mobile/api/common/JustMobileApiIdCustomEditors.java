/*
 * Teaches Spring data binding to turn request strings, such as path variables, into GlobalId,
 * ItemId and UserGroupId objects. The @InitBinder method runs for each binder Spring creates for a
 * controller in the advised package. It also runs for any controller that extends this class,
 * since the inherited method counts as that controller's own.
 */
package de.braretix.mobile.api.common;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.beans.PropertyEditorSupport;

import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.InitBinder;

/**
 * To transform the params from String in controller methods to another object ex: GlobalId, link this class if you
 * construct the object in the controller handler method.
 */
@ControllerAdvice(basePackages = "de.braretix.mobile.api.controller")
public class JustMobileApiIdCustomEditors {
    @InitBinder
    public void initBinder(final WebDataBinder dataBinder) {
        // A new anonymous editor is registered for each binder because PropertyEditorSupport keeps
        // the converted value as instance state.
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
                setValue(UserGroupId.parseOrThrow(text));
            }
        });
    }
}
