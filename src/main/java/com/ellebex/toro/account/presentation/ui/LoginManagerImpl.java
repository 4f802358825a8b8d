package com.ellebex.toro.account.presentation.ui;

import com.ellebex.toro.account.presentation.client.LoginController;
import com.ellebex.toro.account.presentation.client.LoginControllerAsync;
import com.ellebex.toro.account.presentation.client.ProfileStatusEvent;
import com.ellebex.toro.account.shared.model.LoginInfoBean;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.shared.util.UrlUtil;
import com.ellebex.toro.util.client.LoggingUtil;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.authorization.presentation.client.LoginManager;
import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Set;

import javax.annotation.CheckForNull;

/**
 * stores the current login state and allows callbacks if the user is logged in
 *
 */
public class LoginManagerImpl implements LoginManager {
    /**
     * Single shared instance, so the cached user and permissions are the same for every caller in
     * the page.
     */
    private final static LoginManagerImpl INSTANCE = new LoginManagerImpl();
    /**
     * Runs as a field initializer, before the empty constructor body.
     */
    private final LoginControllerAsync _loginServiceProxy = createProxy();
    private final LinkedList<LoggedInCallback> _loggedInCallbacks = new LinkedList<>();
    private PersonTeaserModel _user;
    private Set<Action> _may = new HashSet<>();

    private LoginManagerImpl() {

    }

    private LoginControllerAsync createProxy() {
	final LoginControllerAsync loginServiceProxy = (LoginControllerAsync) GWT
		.create(LoginController.class);
	// Points the proxy at LoginController.URL explicitly.
	UrlUtil.setRemoteServiceUrl(loginServiceProxy, LoginController.URL);
	return loginServiceProxy;
    }

    public static LoginManagerImpl getInstance() {
	return INSTANCE;
    }

    /**
     * True if the user may do the given action, false otherwise. May only be
     * called after a successful login or session check!
     * 
     * @return if the user has permission to do the given action
     */
    public boolean may(final Action action) {
	// Empty until a successful session check has stored permissions, so this is false before one.
	return _may.contains(action);
    }

    /**
     * Meant to use by callbacks that are called after login events. Updates
     * the login state before calling the delegate and notifies the logged in
     * callbacks afterwards.
     *
     */
    private class OnLoginOrCheckForSession
	    extends
	    ErrorHandlingAsyncCallback<com.ellebex.toro.account.shared.model.LoginInfoBean> {
	private final AsyncCallback<com.ellebex.toro.account.shared.model.LoginInfoBean> _delegate;

	/**
	 * Create a callback that forwards to the given delegate callback.
	 */
	public OnLoginOrCheckForSession(
		final AsyncCallback<LoginInfoBean> callback) {
	    this._delegate = callback;
	}

	@Override
	public void handleSuccess(final LoginInfoBean res) {
	    // A null result leaves the previous user and permissions unchanged.
	    if (res != null) {
		_user = res.getPerson();
		if (_user != null) {
		    // Permissions are kept only when a person came back; otherwise they are cleared.
		    _may = res.getMay();
		} else {
		    _may = new HashSet<>();
		}
	    }
	    // The delegate runs after the state update, so it already sees the new user and
	    // permissions.
	    _delegate.onSuccess(res);
	    if (_user != null) {
		for (LoggedInCallback l : _loggedInCallbacks) {
		    // Each callback is isolated, so one that throws does not stop the rest.
		    try {
			l.onLoggedIn();
		    } catch (RuntimeException e) {
			LoggingUtil.error(this,
				"Error while calling logged in callbacks", e);
		    }
		}
		// Cleared after a run with a user, so each registered callback fires at most once.
		_loggedInCallbacks.clear();
	    }
	}

	@Override
	public void handleFailure(final Throwable t) {
	    // Failure clears permissions but keeps any previously cached user.
	    _may = new HashSet<>();
	    _delegate.onFailure(t);
	}
    }

    public static interface LoggedInCallback {

	void onLoggedIn();
    }

    @Override
    public void isLoggedIn(final LoginCallback cb) {
	// A cached user is answered at once, without a server round trip.
	if (_user != null) {
	    cb.isLoggedIn(_user.getId());
	} else {
	    // This path caches the user but neither stores permissions nor runs the logged-in
	    // callbacks.
	    _loginServiceProxy.checkForSession(new AsyncCallback<LoginInfoBean>() {
		@Override
		public void onSuccess(final LoginInfoBean loginInfoBean) {
		    if (loginInfoBean != null && loginInfoBean.getPerson() != null) {
			_user = loginInfoBean.getPerson();
			cb.isLoggedIn(_user.getId());
		    } else {
			cb.isNotLoggedIn();
		    }
		}
		
		@Override
		public void onFailure(final Throwable t) {
		    // Any failure is reported as not logged in.
		    cb.isNotLoggedIn();
		}
	    });
	}
    }

    public PersonTeaserModel getUser() {
	return _user;
    }

    /**
     * The id of the logged-in person, or null before a session check found one.
     */
    @CheckForNull
    public PersonId getPersonId() {
	return _user != null ? _user.getId() : null;
    }

    public void checkForSession(
	    final AsyncCallback<LoginInfoBean> callback) {
	_loginServiceProxy
		.checkForSession(new OnLoginOrCheckForSession(callback));
    }

    /**
     * Like {@link #checkForSession(AsyncCallback)}; when the check finds another person than
     * before, a {@link ProfileStatusEvent} is fired on the event manager after the callback ran.
     */
    public void checkForSession(
	    final AsyncCallback<LoginInfoBean> callback, final EventManager eventManager) {
	final PersonId previousPersonId = getPersonId();
	checkForSession(new AsyncCallback<LoginInfoBean>() {
	    @Override
	    public void onSuccess(final LoginInfoBean result) {
		callback.onSuccess(result);
		if (!Objects.equals(previousPersonId, getPersonId())) {
		    eventManager.handleEvent(ProfileStatusEvent.INSTANCE);
		}
	    }

	    @Override
	    public void onFailure(final Throwable caught) {
		callback.onFailure(caught);
	    }
	});
    }
}
