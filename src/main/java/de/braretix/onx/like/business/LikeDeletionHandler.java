package de.braretix.onx.like.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * Declares no methods; implementations are told apart by this type alone.
 */
public interface LikeDeletionHandler extends DeletionHandler {
	// sub interface ("tagging") to identify annemic
	// like- and container-deletion-handlers
}
