/*
 * Declares what the administration presenter needs from its view: adding tabs keyed by
 * AdministrationTab with a display name, selecting a tab, styling the tab panel, and, in the
 * nested presenter interface, exposing the view's widget.
 */
package de.braretix.onx.administration.presentation.client.ui;

import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The view for {@link AdministrationPresenterImpl}.
 * <p>
 */
@ParametersAreNonnullByDefault
public interface AdministrationView extends IsWidget {

  public enum AdministrationTab {
    DESIGN,
    NAVIGATION;
  }

  void addTab(final AdministrationTab tab, final Widget widget, final String name);

  void selectTab(final AdministrationTab tab);

  void addTabPanelStyleName(String styleName);

  @ParametersAreNonnullByDefault
  public interface AdministrationPresenter {
    @Nonnull
    Widget getViewWidget();
  }

}
