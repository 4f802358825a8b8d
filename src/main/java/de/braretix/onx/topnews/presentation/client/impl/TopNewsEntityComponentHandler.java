/*
 * Plugs the top-news component into entity pages. Its configuration widget offers no role
 * settings. Its page widget is built by a factory that each handler holds and is swapped into the
 * placeholder it is given.
 */
package de.braretix.onx.topnews.presentation.client.impl;

import com.ellebex.toro.client.mediator.I18nMediator;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.EntityComponentHandler;
import de.braretix.onx.common.presentation.client.ui.PlaceHolder;
import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.container.presentation.client.ui.ComponentConfiguratorWidget;
import de.braretix.onx.container.presentation.shared.model.entityedit.ComponentConfigurationEntityEditModel;
import de.braretix.onx.container.shared.model.ComponentPositionConfig;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.topnews.presentation.client.TopNewsClientFactory;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The top-news component of entity pages: the news of the entity's channel, open for everybody who
 * may see the entity.
 */
@ParametersAreNonnullByDefault
class TopNewsEntityComponentHandler implements EntityComponentHandler {

    /**
     * Each handler builds its own factory. The ClientFactory passed to getEntityComponentWidget is
     * not used for top news.
     */
    private final TopNewsClientFactory _topNewsClientFactory = new TopNewsClientFactoryImpl();

    @Override
    public ComponentConfiguratorWidget getEntityComponentConfigWidget(final ComponentPositionConfig component,
            final EntityId entityId, final ComponentConfigurationEntityEditModel entityEditModel) {
        // The label reuses the search module's news-posts filter text, and this configurator
        // offers no role settings.
        return ComponentConfiguratorWidget.withoutRoleConfig(I18nMediator.SEARCH.filterTypeLabelNewsPosts(),
                component, entityEditModel, true);
    }

    @Override
    public void getEntityComponentWidget(final ClientFactory clientFactory, final PlaceHolder placeHolder,
            final ComponentModel componentModel, final EntityDetails entity) {
        // The widget depends only on the entity; clientFactory and componentModel are ignored, and
        // the placeholder's content is replaced directly.
        placeHolder.replace(_topNewsClientFactory.createTopNewsWidget(entity));
    }
}
