package de.braretix.onx.menu.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.NavList;
import com.github.gwtbootstrap.client.ui.NavWidget;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.user.client.ui.Anchor;

import de.braretix.onx.menu.shared.model.ExpandStatus;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * One entry of the left menu: an icon link, and below it the list of its child entries. Entries with
 * children get a toggle that expands and collapses the child list, unless they are always expanded.
 */
public class MenuIconLink extends NavWidget implements HasMenuIconLinks {

  private static final String EXPANDED_STYLE = "expanded";
  private static final String COLLAPSED_STYLE = "collapsed";

  private final NavList _children = new NavList();
  private final Anchor _expandToggle = new Anchor();
  private final boolean _alwaysExpanded;
  private boolean _expanded;

  public MenuIconLink(@Nonnull final IconType icon,
                      @Nonnull final String title,
                      @Nonnull final ExpandStatus expandStatus,
                      final boolean hasChildren) {
    super();
    setIcon(icon);
    setTextAndTitle(title);
    addStyleName("menu-icon-link");
    _alwaysExpanded = expandStatus == ExpandStatus.ALWAYS_EXPANDED;
    _expanded = expandStatus != ExpandStatus.COLLAPSED;

    _expandToggle.addStyleName("menu-icon-link-toggle");
    _expandToggle.addClickHandler((final ClickEvent event) -> {
      event.preventDefault();
      event.stopPropagation();
      setExpanded(!_expanded);
    });
    _expandToggle.setVisible(hasChildren && !_alwaysExpanded);
    addWidget(_expandToggle);

    _children.addStyleName("menu-icon-link-children");
    addWidget(_children);
    applyExpandState();
  }

  public MenuIconLink(@Nonnull final IconType icon,
                      @Nonnull final String title,
                      @Nonnull final String historyToken,
                      @Nonnull final ExpandStatus expandStatus,
                      final boolean hasChildren) {
    this(icon, title, expandStatus, hasChildren);
    setTargetHistoryToken(historyToken);
  }

  /**
   * Sets the visible text of the link and its tooltip to the same string.
   */
  public void setTextAndTitle(@Nonnull final String text) {
    setText(text);
    getAnchor().setTitle(text);
  }

  public boolean isExpanded() {
    return _expanded;
  }

  public void setExpanded(final boolean expanded) {
    // Always-expanded entries cannot be folded.
    _expanded = expanded || _alwaysExpanded;
    applyExpandState();
  }

  private void applyExpandState() {
    _children.setVisible(_expanded);
    _expandToggle.setStyleName(EXPANDED_STYLE, _expanded);
    _expandToggle.setStyleName(COLLAPSED_STYLE, !_expanded);
  }

  /**
   * Shows or hides the icon in front of the link text; the text stays.
   */
  public void setIconVisible(final boolean visible) {
    final NodeList<Element> icons = getAnchor().getElement().getElementsByTagName("i");
    for (int i = 0; i < icons.getLength(); i++) {
      final Style style = icons.getItem(i).getStyle();
      if (visible) {
        style.clearDisplay();
      } else {
        style.setDisplay(Style.Display.NONE);
      }
    }
  }

  /**
   * Adds a style name to the anchor that wraps the icon and the text.
   */
  public void addIconWrapperStyleName(@Nullable final String styleName) {
    if (styleName != null && !styleName.isEmpty()) {
      getAnchor().addStyleName(styleName);
    }
  }

  @Override
  public void addMenuIconLink(final MenuIconLink menuIconLink) {
    _children.add(menuIconLink);
    _expandToggle.setVisible(!_alwaysExpanded);
  }
}
