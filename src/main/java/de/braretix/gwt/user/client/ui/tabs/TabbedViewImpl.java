/*
 * Renders a row of tabs in a bootstrap TabPanel and moves tabs that do not fit into a "more"
 * dropdown, next to an "add" dropdown of extra actions. setTabs stores the tab data and renders at
 * once if the panel is attached; otherwise it defers the render until the first attach. renderTabs
 * measures the panel width and reserves room for the add tab and the active tab. It then walks the
 * tabs in order: each one stays in the bar while it fits, and after the first miss every later
 * inactive tab is hidden and copied into the more menu. Widths are cached until reset, which
 * handleResize calls before re-rendering. Links are kept by history token so setTabCount reaches
 * both the bar link and its menu copy.
 */
package de.braretix.gwt.user.client.ui.tabs;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.github.gwtbootstrap.client.ui.NavLink;
import com.github.gwtbootstrap.client.ui.TabLink;
import com.github.gwtbootstrap.client.ui.TabPanel;
import com.github.gwtbootstrap.client.ui.base.InlineLabel;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.gwt.user.client.ui.JucoDropdownTab;
import de.braretix.onx.common.presentation.client.ui.DOMHelper;
import de.braretix.onx.common.presentation.client.ui.HasCount;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class TabbedViewImpl implements TabbedView {

    /**
     * A dropdown entry with a count: the count label is created on the first setCount and appended
     * after the link text, and it shows the exact number.
     */
    public static class NavLinkWithCount extends NavLink implements HasCount {
        private InlineLabel _countLabel = null;
        private Long _count = 0L;

        @Override
        public void setCount(final long count) {
            _count = count;
            if (_countLabel == null) {
                _countLabel = new InlineLabel();
                _countLabel.addStyleName("nav-count");
                add(_countLabel);
            }
            _countLabel.setText(String.valueOf(count));
        }

        @Override
        public Long getCount() {
            return _count;
        }
    }

    @ParametersAreNonnullByDefault
    public static class TablinkWithCount extends TabLink implements HasCount {
        private InlineLabel _countLabel = null;
        private Long _count = 0L;

        public TablinkWithCount() {
            super();
            addStyleName("app-hover-color");
            addStyleName("app-border-color");
        }

        /**
         * Copy constructor used for off-screen width measurement. The count is copied only if the
         * origin already shows a label, so the clone's width matches the visible tab.
         */
        public TablinkWithCount(final TablinkWithCount origin) {
            this();
            setText(origin.getText());
            setTitle(origin.getTitle());
            setActive(origin.isActive());
            if (origin._countLabel != null) {
                setCount(origin._count);
            }
            setText(origin.getText());
            setTargetHistoryToken(origin.getAnchor().getTargetHistoryToken());
        }

        @Override
        public void setActive(final boolean active) {
            super.setActive(active);
            // app-color is toggled with the active state, so only the active tab gets the app text
            // colour.
            setStyleName("app-color", active);// override color
        }

        @Override
        public void setCount(final long count) {
            _count = count;
            if (_countLabel == null) {
                _countLabel = new InlineLabel();
                _countLabel.addStyleName("nav-count");
                add(_countLabel);
            }
            // For example, count 150 displays "99+" and count 99 displays "99"; _count still keeps
            // 150, so getCount and any menu copy receive the real value.
            final String countString = count >= 100 ? "99+" : String.valueOf(count);
            _countLabel.setText(countString);
        }

        @Override
        public Long getCount() {
            return _count;
        }

    }

    /**
     * This class is also passed as the context class when measuring widths, so measured clones get
     * the same styling as the live widget.
     */
    private static final String TABBED_WIDGET_CSS_CLASS = "tabbed-widget";

    private static final String CSS_CLASS_HIDDEN = "hidden";

    /**
     * Lower bound for the measured panel width; for example, a measured width of 500 becomes 765
     * and then 725 after the 40-pixel deduction.
     */
    private static final int MINIMUM_TAB_PANEL_WIDTH = 765;

    private final FlowPanel _tabWidget = new FlowPanel();

    private final TabPanel _tabPanel = new TabPanel();

    private final JucoDropdownTab _addContentTab;

    private final JucoDropdownTab _moreTab;

    /**
     * Menu copies keyed by target history token, so setTabCount can update a tab that sits in the
     * more menu; cleared only by setTabs.
     */
    private final Map<String, NavLinkWithCount> _dropdownLinks;

    /**
     * Bar links keyed by tab token and reused across renders, so their click handlers and counts
     * survive a resize; cleared by setTabs.
     */
    private final Map<String, TablinkWithCount> _tabLinks;

    /**
     * Maps a tab's text to its measured width plus the extra padding; cleared by reset.
     */
    private final Map<String, Integer> _widthCache;

    private final int _extraTabLinkPadding;

    private ImmutableList<TabData> _currentTabData;

    private ImmutableList<DropdownTabData> _currentDropdownTabs;

    /**
     * Each width field uses 0 to mean "not measured yet", which measureStatics checks before
     * measuring again.
     */
    private int _tabPanelWidth;

    private int _addContentTabWidth;

    private int _moreButtonWidth;

    private int _showFilterLinkWidth;

    // Renders the tabs as soon as the tab panel gets attached, if setTabs was called while it was detached.
    private HandlerRegistration _attachTabsHandler;

    /**
     * presenter may be null; when present, its onLoad and onUnload follow attach and detach of the
     * outer widget.
     */
    public TabbedViewImpl(final int extraTabLinkPadding, @Nullable final String additionalStyleName, @Nullable final Presenter presenter) {
        _dropdownLinks = Maps.newHashMap();
        _tabLinks = Maps.newHashMap();
        _widthCache = Maps.newHashMap();
        _currentTabData = ImmutableList.of();
        _currentDropdownTabs = ImmutableList.of();
        _tabPanelWidth = 0;
        _addContentTabWidth = 0;
        _moreButtonWidth = 0;
        _showFilterLinkWidth = 0;
        _extraTabLinkPadding = extraTabLinkPadding;
        _addContentTab = new JucoDropdownTab("+ " + I18nMediator.BASIC_CONSTANTS.add());
        _moreTab = new JucoDropdownTab(I18nMediator.BASIC_CONSTANTS.moreTabTitle());
        _attachTabsHandler = null;
        _tabWidget.addStyleName(TABBED_WIDGET_CSS_CLASS);
        _moreTab.addStyleName("dropdown-link");
        _moreTab.addStyleName("app-hover-color");
        _moreTab.addStyleName("app-border-color");
        _addContentTab.addStyleName("dropdown-link");
        _addContentTab.addStyleName("app-hover-color");
        _addContentTab.addStyleName("app-border-color");
        if (!Strings.isNullOrEmpty(additionalStyleName)) {
            _tabWidget.addStyleName(additionalStyleName);
        }

        _tabWidget.add(_tabPanel);
        _tabWidget.addAttachHandler(new AttachEvent.Handler() {
            @Override
            public void onAttachOrDetach(final AttachEvent event) {
                if (!event.isAttached()) {
                    // On detach, jQuery handlers on the tab panel element are removed before the
                    // presenter is told to unload.
                    DOMHelper.removeJQueryHandlers(_tabPanel.getElement());
                    if (presenter != null) {
                        presenter.onUnload();
                    }
                } else {
                    if (presenter != null) {
                        presenter.onLoad();
                    }
                }

            }
        });

    }

    @Override
    public void setTabs(final Iterable<TabData> tabs, final Iterable<DropdownTabData> dropdownTabs) {
        // Old links and map entries are dropped so the new data starts from empty maps and a
        // cleared panel.
        _tabPanel.clear();
        _addContentTab.clear();
        _currentTabData = ImmutableList.copyOf(tabs);
        _currentDropdownTabs = ImmutableList.copyOf(dropdownTabs);
        _tabLinks.clear();
        _dropdownLinks.clear();

        if (_tabPanel.isAttached()) {
            renderTabs(true);
        } else {
            // Any earlier pending handler is removed first, so repeated calls while detached leave
            // only one deferred render.
            removeAttachTabsHandler();
            _attachTabsHandler = _tabPanel.addAttachHandler(new AttachEvent.Handler() {
                @Override
                public void onAttachOrDetach(final AttachEvent event) {
                    if (event.isAttached()) {
                        renderTabs(true);
                        // The handler removes itself after the first attach, so later re-attaches
                        // do not render again.
                        removeAttachTabsHandler();
                    }
                }
            });
        }
    }

    private void removeAttachTabsHandler() {
        if (_attachTabsHandler != null) {
            _attachTabsHandler.removeHandler();
            _attachTabsHandler = null;
        }
    }

    // @formatter:off
    /*
     * Algorithmus fuer das Anreihen von Tabs: 1. Menue leeren 2. Statische Daten aufsammeln (falls notwendig) 3.
     * Aufhoeren Tabs in die bar zu setzen sobald einer nicht mehr passt. = "Firstmiss" 4. Falls kein "Firstmiss": Wir
     * schauen ob das >More< ebenfalls passt.: Firstmiss= true sobald mindestens ein Tab in den Menu-Link muss. 5. Fuer
     * alle Tabs sobald der "Firstmiss" eingetreten ist: - Wird der Tab in die Leiste eingefuegt? 6. Falls ein Tab aus
     * der Leiste in das Menue wandern muss oder ein neuer Tab nicht in die Leiste passt: Kopie des Tabs in das Menue
     * fuegen und den Tab aus der Leiste verstecken 7. Das Add-Button in die Leiste hinzufuegen und das Menue zur
     * Kontrolle hinzufuegen (und ggf. verstecken)
     */
    // @formatter:on
    private void renderTabs(final boolean loadData) {
        // The more menu is rebuilt from scratch on every render.
        _moreTab.clear();

        _addContentTab.clear();

        measureStatics();
        // For example, a panel of 725 with padding 10 leaves 715; an add tab of 60 and an active
        // tab of 120 then leave 535 for the other tabs.
        int availableWidth = _tabPanelWidth - _extraTabLinkPadding;

        // reserve space for the "add" tab and the active tab first; the active tab is always visible
        if (_currentDropdownTabs.isEmpty()) {
            _addContentTab.addStyleName(CSS_CLASS_HIDDEN);
        } else {
            _addContentTab.removeStyleName(CSS_CLASS_HIDDEN);
            availableWidth -= _addContentTabWidth;
        }
        // The active tab's width is reserved before the loop, so it is always shown and the loop
        // never checks whether it fits.
        final Optional<TabData> activeTab = FluentIterable.from(_currentTabData).firstMatch(TabData.IS_ACTIVE);
        if (activeTab.isPresent()) {
            TabData tabData = activeTab.get();
            final TablinkWithCount tabLink = getTabLink(tabData);
            availableWidth -= getTabWidth(tabLink);
        }

        boolean lastTabFitted = true;
        TablinkWithCount lastVisibleTab = null;

        for (int i = 0; i < _currentTabData.size(); i++) {
            // A non-last tab must also leave room for the more button. With 300 available, a tab
            // of 250 and a more button of 60, a non-last tab misses (300 - 310 is not > 0) but a
            // last tab fits (50 > 0).
            final boolean lastTab = i == _currentTabData.size() - 1;
            TabData tabData = _currentTabData.get(i);
            final TablinkWithCount tabLink = getTabLink(tabData);

            if (tabData.isActive()) {
                addActiveTab(tabData, tabLink, loadData);
            } else {
                final int tabLinkWidth = getTabWidth(tabLink);
                // The strict > means a tab that exactly fills the remaining space counts as not
                // fitting.
                final boolean tabFits = (lastTab ? (availableWidth - tabLinkWidth) > 0 : ((availableWidth - (tabLinkWidth + _moreButtonWidth)) > 0));
                // Once one tab misses, lastTabFitted stays false, so later tabs go to the menu
                // even if they are narrower; this keeps the bar in data order.
                if (lastTabFitted && tabFits) {
                    // the tab fits into the bar, so it is shown there
                    tabLink.removeStyleName(CSS_CLASS_HIDDEN);
                    availableWidth -= tabLinkWidth;
                    lastVisibleTab = tabLink;
                } else {
                    lastTabFitted = false;
                    addLinkToMoreTab(tabLink);
                }

                // Hidden tabs are still added to the panel, so a later render can unhide them
                // instead of creating them again.
                addIfNotYetAdded(tabLink);
            }
        }

        addMoreTabIfNeeded(availableWidth, lastVisibleTab);
        addDropdownTabs(_currentDropdownTabs);
        addIfNotYetAdded(_addContentTab);
    }

    /**
     * The cache key is the tab text, so two tabs with the same text share one width. A count added
     * after the first measurement does not change the cached value.
     */
    private int getTabWidth(final TablinkWithCount link) {
        final String key = link.getText();
        final Integer cached = _widthCache.get(key);
        if (cached != null) {
            return cached;
        }
        // A clone is measured so the live link is not moved into the temporary panel.
        final TablinkWithCount clone = new TablinkWithCount(link);
        final int width = getWidth(clone) + _extraTabLinkPadding;
        _widthCache.put(key, width);
        return width;
    }

    private int getWidth(final Widget tabWidget) {
        // The widget is placed in a fresh TabPanel so it is measured with tab-panel styling.
        final TabPanel contextPanel = new TabPanel();
        contextPanel.add(tabWidget);
        return DOMHelper.computeOrEstimateWidth(tabWidget, contextPanel, TABBED_WIDGET_CSS_CLASS);
    }

    private void measureStatics() {
        // Measurement runs only while the value is 0, so after a reset the next render measures
        // again.
        if (_tabPanelWidth == 0) {
            final int measuredWidth = DOMHelper.computeOrEstimateWidth(_tabPanel);
            _tabPanelWidth = measuredWidth > MINIMUM_TAB_PANEL_WIDTH ? measuredWidth : MINIMUM_TAB_PANEL_WIDTH;
            _tabPanelWidth -= 40;
            // TODO fix tab widths. we workaround this now by subtracting 40 pixels from the available tab panel width.
        }
        if (_addContentTabWidth == 0) {
            // Fresh dropdown instances are measured instead of the live ones, so the real tabs
            // keep their parent.
            _addContentTabWidth = getWidth(new JucoDropdownTab("+ " + I18nMediator.BASIC_CONSTANTS.add()));
        }
        if (_moreButtonWidth == 0) {
            _moreButtonWidth = getWidth(new JucoDropdownTab(I18nMediator.BASIC_CONSTANTS.moreTabTitle()));
        }
    }

    @Override
    public void handleResize() {
        if (_currentTabData != null) {
            // The cached widths are cleared so the new panel width is picked up; loadData false
            // keeps the active tab's select handler from running again.
            reset();
            renderTabs(false);
        }
    }

    @Override
    public void reset() {
        _tabPanelWidth = 0;
        _addContentTabWidth = 0;
        _moreButtonWidth = 0;
        _showFilterLinkWidth = 0;
        _widthCache.clear();
    }

    private void addMoreTabIfNeeded(final int availableWidth, final TablinkWithCount lastVisibleTab) {
        // The more tab is shown only when at least one link was moved into its menu.
        if (_moreTab.getMenuWiget().getWidgetCount() > 0) {
            // If the space left is smaller than the more button, the last visible tab is also
            // moved to the menu.
            if (availableWidth < _moreButtonWidth && lastVisibleTab != null) {
                addLinkToMoreTab(lastVisibleTab);
            }
            _moreTab.removeStyleName(CSS_CLASS_HIDDEN);
        } else {
            _moreTab.addStyleName(CSS_CLASS_HIDDEN);
        }
        addIfNotYetAdded(_moreTab);
    }

    /**
     * The original link is only hidden and stays in the panel; a copy goes into the menu.
     */
    private void addLinkToMoreTab(final TablinkWithCount tabLink) {
        tabLink.addStyleName(CSS_CLASS_HIDDEN);
        final NavLinkWithCount dropdownLink = createDropdownLink(tabLink);
        _moreTab.add(dropdownLink);
        _dropdownLinks.put(dropdownLink.getAnchor().getTargetHistoryToken(), dropdownLink);
    }

    @Nonnull
    private NavLinkWithCount createDropdownLink(final TablinkWithCount tabLink) {
        final NavLinkWithCount navLink = new NavLinkWithCount();
        navLink.setTargetHistoryToken(tabLink.getAnchor().getTargetHistoryToken());
        navLink.setText(tabLink.getText());
        navLink.setTitle(tabLink.getText());
        // The raw count is copied, so the menu entry shows the uncapped number.
        navLink.setCount(tabLink._count);
        return navLink;
    }

    /**
     * The select handler receives the tab pane and runs only when loadData is true, so a resize
     * re-render does not reload content.
     */
    private void addActiveTab(final TabData tabData, final TablinkWithCount tabLink, final boolean loadData) {
        addIfNotYetAdded(tabLink);
        tabLink.setActive(true);
        tabLink.removeStyleName(CSS_CLASS_HIDDEN);
        addStyles(tabLink.getTabPane(), tabData.getCSSClass());

        final TabData.TabSelectHandler tabSelectHandler = tabData.getTabSelectHandler();
        if (loadData && tabSelectHandler != null) {
            tabSelectHandler.handleTabSelection(tabLink.getTabPane());
        }
    }

    private void addIfNotYetAdded(final Widget w) {
        // Widgets that are attached or already have a parent are skipped, so re-rendering never
        // adds a widget twice.
        if (!w.isAttached()) {
            if (w.getParent() == null) {
                _tabPanel.add(w);
            }
        }
    }

    /**
     * Add-menu entries are recreated on every render; renderTabs clears _addContentTab first.
     */
    private void addDropdownTabs(final Iterable<DropdownTabData> dropdownTabs) {
        for (final DropdownTabData tabData : dropdownTabs) {
            NavLink navLink = new NavLink();
            navLink.setText(tabData._title);
            navLink.setTitle(tabData._title);
            navLink.addClickHandler(tabData._clickHandler);
            _addContentTab.add(navLink);
        }
    }

    @Nonnull
    private TablinkWithCount getTabLink(final TabData tabData) {
        // An existing link is returned by token, which keeps handlers and counts across renders.
        final TablinkWithCount existingTab = _tabLinks.get(tabData.getTabToken());
        if (existingTab != null) {
            return existingTab;
        }
        final TablinkWithCount tabLink = new TablinkWithCount();
        tabLink.setTargetHistoryToken(tabData.getTabToken());
        tabLink.setText(tabData.getTabTitle());
        tabLink.setTitle(tabData.getTabTitle());

        final Long itemCount = tabData.getItemCount();
        if (itemCount != null) {
            tabLink.setCount(itemCount);
        }

        tabLink.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(final ClickEvent event) {
                // A click only pushes the token into History; tab selection then happens through
                // history handling.
                History.newItem(tabData.getTabToken());
            }
        });
        _tabLinks.put(tabData.getTabToken(), tabLink);
        return tabLink;
    }

    @Override
    public void setTabCount(final String tabToken, final long count) {
        // Both maps are checked because the same token may have a bar link and a menu copy at the
        // same time.
        HasCount hasCount = _dropdownLinks.get(tabToken);
        if (hasCount != null) {
            hasCount.setCount(count);
        }
        final TablinkWithCount tablink = _tabLinks.get(tabToken);
        if (tablink != null) {
            tablink.setCount(count);
        }
    }

    private void addStyles(final Widget widget, final Iterable<String> styles) {
        for (String s : styles) {
            widget.addStyleName(s);
        }
    }

    @Override
    public Widget asWidget() {
        return _tabWidget;
    }

    @Override
    public void setVisible(final boolean visible) {
        _tabWidget.setVisible(visible);
    }
}
