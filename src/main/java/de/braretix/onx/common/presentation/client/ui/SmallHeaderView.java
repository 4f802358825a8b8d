package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.ui.IsWidget;

/**
 * The small header above the content of a page, showing where the user is.
 */
public interface SmallHeaderView extends IsWidget {

	/**
	 * Shows the title of the current page as breadcrumb.
	 */
	void setBreadcrumb(String title);
}
