package de.braretix.onx.container.business;

import com.google.common.annotations.VisibleForTesting;

/**
 * A facet count set through this interface stays on the instance until it is set back to
 * SUGGEST_FACET_COUNT, so tests should reset it.
 */
public interface EntityParentsServiceForTest extends EntityParentsService {

  /**
   * Implementation of {@link EntityParentsService#SUGGEST_FACET_COUNT}
   * is public so it can be overridden in tests to make assertions more readable.
   * This method is for testing <em>only</em>! Setting the facet count equal to
   * {@link EntityParentsService#SUGGEST_FACET_COUNT} restores the initial facet
   * count.
   *
   * @param newFacetCount new facet count to be used
   */
  @VisibleForTesting
  void setSuggestFacetCount( int newFacetCount );
}
