/*
 * Declares the GWT remote service that client code calls to learn whether the current session has
 * a logged-in user.
 */
package com.ellebex.toro.account.presentation.client;

import com.ellebex.toro.account.shared.model.LoginInfoBean;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * login service definition. Implementation like
 * \account\presentation\server\LoginControllerImpl
 */
@RemoteServiceRelativePath(LoginController.URL)
public interface LoginController extends RemoteService {

    /**
     * Relative path shared by the annotation that binds the service and by client code that sets
     * the proxy's URL.
     */
    final static String URL = "/login";

    LoginInfoBean checkForSession() throws ServiceException;

}
