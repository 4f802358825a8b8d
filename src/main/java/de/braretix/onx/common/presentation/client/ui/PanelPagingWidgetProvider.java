package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.ui.Widget;

/**
 * Supplies the items of a {@link PanelPagingWidget} and builds the widget of each item.
 *
 * @param <T> the type of the items
 */
public interface PanelPagingWidgetProvider<T> extends PagingWidgetProvider<T> {

	/**
	 * @param index the index of the item among all items
	 * @param firstItemOfPage whether the item is the first one of the page shown
	 * @param lastItemOfPage whether the item is the last one of the page shown
	 */
	Widget createItemWidget(T data, int index, boolean firstItemOfPage, boolean lastItemOfPage);
}
