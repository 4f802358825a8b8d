/*
 * Contract for showing the link selection popup directly, and for building it as a widget that is
 * delivered asynchronously. Parameters are non-null unless marked @Nullable. The widget variant
 * allows more of them to be null than the popup variant, and it returns its result through
 * onWidgetCreated, not as a return value.
 */
package de.braretix.onx.common.presentation.client.ui.selectLink;

import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.container.shared.model.EntityId;

import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface SelectLinkInterface {

    /**
     * Here oldHref and callback must not be null, while the entity id, anchors and cancel command
     * may be.
     */
    void showLinkPopup(ClientFactory clientFactory, @Nullable EntityId currentEntityId, final String oldHref,
            @Nullable final List<String> anchors, final AsyncCallback<SelectedLink> callback,
            @Nullable final Command cancelCallback);

    /**
     * Only clientFactory and onWidgetCreated are required; the widget reaches the caller solely
     * through onWidgetCreated.
     */
    void createLinkPopupWidget(ClientFactory clientFactory, @Nullable EntityId currentEntityId,
            @Nullable final String oldHref, @Nullable final List<String> anchors,
            @Nullable final AsyncCallback<SelectedLink> callback, @Nullable final Command cancelCallback,
            AsyncCallback<IsWidget> onWidgetCreated);

}
