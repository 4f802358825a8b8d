package de.braretix.onx.tasks.shared.model;

import de.braretix.onx.container.shared.model.ItemId;

/**
 * Marker for {@link ItemId}s that are used in tasks authorization.
 *
 */
public interface TaskAuthorizationItemId extends ItemId {}
