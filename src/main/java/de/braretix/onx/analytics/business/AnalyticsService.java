/*
 * Declares view-counter operations: reading one item's view count and adding a multiset's
 * occurrence counts to the stored counters.
 */
package de.braretix.onx.analytics.business;

import com.google.common.collect.Multiset;

import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface AnalyticsService {

  int getItemViews(ItemId itemId);

  void increaseViewCounters(Multiset<? extends ItemId> items);
}
