/*
 * Builds, for the current user, a map from workstream origin item to its count of unread messages.
 * For each loaded item it fetches the user's last read date from the read service. It then asks
 * the workstream service for newer messages by others and takes the size of that list. Both
 * services receive the same authorization context, so permission checks apply to each lookup.
 */
package de.braretix.onx.workstream.business.impl;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.workstream.business.WorkstreamReadMediator;
import de.braretix.onx.workstream.business.WorkstreamReadService;
import de.braretix.onx.workstream.business.WorkstreamService;

import java.util.Date;
import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Counts, per workstream, the messages by other persons written since the user last read it. A
 * workstream the user never read counts all its messages by others.
 */
@Service
@ParametersAreNonnullByDefault
public class WorkstreamReadMediatorImpl implements WorkstreamReadMediator {

  private final WorkstreamReadService _workstreamReadService;
  private final WorkstreamService _workstreamService;
  private final ItemService _itemService;

  @Autowired
  public WorkstreamReadMediatorImpl(final WorkstreamReadService workstreamReadService,
      final WorkstreamService workstreamService, final ItemService itemService) {
    _workstreamReadService = workstreamReadService;
    _workstreamService = workstreamService;
    _itemService = itemService;
  }

  @Override
  public Map<ItemId, Integer> getNumberOfUnreadMessagesByUserAndItemId(final ImmutableSet<ItemId> itemIds,
      final SearchAuthorizationCheckContext context) {
    // Keys come only from item.getId() of loaded items, so requested ids the item service does not
    // return are absent rather than mapped to zero.
    final ImmutableMap.Builder<ItemId, Integer> result = ImmutableMap.builder();
    for (final Item<? extends ItemId> item : _itemService.getByIds(itemIds).values()) {
      // One read-date lookup per item; null means no read mark exists for this user and item.
      final Date lastRead = _workstreamReadService.getLastWorkstreamReadDateForUser(item.getId(), context);
      try {
        // A null read date falls back to the start of epoch time (new Date(0L)), so every message
        // by others is newer. For example, a stream with three such messages and no read mark
        // yields 3.
        final int unread = _workstreamService
            .getAllNewMessagesByOthersSince(item, lastRead != null ? lastRead : new Date(0L), context).size();
        result.put(item.getId(), unread);
      } catch (final PermissionDeniedException e) {
        // Workstreams the user may not read have no unread messages for him and are left out.
      }
    }
    return result.build();
  }
}
