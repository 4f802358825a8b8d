/*
 * Wraps a fullscreen teaser for child entities in a hidden FlowPanel that serves as this
 * composite's root. Its data comes from the child list widget's EntityTeaserDataProvider, and the
 * fullscreen teaser built by the factory is shown in the container.
 */
package de.braretix.onx.common.presentation.client.ui.components;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;

import de.braretix.onx.container.presentation.client.EntityClientFactory;
import de.braretix.onx.container.presentation.client.ui.EntityWidgetFactory;
import de.braretix.onx.container.shared.model.teasers.TeaserType;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntityChildrenSlideShowWidget extends Composite {

    public EntityChildrenSlideShowWidget(final EntityClientFactory clientFactory, final TeaserType teaserType) {

        final FlowPanel container = new FlowPanel();
        // Hidden before initWidget, and nothing here makes the container visible again.
        container.setVisible(false);
        initWidget(container);
        final EntityChildListWidget.EntityTeaserDataProvider dataProvider =
            new EntityChildListWidget.EntityTeaserDataProvider();

        EntityWidgetFactory.getFullscreenTeaser(clientFactory, dataProvider, teaserType).show(container);

    }

}
