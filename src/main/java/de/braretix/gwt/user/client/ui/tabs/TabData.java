package de.braretix.gwt.user.client.ui.tabs;

import com.github.gwtbootstrap.client.ui.TabPane;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * One tab of a {@link TabbedView}.
 */
public class TabData {

	/**
	 * Fills the pane of the tab when the tab gets selected.
	 */
	public interface TabSelectHandler {
		void handleTabSelection(@Nonnull TabPane tabPane);
	}

	public static final Predicate<TabData> IS_ACTIVE = new Predicate<TabData>() {
		@Override
		public boolean apply(@Nullable final TabData input) {
			return input != null && input.isActive();
		}
	};

	private final String _tabToken;

	private final String _tabTitle;

	private final boolean _active;

	private final Long _itemCount;

	private final ImmutableList<String> _cssClass;

	private final TabSelectHandler _tabSelectHandler;

	/**
	 * @param tabToken the history token the tab links to
	 * @param tabTitle the text of the tab
	 * @param active whether the tab is the selected one
	 * @param itemCount the count shown at the tab, null for none
	 * @param cssClass style names given to the pane of the active tab
	 * @param tabSelectHandler called when the tab is rendered as the active tab, may be null
	 */
	public TabData(@Nonnull final String tabToken, @Nonnull final String tabTitle, final boolean active,
			@Nullable final Long itemCount, @Nonnull final Iterable<String> cssClass,
			@Nullable final TabSelectHandler tabSelectHandler) {
		_tabToken = tabToken;
		_tabTitle = tabTitle;
		_active = active;
		_itemCount = itemCount;
		_cssClass = ImmutableList.copyOf(cssClass);
		_tabSelectHandler = tabSelectHandler;
	}

	@Nonnull
	public String getTabToken() {
		return _tabToken;
	}

	@Nonnull
	public String getTabTitle() {
		return _tabTitle;
	}

	public boolean isActive() {
		return _active;
	}

	@CheckForNull
	public Long getItemCount() {
		return _itemCount;
	}

	@Nonnull
	public ImmutableList<String> getCSSClass() {
		return _cssClass;
	}

	@CheckForNull
	public TabSelectHandler getTabSelectHandler() {
		return _tabSelectHandler;
	}
}
