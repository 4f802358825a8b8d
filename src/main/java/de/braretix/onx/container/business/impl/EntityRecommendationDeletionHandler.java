/*
 * Marker for the deletion handler that clears recommendations of deleted entities or profiles.
 */
package de.braretix.onx.container.business.impl;

import de.braretix.onx.common.deletion.DeletionHandler;

public interface EntityRecommendationDeletionHandler extends DeletionHandler {
}
