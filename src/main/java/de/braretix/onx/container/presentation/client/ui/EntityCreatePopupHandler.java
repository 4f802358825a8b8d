package de.braretix.onx.container.presentation.client.ui;

import de.braretix.onx.container.shared.model.EntityBaseData;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Gets told by the create form of an entity what the user did.
 */
@ParametersAreNonnullByDefault
public interface EntityCreatePopupHandler {

    /**
     * The user wants the entity created with the given data.
     */
    void onCreate(EntityBaseData baseData);

    void onCancel();
}
