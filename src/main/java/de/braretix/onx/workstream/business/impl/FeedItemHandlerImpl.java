/*
 * Builds feed items for a set of feed IDs: only IDs whose app ID resolves to a CoreApp are kept,
 * and each kept ID is wrapped in a new FeedItem and keyed by itself.
 */
package de.braretix.onx.workstream.business.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.workstream.business.FeedItemHandler;
import de.braretix.onx.workstream.shared.model.FeedId;
import de.braretix.onx.workstream.shared.server.model.FeedItem;

import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Service;

@Service("feedItemHandler")
@ParametersAreNonnullByDefault
public class FeedItemHandlerImpl implements FeedItemHandler {
  @Override
  public Map<FeedId, FeedItem> getByIds(@Nonnull ImmutableSet<FeedId> feedIds) {
    // IDs with an unknown app ID are dropped without error, so the result can hold fewer entries
    // than the input set.
    return feedIds.stream()
                  .filter(feedId -> CoreApp.byAppId(feedId.getAppId()) != null)
                  .collect(Collectors.toMap(feedId -> feedId, FeedItem::new));
  }
}
