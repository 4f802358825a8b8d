/*
 * An async callback for join actions. On success it may offer a popup for joining the entity's
 * children, then calls the runAfter hook with the result. Error handling comes from
 * ErrorHandlingAsyncCallback, which receives the client factory.
 */
package de.braretix.onx.common.presentation.client.ui.components;

import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.util.client.HostPropertiesMediator;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.container.presentation.client.ui.JoinChildEntityPopup;
import de.braretix.onx.container.shared.model.EntityInfo;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class JoinEntityCallback<T> extends ErrorHandlingAsyncCallback<T> {

  /**
   * When true, a successful call skips the child-entity popup.
   */
  private final boolean _joinRequest;
  private final EntityInfo _entity;

  public JoinEntityCallback(
      final ClientFactory clientFactory, final boolean joinRequest, final EntityInfo badge) {

    super(clientFactory);
    _joinRequest = joinRequest;
    _entity = badge;
  }

  @Override
  public void handleSuccess(final T result) {

    // The popup is offered only when this is not a join request and the entity type's
    // configuration enables it. The popup call itself checks whether any child entity can be
    // joined. runAfter runs in both cases, after any popup call.
    if (!_joinRequest
        && HostPropertiesMediator.getClientEntityConfig(_entity.getType())
            .isDisplayJoinChildPopupOnJoinEntity()) {

      JoinChildEntityPopup.showIfHasChildEntityToJoin(_entity.getId(),
          _entity.getType());
    }

    runAfter(result);
  }

  /** Runs once on success. */
  @SuppressWarnings("unused")
  protected void runAfter(final @Nullable T result) {
    // nothing to do
  }
}
