package de.braretix.api.profilemigration.controller.support;

import de.braretix.onx.container.shared.model.ItemId;

import java.beans.PropertyEditorSupport;

import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.InitBinder;

/**
 * Binds the item ids (tenant and profile ids, "TYPE,ID") that the profile-migration and SCIM
 * controllers take as request parameters and path variables, as IdCustomEditors does for the
 * connect API.
 */
@ControllerAdvice(basePackages = {"de.braretix.api.profilemigration", "de.braretix.profile.migration.api"})
public class ProfileMigrationApiIdCustomEditors {

    @InitBinder
    public void initBinder(final WebDataBinder dataBinder) {
        dataBinder.registerCustomEditor(ItemId.class, new PropertyEditorSupport() {
            @Override
            public void setAsText(final String text) {
                setValue(ItemId.parse(text));
            }
        });
    }
}
