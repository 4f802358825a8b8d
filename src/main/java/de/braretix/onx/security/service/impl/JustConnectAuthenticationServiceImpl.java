/*
 * Turns a username and password into a stored DBPerson. The credentials are trimmed and handed to
 * the qualified AuthenticationManager. The resulting principal must be a JustConnectUser, which
 * the UserDetailsChecker then checks, and its id is looked up through PersonReadDataService. An
 * AuthenticationException from the manager or the checker is logged and rethrown as a
 * LoginException whose code comes from the AuthenticationExceptionErrorCodeMapper, so
 * authentication failures reach callers as a LoginException rather than a Spring exception.
 */
package de.braretix.onx.security.service.impl;

import static de.braretix.onx.person.shared.model.LoginException.LoginErrorCode.ACCOUNT_NOT_ACTIVE;
import static de.braretix.onx.person.shared.model.LoginException.LoginErrorCode.BAD_PASSWORD_OR_USERNAME;

import com.google.common.base.Strings;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.business.PersonReadDataService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.LoginException;
import de.braretix.onx.person.shared.model.LoginException.LoginErrorCode;
import de.braretix.onx.security.SecurityUtils;
import de.braretix.onx.security.model.JustConnectUser;
import de.braretix.onx.security.service.AuthenticationExceptionErrorCodeMapper;
import de.braretix.onx.security.service.JustConnectAuthenticationService;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetailsChecker;
import org.springframework.stereotype.Service;

@Service("authenticationService")
public class JustConnectAuthenticationServiceImpl implements JustConnectAuthenticationService {

    private static final Logger LOG = LoggerFactory.getLogger(JustConnectAuthenticationServiceImpl.class);

    private final AuthenticationManager _authenticationManager;
    private final UserDetailsChecker _userValidator;
    private final AuthenticationExceptionErrorCodeMapper _errorMapper;
    private final PersonReadDataService _personReadDataService;

    @Autowired
    public JustConnectAuthenticationServiceImpl(
            @Qualifier("authenticationManager") final AuthenticationManager authenticationManager,
            final UserDetailsChecker userValidator,
            final AuthenticationExceptionErrorCodeMapper errorMapper, final PersonReadDataService personReadDataService) {
        _authenticationManager = authenticationManager;
        _userValidator = userValidator;
        _errorMapper = errorMapper;
        _personReadDataService = personReadDataService;
    }

    @Override
    public DBPerson authenticate(final String username, final String password) throws LoginException {
        // Authentication runs first, and the person is loaded only after it succeeds. If a valid
        // login's person id resolves to no record, the error is ACCOUNT_NOT_ACTIVE rather than a
        // bad password.
        DBPerson existingPerson = _personReadDataService.getPersonById(authenticateToPersonId(username, password));
        if (existingPerson == null) {
            throw new LoginException(ACCOUNT_NOT_ACTIVE);
        }
        return existingPerson;
    }

    private PersonId authenticateToPersonId(final String username, final String password) throws LoginException {
        return SecurityUtils.getUserId(authenticateToUser(username, password));
    }

    private JustConnectUser authenticateToUser(final String username, final String password) throws LoginException {
        try {
            // Both values are trimmed before authentication, so " user1 " and "user1" authenticate
            // the same way. A null username or password becomes an empty string instead of
            // reaching the manager as null.
            final Authentication authentication = _authenticationManager.authenticate(
                    new UsernamePasswordAuthenticationToken(trimmedNotNull(username), trimmedNotNull(password)));
            return checkForValidUser(authentication);
        } catch (final AuthenticationException ae) {
            // The raw, untrimmed username is logged together with the cause. The mapper alone
            // decides which LoginErrorCode the caller receives.
            LOG.info("authentication for username " + username + " failed! ", ae);
            final LoginErrorCode errorCode = _errorMapper.getErrorCode(ae);
            throw new LoginException(errorCode);
        }
    }

    private JustConnectUser checkForValidUser(final Authentication authentication) throws LoginException {
        // If the principal is of another type, the log message points to the security setup, but
        // the caller still sees only BAD_PASSWORD_OR_USERNAME. The details go only to the error
        // log.
        final JustConnectUser user = SecurityUtils.getJustConnectUser(authentication);
        if (user == null) {
            LOG.error(
                    "Unexpected principal found in authentication {}! Please make sure security is setup to return a JustConnectUser as principal!",
                    authentication);
            throw new LoginException(BAD_PASSWORD_OR_USERNAME);
        }
        try {
            // The UserDetailsChecker runs only after the manager has accepted the credentials. Its
            // AuthenticationException is mapped the same way as a failure from the manager itself.
            _userValidator.check(user);
            return user;
        } catch (final AuthenticationException ae) {
            LOG.info("authentication for username " + user.getUsername() + " failed! ", ae);
            final LoginErrorCode errorCode = _errorMapper.getErrorCode(ae);
            throw new LoginException(errorCode);
        }
    }

    private static String trimmedNotNull(final @Nullable String s) {
        return Strings.nullToEmpty(s).trim();
    }
}
