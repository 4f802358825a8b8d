package de.braretix.onx.container.presentation.client.ui;

import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.container.shared.model.EntityBaseData;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The form for the base data of a new entity, with the buttons to create it or to cancel. Both
 * are reported to its {@link EntityCreatePopupHandler}.
 */
public interface EntityCreateBaseDataView extends IsWidget {

    /**
     * @return the data entered for the new entity
     */
    @Nonnull
    EntityBaseData getBaseData();

    /**
     * Shows an error, e.g. when creating failed; null removes it.
     */
    void setError(@Nullable String message);
}
