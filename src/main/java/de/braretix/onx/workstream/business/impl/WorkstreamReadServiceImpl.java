/*
 * Tracks per user which workstreams have messages newer than the user's stored read date, and
 * records read marks. Read dates come from the read data service as a person-by-item table. Newest
 * message dates come from the workstream service, which also decides what the user may see.
 * getUnreadWorkstreamEntries joins both and drops entries the client already holds; markRead
 * stores the current clock time, which getLastWorkstreamReadDateForUser later returns.
 */
package de.braretix.onx.workstream.business.impl;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorizationContextWithUserId;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.workstream.business.WorkstreamReadDataService;
import de.braretix.onx.workstream.business.WorkstreamReadService;
import de.braretix.onx.workstream.business.WorkstreamService;
import de.braretix.onx.workstream.shared.model.WorkstreamReadClientModel;
import de.braretix.toolbox.clock.Clock;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Read state of workstreams per user: a workstream is read when the user has looked at it after
 * its newest message was written.
 */
@Service
@ParametersAreNonnullByDefault
public class WorkstreamReadServiceImpl implements WorkstreamReadService {

  private final WorkstreamReadDataService _workstreamReadDataService;
  private final WorkstreamService _workstreamService;
  private final ItemService _itemService;
  /**
   * Injected time source used only for new read marks.
   */
  private final Clock _clock;

  @Autowired
  public WorkstreamReadServiceImpl(final WorkstreamReadDataService workstreamReadDataService,
      final WorkstreamService workstreamService, final ItemService itemService, final Clock clock) {
    _workstreamReadDataService = workstreamReadDataService;
    _workstreamService = workstreamService;
    _itemService = itemService;
    _clock = clock;
  }

  @Override
  public ImmutableMap<ItemId, WorkstreamReadClientModel> getUnreadWorkstreamEntries(
      final Map<? extends ItemId, WorkstreamReadClientModel> readMap, final Set<? extends ItemId> itemIds,
      final SearchAuthorizationCheckContext context) {
    // Empty input returns early without querying the data, item or workstream services.
    if (itemIds.isEmpty()) {
      return ImmutableMap.of();
    }
    final PersonId userId = context.getUserId();
    // Pairs the single user with every requested item so all read dates are fetched in one call;
    // row(userId) then maps item id to read date, leaving out items never read.
    final ImmutableSetMultimap.Builder<PersonId, ItemId> pairs = ImmutableSetMultimap.builder();
    for (final ItemId itemId : itemIds) {
      pairs.put(userId, itemId);
    }
    final Map<ItemId, DateTime> readDates = _workstreamReadDataService.getByPersonsAndItems(pairs.build()).row(userId);

    final ImmutableMap.Builder<ItemId, WorkstreamReadClientModel> result = ImmutableMap.builder();
    for (final Item<? extends ItemId> item : _itemService.getByIds(itemIds).values()) {
      // Items the user may not see have no visible workstream.
      final DateTime newest = _workstreamService.getNewestMessageDateForUser(item, context);
      if (newest == null) {
        continue;
      }
      final DateTime lastRead = readDates.get(item.getId());
      // Read when the newest message is not after the read date, so an equal timestamp counts as
      // read. For example, newest 10:00 and read 10:00 is skipped, while read 09:59 is listed.
      if (lastRead != null && !newest.isAfter(lastRead)) {
        continue;
      }
      // Every entry built here has isRead false; the read date part is null when the user never
      // read the workstream.
      final WorkstreamReadClientModel entry =
          new WorkstreamReadClientModel(false, newest.toDate(), lastRead != null ? lastRead.toDate() : null);
      // Entries the client already holds unchanged are not sent again.
      final WorkstreamReadClientModel known = readMap.get(item.getId());
      // Skipped only when the client's entry is unread and both dates match; a client entry marked
      // read, or one with any differing date, gets the fresh entry.
      if (known != null && !known.isRead()
          && Objects.equal(known.getLastVisibleDate(), entry.getLastVisibleDate())
          && Objects.equal(known.getLastDate(), entry.getLastDate())) {
        continue;
      }
      result.put(item.getId(), entry);
    }
    return result.build();
  }

  @Override
  @CheckForNull
  public Date getLastWorkstreamReadDateForUser(final ItemId itemId, final SearchAuthorizationCheckContext context) {
    // Uses the same batch query as above with a single person/item pair and picks that one cell.
    final DateTime readDate = _workstreamReadDataService
        .getByPersonsAndItems(ImmutableSetMultimap.of(context.getUserId(), itemId))
        .get(context.getUserId(), itemId);
    return toDate(readDate);
  }

  @CheckForNull
  private static Date toDate(@Nullable final DateTime dateTime) {
    return dateTime != null ? dateTime.toDate() : null;
  }

  @Override
  public void markRead(final ItemId itemId, final AuthorizationContextWithUserId context) {
    // The mark carries the clock time, not a message date, so a message written later makes the
    // stream unread again through the comparison in getUnreadWorkstreamEntries.
    _workstreamReadDataService.markRead(context.getUserId(), itemId, _clock.now());
  }
}
