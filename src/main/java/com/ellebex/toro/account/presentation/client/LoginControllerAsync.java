/*
 * Asynchronous twin of the login service, delivering the same result through a callback.
 */
package com.ellebex.toro.account.presentation.client;

import com.ellebex.toro.account.shared.model.LoginInfoBean;
import com.google.gwt.user.client.rpc.AsyncCallback;

public interface LoginControllerAsync {

    void checkForSession(AsyncCallback<LoginInfoBean> callback);

}
