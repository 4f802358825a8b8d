package de.braretix.onx.common.presentation.client.ui.teasers;

import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.container.shared.model.EntityInfo;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Shows one entity teaser at a time with its slideshow image; the presenter decides which teaser
 * comes before or after.
 */
@ParametersAreNonnullByDefault
public interface EntitySlideshowTeaserView extends IsWidget {

    interface Presenter {

        void showPrevious();

        void showNext();
    }

    void showTeaser(EntityInfo teaser);

    void setNavigationEnabled(boolean hasPrevious, boolean hasNext);
}
