package de.braretix.onx.comments.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * Deletes dependent entities of an item when the item gets deleted.
 */
public interface CommentsDeletionHandler extends DeletionHandler {
	// deletes comments
}
