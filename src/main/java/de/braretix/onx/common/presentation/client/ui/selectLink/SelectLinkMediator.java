/*
 * Keeps one shared instance that sends both link-popup calls to a SelectLinkImpl, reached through
 * withImpl. The first call goes through GWT.runAsync, and the implementation is created only once
 * that code has loaded. Later calls reuse the stored instance at once. A load failure goes to the
 * caller's failure callback and leaves _impl null, so the next call tries the load again.
 */
package de.braretix.onx.common.presentation.client.ui.selectLink;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.RunAsyncCallback;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.container.shared.model.EntityId;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Entry to the link popup. The popup's code is loaded in its own fragment the first time a link is
 * to be chosen; until then only this mediator is in the initial download.
 */
public final class SelectLinkMediator implements SelectLinkInterface {

	private static final SelectLinkMediator INSTANCE = new SelectLinkMediator();

	@Nullable
	private SelectLinkInterface _impl;

	private SelectLinkMediator() {
	}

	public static SelectLinkMediator getInstance() {
		return INSTANCE;
	}

	private void withImpl(final AsyncCallback<SelectLinkInterface> callback) {
		if (_impl != null) {
			// Already loaded: the callback runs synchronously, before withImpl returns.
			callback.onSuccess(_impl);
			return;
		}
		GWT.runAsync(SelectLinkMediator.class, new RunAsyncCallback() {

			@Override
			public void onFailure(final Throwable reason) {
				callback.onFailure(reason);
			}

			@Override
			public void onSuccess() {
				// Two calls made before the first load finishes each start runAsync. This check
				// makes them share one instance instead of the second replacing the first.
				if (_impl == null) {
					_impl = new SelectLinkImpl();
				}
				callback.onSuccess(_impl);
			}
		});
	}

	@Override
	public void showLinkPopup(final ClientFactory clientFactory, @Nullable final EntityId currentEntityId,
			final String oldHref, @Nullable final List<String> anchors, final AsyncCallback<SelectedLink> callback,
			@Nullable final Command cancelCallback) {
		withImpl(new AsyncCallback<SelectLinkInterface>() {

			@Override
			public void onFailure(final Throwable caught) {
				// A load failure goes only to the link callback; cancelCallback is not run in that
				// case.
				callback.onFailure(caught);
			}

			@Override
			public void onSuccess(final SelectLinkInterface impl) {
				impl.showLinkPopup(clientFactory, currentEntityId, oldHref, anchors, callback, cancelCallback);
			}
		});
	}

	@Override
	public void createLinkPopupWidget(final ClientFactory clientFactory, @Nullable final EntityId currentEntityId,
			@Nullable final String oldHref, @Nullable final List<String> anchors,
			@Nullable final AsyncCallback<SelectedLink> callback, @Nullable final Command cancelCallback,
			final AsyncCallback<IsWidget> onWidgetCreated) {
		withImpl(new AsyncCallback<SelectLinkInterface>() {

			@Override
			public void onFailure(final Throwable caught) {
				// Failures go to onWidgetCreated, because the link callback may be null for this
				// method.
				onWidgetCreated.onFailure(caught);
			}

			@Override
			public void onSuccess(final SelectLinkInterface impl) {
				impl.createLinkPopupWidget(clientFactory, currentEntityId, oldHref, anchors, callback, cancelCallback,
						onWidgetCreated);
			}
		});
	}
}
