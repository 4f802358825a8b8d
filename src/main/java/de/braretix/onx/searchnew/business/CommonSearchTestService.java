/*
 * Adds hooks to the common search service, marked VisibleForTesting, for replacing the filter
 * configuration and clearing all data.
 */
package de.braretix.onx.searchnew.business;

import com.google.common.annotations.VisibleForTesting;

import javax.annotation.Nonnull;

public interface CommonSearchTestService extends CommonSearchService {

  @VisibleForTesting
  void setFilterConfiguration(@Nonnull FilterConfiguration filterConfiguration);

  @VisibleForTesting
  void clearAllData();
}
