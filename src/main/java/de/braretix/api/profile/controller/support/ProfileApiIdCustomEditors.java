/*
 * Lets Spring data binding in the profile controllers turn request text, such as path variables or
 * query parameters, into GlobalId values through GlobalId.parse.
 */
package de.braretix.api.profile.controller.support;

import de.braretix.onx.container.shared.model.GlobalId;

import java.beans.PropertyEditorSupport;

import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.InitBinder;

/**
 * Editors required for the profile API.
 */
@ControllerAdvice(basePackages = "de.braretix.api.profile.controller")
public class ProfileApiIdCustomEditors
{

    @InitBinder
    public void initBinder(final WebDataBinder dataBinder)
    {
        // Each binder gets a new editor instance because PropertyEditorSupport holds the converted
        // value as state. An exception from parse makes binding of that parameter fail.
        dataBinder.registerCustomEditor(GlobalId.class, new PropertyEditorSupport()
        {

            @Override
            public void setAsText(final String text)
                throws IllegalArgumentException
            {
                setValue(GlobalId.parse(text));
            }
        });
    }

}
