package de.braretix.onx.container.presentation.client.ui;

import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.container.shared.model.EntityBaseData;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The form for the base data of an entity: name, description and the dynamic attributes of its
 * type.
 */
@ParametersAreNonnullByDefault
public interface EntityEditBaseDataView extends IsWidget {

    /**
     * Fills the form from the given data.
     */
    void setBaseData(EntityBaseData baseData);

    /**
     * @return the data of the form: the data last set, with the values entered
     */
    @Nonnull
    EntityBaseData getBaseData();
}
