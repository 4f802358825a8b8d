/*
 * Chooses the widget that lists an entity's children, based on the teaser type and on the duration
 * option configured for the child type. A slideshow teaser takes precedence and receives only the
 * entity factory and the teaser type. Otherwise, child types whose duration option is anything but
 * OFF get the appointment-style list with a month view, and all other child types get the plain
 * paged list. The remaining parameters pass through unchanged, although the two list widgets take
 * them in different orders.
 */
package de.braretix.onx.common.presentation.client.ui.components;

import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.container.shared.model.ChildEntityTeaserSortType;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.teasers.StaticTeaser;
import de.braretix.onx.container.shared.model.teasers.TeaserType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class EntityChildListFactory {

    @Nonnull
    public static Widget createEntityChildListWidget(@Nonnull final ClientFactory clientFactory,
                                                     @Nonnull final EntityId parentId, final boolean showAddLink, @Nonnull final EntityType childType,
                                                     final boolean simplePager, @Nonnull final TeaserType teaserType, final int numberOfTeasers,
                                                     @Nonnull final ChildEntityTeaserSortType childEntityTeaserSortOrder,
                                                     @Nullable final String customizedTitle) {
        // This check comes first, so a slideshow ignores parentId, showAddLink, paging, sort order
        // and title.
        if (StaticTeaser.SLIDESHOW_TEASER.equals(teaserType)) {
            return new EntityChildrenSlideShowWidget(clientFactory.entityFactory(), teaserType);
        }
        // The configuration is looked up by child type, not by parent, so every parent with
        // children of the same type gets the same kind of widget.
        if (HostPropertiesMediator.getClientEntityConfig(childType).getDurationTimeOption()
                != EntityDurationTimeOption.OFF) {
            return new EntityWithDurationListWidget(clientFactory, parentId, showAddLink, childType, simplePager,
                    teaserType, numberOfTeasers, childEntityTeaserSortOrder, customizedTitle);
        } else {
            return new EntityChildListWidget(parentId, showAddLink, childType, simplePager, teaserType, numberOfTeasers,
                    childEntityTeaserSortOrder, customizedTitle, clientFactory);
        }
    }
}
