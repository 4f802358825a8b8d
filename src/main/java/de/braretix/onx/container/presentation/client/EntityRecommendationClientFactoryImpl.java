/*
 * Builds the client pieces for recommending an entity as a task. Each factory owns one
 * asynchronous recommendation service proxy, bound to its URL in the constructor. It creates a
 * fresh dialog view on each request and a styled label for each receiver shown in the dialog's
 * list.
 */
package de.braretix.onx.container.presentation.client;

import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;

import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.container.presentation.client.ui.recommendastask.RecommendEntityAsTaskView;
import de.braretix.onx.container.presentation.client.ui.recommendastask.RecommendEntityAsTaskViewImpl;
import de.braretix.onx.container.presentation.shared.EntityRecommendationRemoteService;
import de.braretix.onx.container.presentation.shared.EntityRecommendationRemoteServiceAsync;
import de.braretix.onx.container.presentation.shared.model.EntityRecommendationPersonModel;
import de.braretix.onx.container.shared.i18n.EntityConstants;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntityRecommendationClientFactoryImpl implements EntityRecommendationClientFactory {

    private final EntityRecommendationRemoteServiceAsync _controller =
        GWT.<EntityRecommendationRemoteServiceAsync> create(EntityRecommendationRemoteService.class);

    public EntityRecommendationClientFactoryImpl() {
        // The proxy comes from the field initializer, which runs before this line, so it is never
        // null here.
        UrlUtil.setRemoteServiceUrl(_controller, EntityRecommendationRemoteService.URL);
    }

    @Override
    public EntityRecommendationRemoteServiceAsync controller() {
        return _controller;
    }

    @Override
    public RecommendEntityAsTaskView getRecommendAsTaskView(final EntityConstants i18n, final BasicConstants basicI18n) {
        // Each call returns a new view, so a dialog never shares widget state with one opened
        // earlier.
        return new RecommendEntityAsTaskViewImpl(i18n, basicI18n);
    }

    @Override
    public IsWidget createRecommendPersonLabel(final EntityRecommendationPersonModel person,
            final EntityConstants i18n) {
        // The text is the full name from the person's teaser model.
        final Label label = new Label(person.getPersonTeaserModel().getFullName());
        label.addStyleName("recommend-receiver");
        // Persons who may not see the entity are marked, the recommendation would not reach them.
        if (!person.isEntityVisible()) {
            // Both style names stay on the label, so a receiver who may not see the entity carries
            // recommend-receiver and entity-not-visible together.
            label.addStyleName("entity-not-visible");
        }
        return label;
    }
}
