package de.braretix.onx.topnews.presentation.client;

import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.common.presentation.client.ui.EntityComponentHandler;
import de.braretix.onx.common.shared.model.StartpageId;
import de.braretix.onx.container.shared.model.EntityDetails;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Creates the top-news widgets of entity pages and of the start page.
 */
@ParametersAreNonnullByDefault
public interface TopNewsClientFactory {

    /**
     * @return the handler of the top-news component of entity pages
     */
    @Nonnull
    EntityComponentHandler componentHandler();

    /**
     * @return the top news of the given entity
     */
    @Nonnull
    IsWidget createTopNewsWidget(EntityDetails entityDetails);

    /**
     * @return the top news of the given start page
     */
    @Nonnull
    IsWidget createStartPageTopNewsWidget(StartpageId startpageId);
}
