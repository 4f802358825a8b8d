package de.braretix.onx.common.presentation.client.ui;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.container.presentation.client.ui.ComponentConfiguratorWidget;
import de.braretix.onx.container.presentation.shared.model.entityedit.ComponentConfigurationEntityEditModel;
import de.braretix.onx.container.shared.model.ComponentPositionConfig;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Builds the widgets of one kind of component of an entity page: the component itself and its
 * configurator in the entity settings.
 */
@ParametersAreNonnullByDefault
public interface EntityComponentHandler {

	/**
	 * @return the widget to configure the component in the settings of the entity
	 */
	ComponentConfiguratorWidget getEntityComponentConfigWidget(ComponentPositionConfig component, EntityId entityId,
			ComponentConfigurationEntityEditModel entityEditModel);

	/**
	 * Builds the widget of the component, possibly asynchronously, and puts it in the place holder.
	 */
	void getEntityComponentWidget(ClientFactory clientFactory, PlaceHolder placeHolder, ComponentModel componentModel,
			EntityDetails entity);
}
