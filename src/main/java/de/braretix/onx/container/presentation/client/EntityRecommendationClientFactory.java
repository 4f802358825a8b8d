package de.braretix.onx.container.presentation.client;

import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.container.presentation.client.ui.recommendastask.RecommendEntityAsTaskView;
import de.braretix.onx.container.presentation.shared.EntityRecommendationRemoteServiceAsync;
import de.braretix.onx.container.presentation.shared.model.EntityRecommendationPersonModel;
import de.braretix.onx.container.shared.i18n.EntityConstants;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Service and views to recommend an entity as a task.
 */
@ParametersAreNonnullByDefault
public interface EntityRecommendationClientFactory {

    @Nonnull
    EntityRecommendationRemoteServiceAsync controller();

    @Nonnull
    RecommendEntityAsTaskView getRecommendAsTaskView(EntityConstants i18n, BasicConstants basicI18n);

    /**
     * @return the widget showing a receiver in the list of the dialog
     */
    @Nonnull
    IsWidget createRecommendPersonLabel(EntityRecommendationPersonModel person, EntityConstants i18n);
}
