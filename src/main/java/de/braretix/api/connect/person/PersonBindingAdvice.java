/*
 * Controller advice that lets request values bind to ProfileRole by converting between text and
 * role objects.
 */
package de.braretix.api.connect.person;

import de.braretix.onx.authorization.business.ProfileRole;

import java.beans.PropertyEditorSupport;

import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.InitBinder;

@ControllerAdvice
public class PersonBindingAdvice {

    @InitBinder
    public void initBinder(final WebDataBinder dataBinder) {
        // Registers a fresh anonymous editor on every binder: incoming text goes through
        // ProfileRole.parse, and outgoing values are rendered with getName.
        dataBinder.registerCustomEditor(ProfileRole.class, new PropertyEditorSupport() {

            @Override
            public String getAsText() {
                return ((ProfileRole)this.getValue()).getName();
            }

            @Override
            public void setAsText(final String text) {
                this.setValue(ProfileRole.parse(text));
            }
        });
    }

}
