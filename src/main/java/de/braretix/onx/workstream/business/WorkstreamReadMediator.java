package de.braretix.onx.workstream.business;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Parameters are non-null by default. The person comes from the context, and counts are keyed by
 * the requested items.
 */
@ParametersAreNonnullByDefault
public interface WorkstreamReadMediator {

  /**
   * Given Items and a person, return the number of unread messages per item.
   *
   * @param itemIds Items to check for
   * @param context The person to check for
   * @return A map item -> number of unread messages.
   */
  @Nonnull
  Map<ItemId, Integer> getNumberOfUnreadMessagesByUserAndItemId(
      final ImmutableSet<ItemId> itemIds, final SearchAuthorizationCheckContext context);

}
