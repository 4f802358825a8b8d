/*
 * Persistence contract for view counters, read per item and increased in bulk from a multiset's
 * counts.
 */
package de.braretix.onx.analytics.integration.persistence;

import com.google.common.collect.Multiset;

import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface AnalyticsDAO {

  int getItemViews(ItemId itemId);

  void increaseViewCounters(Multiset<? extends ItemId> items);
}
