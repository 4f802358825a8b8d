package de.braretix.onx.menu.presentation.client.ui;

import com.google.gwt.user.client.ui.Composite;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.menu.presentation.client.ReadMediator;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A marker that is shown while the user has unread content in an item. Each time the marker is
 * attached it asks the mediator for the item's read state.
 */
@ParametersAreNonnullByDefault
public abstract class AbstractReadMarker extends Composite {

    private final ItemId _itemId;
    private final ReadMediator _readMediator;

    protected AbstractReadMarker(final ItemId itemId, final ReadMediator readMediator) {
        _itemId = itemId;
        _readMediator = readMediator;
    }

    @Nonnull
    public ItemId getItemId() {
        return _itemId;
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        refresh();
    }

    /**
     * Asks for the read state again and shows the marker if the item has unread content.
     */
    public void refresh() {
        _readMediator.hasUnread(_itemId, unread -> setVisible(unread));
    }
}
