/*
 * Authenticates a username and password through the Spring Security authentication manager and
 * resolves the accepted principal to a stored person. authenticate calls authenticateToPersonId,
 * which calls authenticateToUser; that trims both inputs, delegates to the manager and passes the
 * result to checkForValidUser, which requires a JustConnectUser principal and runs the user
 * details checker on it. An AuthenticationException from the manager or from the checker becomes a
 * LoginException whose code comes from the error mapper. A missing person after successful
 * authentication yields ACCOUNT_NOT_ACTIVE.
 */
package de.braretix.onx.security.service.impl;

import com.google.common.base.Strings;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.business.PersonReadDataService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.LoginException;
import de.braretix.onx.security.SecurityUtils;
import de.braretix.onx.security.model.JustConnectUser;
import de.braretix.onx.security.service.AuthenticationExceptionErrorCodeMapper;
import de.braretix.onx.security.service.JustConnectAuthenticationService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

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
@ParametersAreNonnullByDefault
public class JustConnectAuthenticationServiceImpl implements JustConnectAuthenticationService {
	private static final Logger LOG = LoggerFactory.getLogger(JustConnectAuthenticationServiceImpl.class);

	private final AuthenticationManager _authenticationManager;
	private final UserDetailsChecker _userValidator;
	private final AuthenticationExceptionErrorCodeMapper _errorMapper;
	private final PersonReadDataService _personReadDataService;

	/**
	 * Creates new user authentication service with validation provider and the user
	 * DAO class.
	 * 
	 * @param authenticationManager   the class for authentication
	 * @param userValidator     the user validator
	 * @param errorMapper       maps authentication exceptions to login error codes
	 * @param personReadDataService the service to read persons
	 */
	@Autowired
	public JustConnectAuthenticationServiceImpl(@Qualifier("authenticationManager") AuthenticationManager authenticationManager, UserDetailsChecker userValidator,
			AuthenticationExceptionErrorCodeMapper errorMapper, PersonReadDataService personReadDataService) {
		_authenticationManager = authenticationManager;
		_userValidator = userValidator;
		_errorMapper = errorMapper;
		_personReadDataService = personReadDataService;
	}

	@Override
	public DBPerson authenticate(String username, String password) throws LoginException {
		// The person lookup runs only after authentication succeeded, since any LoginException
		// from the chain is thrown before getPersonById is called.
		DBPerson existingPerson = _personReadDataService.getPersonById(authenticateToPersonId(username, password));
		// Credentials were accepted but no person came back for the id, so the login is reported
		// as an inactive account rather than as bad credentials.
		if (existingPerson == null) {
			throw new LoginException(LoginException.LoginErrorCode.ACCOUNT_NOT_ACTIVE);
		}
		return existingPerson;
	}

	private PersonId authenticateToPersonId(String username, String password) throws LoginException {
		return SecurityUtils.getUserId(authenticateToUser(username, password));
	}

	private JustConnectUser authenticateToUser(String username, String password) throws LoginException {
		try {

			// Null inputs become empty strings and surrounding whitespace is stripped, so " alice
			// " and "alice" authenticate alike.
			Authentication authentication = _authenticationManager.authenticate(new UsernamePasswordAuthenticationToken(trimmedNotNull(username), trimmedNotNull(password)));
			return checkForValidUser(authentication);
		} catch (AuthenticationException ae) {
			// The logged username is the raw argument, not the trimmed value sent to the manager.
			LOG.info("authentication for username " + username + " failed! ", ae);
			LoginException.LoginErrorCode errorCode = _errorMapper.getErrorCode(ae);
			throw new LoginException(errorCode);
		}
	}

	@Nonnull
	private JustConnectUser checkForValidUser(Authentication authentication) throws LoginException {
		JustConnectUser user = SecurityUtils.getJustConnectUser(authentication);
		// A null user means the authentication carried some other kind of principal; the caller
		// only sees BAD_PASSWORD_OR_USERNAME while the details go to the error log.
		if (user == null) {
			LOG.error("Unexpected principal found in authentication {}! Please make sure security is setup to return a JustConnectUser as principal!", authentication);
			throw new LoginException(LoginException.LoginErrorCode.BAD_PASSWORD_OR_USERNAME);
		}
		try {
			// The checker runs only after the manager accepted the credentials, and its failures
			// are mapped through the same error mapper as authentication failures.
			_userValidator.check(user);
			return user;
		} catch (AuthenticationException ae) {
			LOG.info("authentication for username " + user.getUsername() + " failed! ", ae);
			LoginException.LoginErrorCode errorCode = _errorMapper.getErrorCode(ae);
			throw new LoginException(errorCode);
		}
	}

	@Nonnull
	private static String trimmedNotNull(@Nullable String s) {
		// Example: null gives "" and "  bob\t" gives "bob".
		return Strings.nullToEmpty(s).trim();
	}
}
