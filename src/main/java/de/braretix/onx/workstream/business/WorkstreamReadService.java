package de.braretix.onx.workstream.business;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.authorization.business.AuthorizationContextWithUserId;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.shared.model.WorkstreamReadClientModel;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Parameters are non-null by default. Reads are tracked per person and item, and the person always
 * comes from the context. getLastWorkstreamReadDateForUser may return null.
 * getUnreadWorkstreamEntries only considers items in itemIds and takes their last read entries
 * from readMap.
 */
@ParametersAreNonnullByDefault
public interface WorkstreamReadService {

  /**
   * Given Items and
   * a map of last read entries,
   * returns the unread {@link WorkstreamReadClientModel entries}
   * for the given Items.
   *
   * @param readMap             Map of itemId -> last workstream read entry
   * @param itemIds             Item ids to consider.
   * @param context             context to use for authorization
   * @return A map of {@link WorkstreamReadClientModel entries} by itemIds.
   */
  @Nonnull
  ImmutableMap<ItemId, WorkstreamReadClientModel> getUnreadWorkstreamEntries(
      final Map<? extends ItemId, WorkstreamReadClientModel> readMap,
      final Set<? extends ItemId> itemIds,
      final SearchAuthorizationCheckContext context);


  /** returns the date the workstream of the given item was last read by the context's person. */
  @CheckForNull
  Date getLastWorkstreamReadDateForUser(ItemId itemId, SearchAuthorizationCheckContext context);

  /** Marks the workstream of the given item as read for the context's user. */
  void markRead(ItemId itemId, AuthorizationContextWithUserId context);
}
