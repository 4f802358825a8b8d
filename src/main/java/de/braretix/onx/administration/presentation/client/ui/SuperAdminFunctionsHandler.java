/*
 * Builds the super-admin functions page for its history token: a base page is handed to the
 * callback right away, and its content is filled in when the allowed system actions arrive from
 * the admin mediator. The handler holds no state, is reached through the single INSTANCE and takes
 * no token parameters.
 */
package de.braretix.onx.administration.presentation.client.ui;

import com.ellebex.toro.account.presentation.ui.SuperAdminFunctionsWidget;
import com.ellebex.toro.admin.presentation.ui.AdminMediator;
import com.ellebex.toro.client.mediator.HistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryTokenState;
import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.JustBasePage;
import de.braretix.onx.common.shared.model.action.Action;

import java.util.HashSet;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class SuperAdminFunctionsHandler implements HistoryItemHandler {

  public static final SuperAdminFunctionsHandler INSTANCE = new SuperAdminFunctionsHandler();

  private SuperAdminFunctionsHandler() {
    super();
  }

  @Override
  public void createWidget(final ClientFactory clientFactory, final HistoryTokenState state, final WidgetCreatedCallback callback,
      final PageTitleCallback titleCallback) {
    try {
      final JustBasePage page = clientFactory.commonClientFactory().justBasePage();
      AdminMediator.getInstance().getAllowedSystemActions(new ErrorHandlingAsyncCallback<HashSet<Action>>(clientFactory) {

        @Override
        public void handleSuccess(final HashSet<Action> result) {
          page.setContent(new SuperAdminFunctionsWidget(clientFactory, result));
        }

        @Override
        public void handleFailure(final Throwable cause) {
          super.handleFailure(cause);
        }
      });
      // The page is passed on without waiting for the action request, so its content is only set
      // later in handleSuccess; if the request fails the content stays unset and the failure goes
      // to the inherited error handling.
      callback.onWidgetCreated(page);
    } catch (final RuntimeException e) {
      callback.onCreationFailed(e);
    }
  }

  @Override
  public Object[] getDefaultParams() {
    // No default parameters, matching the empty parameter type string returned below.
    return null;
  }

  @Override
  public @Nonnull String getParamTypes() {
    return "";
  }
}
