/*
 * Panel that asks SelectLinkMediator's singleton to build the link selection widget and then shows
 * that widget. The panel stays empty until onSuccess delivers the widget, and it stays empty for
 * good if the request fails.
 */
package de.braretix.onx.common.presentation.client.ui.selectLink;

import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.SimplePanel;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.container.shared.model.EntityId;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class SelectLinkWidget extends SimplePanel {

    public SelectLinkWidget(@Nonnull final ClientFactory clientFactory, @Nullable final EntityId currentEntityId,
            final String oldHref, @Nonnull final List<String> anchors, final AsyncCallback<SelectedLink> callback,
            final Command cancelCallback) {
        // The callback may run during this call or later; setWidget replaces whatever the panel
        // holds at that moment.
        SelectLinkMediator.getInstance().createLinkPopupWidget(clientFactory, currentEntityId, oldHref, anchors,
                callback, cancelCallback, new AsyncCallback<IsWidget>() {

                    @Override
                    public void onFailure(final Throwable caught) {
                        // failures are ignored
                    }

                    @Override
                    public void onSuccess(final IsWidget w) {
                        setWidget(w);
                    }

                });
    }

}
