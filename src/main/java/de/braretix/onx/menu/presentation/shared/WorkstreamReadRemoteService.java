package de.braretix.onx.menu.presentation.shared;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.container.shared.model.ItemId;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The read state of workstreams for the logged-in user, for the read markers of the menu.
 */
@RemoteServiceRelativePath(WorkstreamReadRemoteService.URL)
public interface WorkstreamReadRemoteService extends RemoteService {

    String URL = "/workstreamread";

    /**
     * @return per requested item, the number of messages in its workstream the user has not read
     */
    HashMap<ItemId, Integer> getNumberOfUnreadMessages(HashSet<ItemId> itemIds);

    /**
     * Marks the workstream of the item as read by the user.
     */
    void markWorkstreamRead(ItemId itemId);
}
