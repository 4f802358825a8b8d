package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.client.mediator.HistoryItemHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.container.shared.model.GlobalId;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * A handler whose page shows a part of an entity (the entity itself, the versions of its wiki,
 * ...). It tells from the token parameters which item the page belongs to.
 */
public abstract class WidgetPartOfEntityHistoryItemHandler implements HistoryItemHandler {

	protected final ClientFactory _clientFactory;

	protected WidgetPartOfEntityHistoryItemHandler(@Nonnull final ClientFactory clientFactory) {
		_clientFactory = clientFactory;
	}

	/**
	 * Passes the id of the item the page of the given token parameters belongs to.
	 */
	public abstract void getItemIdOfWidget(@Nonnull List<?> params, @Nonnull AsyncCallback<GlobalId> callback);
}
