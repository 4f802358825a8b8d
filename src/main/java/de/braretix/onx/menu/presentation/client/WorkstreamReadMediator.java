package de.braretix.onx.menu.presentation.client;

import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.gwt.core.client.GWT;

import de.braretix.gwt.jsinterop.Callback;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.menu.presentation.shared.WorkstreamReadRemoteService;
import de.braretix.onx.menu.presentation.shared.WorkstreamReadRemoteServiceAsync;

import java.util.HashMap;
import java.util.HashSet;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The read state of workstreams for the read markers: whether a workstream has unread messages,
 * and marking it read.
 */
@ParametersAreNonnullByDefault
public final class WorkstreamReadMediator implements ReadMediator {

    private static WorkstreamReadMediator _instance;

    private final WorkstreamReadRemoteServiceAsync _remoteService = GWT.create(WorkstreamReadRemoteService.class);

    private WorkstreamReadMediator() {
        UrlUtil.setRemoteServiceUrl(_remoteService, WorkstreamReadRemoteService.URL);
    }

    @Nonnull
    public static synchronized WorkstreamReadMediator getInstance() {
        if (_instance == null) {
            _instance = new WorkstreamReadMediator();
        }
        return _instance;
    }

    @Override
    public void hasUnread(final ItemId itemId, final Callback<Boolean> callback) {
        final HashSet<ItemId> itemIds = new HashSet<>();
        itemIds.add(itemId);
        _remoteService.getNumberOfUnreadMessages(itemIds, new ErrorHandlingAsyncCallback<HashMap<ItemId, Integer>>() {
            @Override
            public void handleSuccess(final HashMap<ItemId, Integer> result) {
                final Integer unread = result.get(itemId);
                callback.call(unread != null && unread > 0);
            }
        });
    }

    /**
     * Marks the workstream of the item as read by the user.
     */
    public void markWorkstreamRead(final ItemId itemId) {
        _remoteService.markWorkstreamRead(itemId, new ErrorHandlingAsyncCallback<Void>() {
            @Override
            public void handleSuccess(final Void result) {
                // Nothing to update: the marker hides itself when it is clicked.
            }
        });
    }
}
