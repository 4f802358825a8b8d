package de.braretix.onx.container.presentation.client.ui.recommendastask;

import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.common.shared.model.ListAndCount;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A paged list whose items the user can remove; the data comes page by page from a
 * {@link PagerDataProvider}.
 */
@ParametersAreNonnullByDefault
public interface EditablePager extends IsWidget {

	/**
	 * Loads the page on screen again, e.g. after the underlying list changed.
	 */
	void refreshPage();

	/**
	 * Source of the pager's items.
	 *
	 * @param <T> type of the items
	 */
	interface PagerDataProvider<T> {

		/**
		 * Delivers the items from offset (at most length of them) and the total count to the callback.
		 */
		void getPage(int offset, int length, PagerDataProviderCallback<T> callback);

		/**
		 * The user removed the item from the list.
		 */
		void itemRemoved(T item);

		/**
		 * @return the widget showing the item in the list
		 */
		IsWidget createLabel(T item);
	}

	/**
	 * Receives one page of items.
	 *
	 * @param <T> type of the items
	 */
	interface PagerDataProviderCallback<T> {

		void onData(ListAndCount<T> data);
	}
}
