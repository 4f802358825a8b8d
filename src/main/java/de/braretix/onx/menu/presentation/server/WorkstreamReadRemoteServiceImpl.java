package de.braretix.onx.menu.presentation.server;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.menu.presentation.shared.WorkstreamReadRemoteService;
import de.braretix.onx.workstream.business.WorkstreamReadMediator;
import de.braretix.onx.workstream.business.WorkstreamReadService;

import java.util.HashMap;
import java.util.HashSet;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Server side of {@link WorkstreamReadRemoteService}: the read state of the current user.
 */
@Service
@ParametersAreNonnullByDefault
public class WorkstreamReadRemoteServiceImpl implements WorkstreamReadRemoteService {

    @Autowired
    private WorkstreamReadMediator _workstreamReadMediator;

    @Autowired
    private WorkstreamReadService _workstreamReadService;

    @Autowired
    private SessionAuthorizationContextProvider _authorizationContextProvider;

    @Override
    public HashMap<ItemId, Integer> getNumberOfUnreadMessages(final HashSet<ItemId> itemIds) {
        return new HashMap<>(_workstreamReadMediator.getNumberOfUnreadMessagesByUserAndItemId(
                ImmutableSet.copyOf(itemIds), _authorizationContextProvider.getAuthorizationContextForCurrentUser()));
    }

    @Override
    public void markWorkstreamRead(final ItemId itemId) {
        _workstreamReadService.markRead(itemId, _authorizationContextProvider.getAuthorizationContextForCurrentUser());
    }
}
