package de.braretix.onx.menu.presentation.shared;

import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.container.shared.model.ItemId;

import java.util.HashMap;
import java.util.HashSet;

/**
 * GWT async counterpart of WorkstreamReadRemoteService; keep signatures in step.
 */
public interface WorkstreamReadRemoteServiceAsync {

    void getNumberOfUnreadMessages(HashSet<ItemId> itemIds, AsyncCallback<HashMap<ItemId, Integer>> callback);

    void markWorkstreamRead(ItemId itemId, AsyncCallback<Void> callback);
}
