package de.braretix.gwt.user.client.ui.tabs;

import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.Nonnull;

/**
 * A bar of tabs linked to history tokens; tabs that do not fit go into a "more" menu, and an
 * "add" menu offers the dropdown entries.
 */
public interface TabbedView extends IsWidget {

	/**
	 * Told when the view gets attached to or detached from the page.
	 */
	interface Presenter {
		void onLoad();

		void onUnload();
	}

	/**
	 * Replaces all tabs and dropdown entries; the active tab's select handler is called.
	 */
	void setTabs(@Nonnull Iterable<TabData> tabs, @Nonnull Iterable<DropdownTabData> dropdownTabs);

	/**
	 * Measures the widths again and lays out the current tabs anew.
	 */
	void handleResize();

	/**
	 * Drops all measured widths, so the next layout measures them again.
	 */
	void reset();

	void setTabCount(@Nonnull String tabToken, long count);

	void setVisible(boolean visible);
}
