/*
 * Answers the session check on the server by resolving the current user's authorization context,
 * loading that person and returning a teaser model of them plus the permitted subset of a fixed
 * action set. Spring injects the three services. The context is fetched once per call and handed
 * to both the teaser lookup and the permission check, so both describe the same user.
 */
package com.ellebex.toro.account.presentation.server;

import com.ellebex.toro.account.presentation.client.LoginController;
import com.ellebex.toro.account.shared.model.LoginInfoBean;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.profile.business.ProfileTeaserService;

import java.util.HashSet;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LoginControllerImpl implements LoginController {

    /**
     * Only these actions are ever checked, so the returned permission set can hold no others.
     */
    private static final ImmutableSet<Action> CHECK_ACTIONS = ImmutableSet
	    .of(StaticAction.ADMIN_MODIFY_DEFAULT_DESIGN);

    @Autowired
    private PersonService _personService;
    
    @Autowired
    private ProfileTeaserService _profileTeaserService;

    @Autowired
    private SessionAuthorizationContextProvider _authorizationContextProvider;

    @Override
    public LoginInfoBean checkForSession() throws ServiceException {

	final AuthorizationContext auth = _authorizationContextProvider
		.getAuthorizationContextForCurrentUser();
	final PersonId userId = auth.getUserId();
	final LoginInfoBean loginInfo = new LoginInfoBean();

	DBPerson person = _personService.getPersonByIdNotNull(userId);
	loginInfo.setPerson(_profileTeaserService.getPersonTeaserModelByDBPerson(
    		person,
    		auth));
	// An immutable copy gives the bean a fixed snapshot of the permitted actions.
	loginInfo.setMay(ImmutableSet.copyOf(getCheckedActions(auth)));

	return loginInfo;
    }

    private HashSet<Action> getCheckedActions(
	    final AuthorizationContext auth) {
	
	// Asks the context which of the checked actions it allows and copies that answer into a new
	// set.
	return new HashSet<>(auth.may(CHECK_ACTIONS));
    }

}
