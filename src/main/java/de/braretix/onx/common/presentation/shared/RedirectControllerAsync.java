package de.braretix.onx.common.presentation.shared;

import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.presentation.shared.model.RedirectTarget;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * GWT async counterpart of RedirectController; keep signatures in step.
 */
@ParametersAreNonnullByDefault
public interface RedirectControllerAsync {

    void getRedirectinfo(String oldItemId, AsyncCallback<RedirectTarget> callback);
}
