/*
 * Presents the administration page: the constructor obtains its view from the client factory,
 * styles the tab panel, starts tab setup and sets the page title. Tabs arrive asynchronously,
 * because the design tab is only added once a session check reports that the user may modify the
 * default design, and this presenter adds no tab before then. getViewWidget exposes the view for
 * placement in a page.
 */
package de.braretix.onx.administration.presentation.client.ui;

import com.ellebex.toro.account.presentation.ui.LoginManagerImpl;
import com.ellebex.toro.account.shared.model.LoginInfoBean;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.presentation.client.ui.design.DefaultThemeEditorPresenter;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The presenter for {@link AdministrationView}.
 * <p>
 */
@ParametersAreNonnullByDefault
public class AdministrationPresenterImpl implements AdministrationView.AdministrationPresenter {

  private final AdministrationView _administrationView;

  public AdministrationPresenterImpl(final ClientFactory clientFactory, final PageTitleCallback titleCallback) {
    // Passing this before the constructor finishes lets the view hold its presenter; the field
    // must be assigned before initTabs runs, because its callback uses it.
    _administrationView = clientFactory.administrationClientFactory().getAdministrationView(this);

    _administrationView.addTabPanelStyleName("entity-settings-tab-panel");
    initTabs(clientFactory);
    titleCallback.setPageTitle(I18nMediator.ADMINISTRATION.administration());
  }

  private void initTabs(final ClientFactory clientFactory) {

    // the design tab is only added if the current user may modify the default design
    LoginManagerImpl.getInstance().checkForSession(new ErrorHandlingAsyncCallback<LoginInfoBean>() {
      @Override
      public void handleSuccess(final LoginInfoBean result) {
        // Without that permission the callback does nothing, so the view stays without tabs.
        if (result.getMay().contains(StaticAction.ADMIN_MODIFY_DEFAULT_DESIGN)) {
          SimplePanel modifyDefaultDesignPanel = new SimplePanel();
          modifyDefaultDesignPanel.addStyleName("admin-default-design-panel");
          DefaultThemeEditorPresenter themeEditorPresenter = new DefaultThemeEditorPresenter(clientFactory);
          // The theme editor renders into the panel before the panel becomes the tab content, and
          // the new tab is selected right after it is added.
          themeEditorPresenter.show(modifyDefaultDesignPanel);
          _administrationView.addTab(AdministrationView.AdministrationTab.DESIGN, modifyDefaultDesignPanel,
              I18nMediator.ADMINISTRATION.administrateDefaultDesign());
          _administrationView.selectTab(AdministrationView.AdministrationTab.DESIGN);
        }
      }
    }, clientFactory.eventManager());

  }

  @Override
  public Widget getViewWidget() {
    return _administrationView.asWidget();
  }

}
