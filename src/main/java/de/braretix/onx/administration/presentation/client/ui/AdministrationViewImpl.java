/*
 * Shows administration sections as tabs in a GWT TabPanel. Each AdministrationTab key is mapped to
 * its content widget, so callers select a tab by key, not by index.
 */
package de.braretix.onx.administration.presentation.client.ui;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TabPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class AdministrationViewImpl extends Composite implements AdministrationView {

	public AdministrationViewImpl(final AdministrationPresenter presenter) {

		// Instance fields are initialized before the constructor body runs, so _tabPanel already
		// exists here even though it is declared below.
		_tabPanel.addStyleName("administration");
		_tabPanel.getTabBar().setWidth("auto");

		initWidget(_tabPanel);
	}

	private final TabPanel _tabPanel = new TabPanel();

	private final Map<AdministrationTab, Widget> _tabWidgets = new HashMap<AdministrationTab, Widget>();

	@Override
	public void addTab(final AdministrationTab tab, final Widget widget, final String name) {

		Widget tabLabel = new Label(name);
		tabLabel.addStyleName("app-hover-color");
		tabLabel.addStyleName("app-border-color");

		_tabPanel.add(widget, tabLabel);
		_tabWidgets.put(tab, widget);
		// Each addition reselects the first tab without firing selection events, so the earliest
		// added tab stays shown.
		_tabPanel.selectTab(0, false);
	}

	@Override
	public void selectTab(final AdministrationTab tab) {

		// Resolves the key to its stored widget, finds that widget's current index and selects it,
		// firing selection events.
		_tabPanel.selectTab(_tabPanel.getWidgetIndex(_tabWidgets.get(tab)));
	}

	@Override
	public void addTabPanelStyleName(final String styleName) {

		_tabPanel.addStyleName(styleName);
	}
}
