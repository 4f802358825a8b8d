package de.braretix.onx.menu.presentation.shared;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * GWT async counterpart of MyEntityDraftsRemoteService; keep signatures in step.
 */
public interface MyEntityDraftsRemoteServiceAsync {

    void getDraftCount(AsyncCallback<Integer> callback);
}
