package de.braretix.onx.searchnew.business;

import de.braretix.onx.searchnew.business.model.SearchLtrFeedbackTrackingInfo;
import de.braretix.onx.searchnew.business.model.SearchLtrSearchTrackingInfo;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Publishes the tracking data learning-to-rank is trained with: the searches performed with their
 * results and features, and the users' feedback on results.
 */
@ParametersAreNonnullByDefault
public interface SearchLtrTrackingPublisher {

    void trackSearch(SearchLtrSearchTrackingInfo trackingInfo);

    void trackFeedback(SearchLtrFeedbackTrackingInfo trackingInfo);
}
