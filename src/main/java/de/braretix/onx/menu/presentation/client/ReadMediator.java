package de.braretix.onx.menu.presentation.client;

import de.braretix.gwt.jsinterop.Callback;
import de.braretix.onx.container.shared.model.ItemId;

/**
 * Tells read markers whether the user has unread content in an item.
 */
public interface ReadMediator {

    /**
     * Passes to the callback whether the item has content the user has not read.
     */
    void hasUnread(ItemId itemId, Callback<Boolean> callback);
}
