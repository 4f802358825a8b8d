package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.shared.model.ListAndCount;

/**
 * Supplies the items of one page of a paging widget, together with the count of all items.
 *
 * @param <T> the type of the items
 */
public interface PagingWidgetProvider<T> {

	/**
	 * Loads at most limit items starting at offset and hands them to the callback.
	 */
	void getListAndCount(int offset, int limit, AsyncCallback<ListAndCount<T>> callback);
}
