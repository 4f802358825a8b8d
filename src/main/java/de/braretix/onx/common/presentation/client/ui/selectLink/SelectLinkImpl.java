/*
 * Opens the link selection popup, or builds an embeddable widget for it after it has first
 * resolved the current entity. createLinkPopupWidget loads the given entity id if there is one,
 * else the mediator's current entity if one is set, else loads nothing. When the load succeeds, or
 * fails only because the entity is not visible, a new empty FlowPanel is passed to
 * onWidgetCreated. Any other failure goes to ErrorHandlingAsyncCallback's default handling, and
 * onWidgetCreated is not called.
 */
package de.braretix.onx.common.presentation.client.ui.selectLink;

import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.container.presentation.client.EntityMediator;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityDetailsNotVisibleException;
import de.braretix.onx.container.shared.model.EntityId;

import java.util.List;

import javax.annotation.Nonnull;

public class SelectLinkImpl implements SelectLinkInterface {

    @Override
    public void showLinkPopup(final ClientFactory clientFactory, final EntityId currentEntityId, final String oldHref,
            final List<String> anchors, final AsyncCallback<SelectedLink> callback, final Command cancelCallback) {
        // The popup receives every argument unchanged and is shown at once.
        final SelectLinkPopup popup =
                new SelectLinkPopup(clientFactory, currentEntityId, oldHref, anchors, callback, cancelCallback);
        popup.show();
    }


    @Override
    public void createLinkPopupWidget(final ClientFactory clientFactory, final EntityId currentEntityId,
            final String oldHref, final List<String> anchors, final AsyncCallback<SelectedLink> callback,
            final Command cancelCallback, final AsyncCallback<IsWidget> onWidgetCreated) {
        // One callback serves both loading paths; the loaded details are not used, and the outcome
        // only decides whether the widget is created.
        final ErrorHandlingAsyncCallback<EntityDetails> loadEntityCallback =
                new ErrorHandlingAsyncCallback<EntityDetails>() {

                    @Override
                    public void handleSuccess(final EntityDetails result) {
                        createSelectLinkWidget(onWidgetCreated);

                    }

                    @Override
                    public void handleFailure(final Throwable cause) {
                        // An entity the user may not see still gets a widget; only other errors
                        // stop it.
                        if (cause instanceof EntityDetailsNotVisibleException) {
                            createSelectLinkWidget(onWidgetCreated);
                        } else {
                            super.handleFailure(cause);
                        }
                    }


                };

        // Example: id null and the mediator has a current entity, so the cached entity is loaded;
        // id null and no current entity, so the widget is delivered at once, inside this call; id
        // given, so its details are fetched by id.
        if (currentEntityId == null) {
            if (EntityMediator.getInstance().getCurrentEntityId() != null) {
                EntityMediator.getInstance().getCurrentEntityCached(loadEntityCallback);
            } else {
                createSelectLinkWidget(onWidgetCreated);
            }
        } else {
            EntityMediator.getInstance().getDetailsById(currentEntityId, loadEntityCallback);

        }

    }

    /**
     * Hands a new, empty FlowPanel to the callback through onSuccess.
     */
    private void createSelectLinkWidget(@Nonnull final AsyncCallback<IsWidget> onWidgetCreated) {
        final FlowPanel w = new FlowPanel();
        onWidgetCreated.onSuccess(w);
    }

}
