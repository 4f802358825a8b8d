/*
 * Turns the administration history token into a page: createWidget builds a presenter whose view
 * is placed inside an expanded page frame and hands that page to the callback, while
 * createAdministrationToken produces the matching token carrying one tab name. The handler holds
 * no state and is reached through the single INSTANCE.
 */
package de.braretix.onx.administration.presentation.client.ui;

import com.ellebex.toro.client.mediator.HistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryManager;
import com.ellebex.toro.client.mediator.HistoryTokenState;
import com.ellebex.toro.client.mediator.PageTitleCallback;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.JustPageExpanded;
import de.braretix.onx.common.shared.util.HistoryToken;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The {@link HistoryItemHandler} for the administration. You can end up here
 * with the token {@link HistoryToken#MODIFY_DEFAULT_ENTITY_DESIGN}.
 * <p>
 */
@ParametersAreNonnullByDefault
public final class AdministrationHandler implements HistoryItemHandler {

  public static final AdministrationHandler INSTANCE = new AdministrationHandler();

  private AdministrationHandler() {
    super();
  }

  @Override
  public void createWidget(final ClientFactory clientFactory, final HistoryTokenState state, final WidgetCreatedCallback callback,
      final PageTitleCallback titleCallback) {
    // Any runtime error while building the frame, presenter or view is reported through
    // onCreationFailed instead of being thrown to the caller.
    try {
      final JustPageExpanded page = clientFactory.commonClientFactory().justPageExpanded();
      final AdministrationView.AdministrationPresenter administrationPresenter = new AdministrationPresenterImpl(clientFactory, titleCallback);
      page.setContent(administrationPresenter.getViewWidget());
      callback.onWidgetCreated(page);
    } catch (final RuntimeException e) {
      callback.onCreationFailed(e);
    }
  }

  @Override
  public Object[] getDefaultParams() {
    return new Object[] { AdministrationView.AdministrationTab.DESIGN };
  }

  @Override
  public String getParamTypes() {
    // Must stay consistent with getDefaultParams and with the single tab-name parameter written by
    // createAdministrationToken.
    return "S";
  }

  @Nonnull
  public static String createAdministrationToken(final HistoryManager historyManager, final AdministrationView.AdministrationTab tab) {
    // The enum constant's name, for example DESIGN, becomes the token's only string parameter, in
    // line with the "S" parameter type.
    return historyManager.createHistoryItem(HistoryToken.MODIFY_DEFAULT_ENTITY_DESIGN, tab.name());
  }

}
