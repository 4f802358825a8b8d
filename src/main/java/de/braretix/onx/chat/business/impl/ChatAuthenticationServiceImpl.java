/*
 * Authenticates chat logins against short-lived passwords stored through the password DAO, and
 * hands such passwords out. authorize splits callers by ChatLogin.parse: names that parse are
 * person logins checked against the stored per-person, per-type password, and all other names are
 * system users keyed by name and server. getChatPassword reuses a stored password and pushes its
 * expiry ten minutes ahead, or writes a new random hex password inside a transaction. System-user
 * passwords live for a day and are replaced on lookup once expired, and the injected clock
 * supplies every timestamp.
 */
package de.braretix.onx.chat.business.impl;

import de.braretix.onx.chat.business.ChatAuthenticationService;
import de.braretix.onx.chat.integration.persistence.JabberTemporaryPasswordDAO;
import de.braretix.onx.chat.integration.persistence.ibatis.model.ExpiringChatSystemUserPasswordIbatisModel;
import de.braretix.onx.chat.model.ChatLogin;
import de.braretix.onx.chat.model.ExpiringChatSystemUserPassword;
import de.braretix.onx.chat.shared.model.ChatUserType;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.util.server.SecureRandomUtil;
import de.braretix.toolbox.clock.Clock;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionException;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

@Service
public class ChatAuthenticationServiceImpl implements ChatAuthenticationService {

	/**
	 * Lifetime of a person chat password, counted from each issue or reuse; a fetch at 12:00 makes
	 * it valid until 12:10.
	 */
	private static final int PASSWD_EXPIRE_MINUTES = 10;

	// one day
	private static final int SYSTEM_PASSWD_EXPIRE_HOURS = 24;

	/**
	 * Grace added to a system-user validUntil in verifySystemUser; a record valid until 12:00 is
	 * still accepted before 12:05.
	 */
	private static final int SYSTEM_PASSWD_EXPIRATION_BUFFER_MINUTES = 5;

	@Autowired
	private JabberTemporaryPasswordDAO _passwordDAO;

	@Autowired
	private TransactionHelper _transactionHelper;

	@Autowired
	private PersonService _personService;

	@Autowired
	private Clock _clock;

	/** {@inheritDoc} */
	@Override
	public boolean authorize(final String user, final String server, final String password) {
		final ChatLogin login = ChatLogin.parse(user);
		// A null parse result means the name is not a person login, so it is checked as a system
		// user on the given server.
		return null == login
				? verifySystemUser(user, server, password)
				: verifyUser(login, password);
	}

	@ParametersAreNonnullByDefault
	private boolean verifyUser(final ChatLogin login, final String password) {
		// Calling equals on the supplied password means a missing stored password (null) yields
		// false instead of an exception.
		return password.equals(_passwordDAO.getByPersonIdAndType(login.getPersonId(), login.getType()));
	}

	@ParametersAreNonnullByDefault
	private boolean verifySystemUser(final String user, final String server, final String password) {
		final ExpiringChatSystemUserPassword systemUserPassword = getSystemUserChatPassword(user, server);
		final DateTime validUntil = systemUserPassword.getValidUntil();
		// A null validUntil means no expiry; otherwise the password counts until the clock passes
		// validUntil plus the buffer.
		return systemUserPassword.getPassword().equals(password)
				&& (validUntil == null
				|| _clock.now().isBefore(validUntil.plusMinutes(SYSTEM_PASSWD_EXPIRATION_BUFFER_MINUTES)));
	}


	/** {@inheritDoc} */
	@Override
	public boolean userExists(final String user) {
		final ChatLogin login = ChatLogin.parse(user);
		// Both a parsable login and an existing person are required, so every name that fails to
		// parse yields false here.
		return login != null && _personService.getPersonById(login.getPersonId()) != null;
	}

	/** {@inheritDoc} */
	@Override
	public String getChatPassword(final ChatUserType userType, final PersonId loggedInPersonId) {
		// Reusing an existing password also extends its validity, so repeated calls keep one
		// password alive instead of rotating it.
		final String actualPasswd = getExistingUnexpiredChatPassword(userType, loggedInPersonId);
		if(actualPasswd != null) {
			return actualPasswd;
		}
		try {
			return _transactionHelper.doInTransaction(new TransactionCallback<String>() {
				@Override
				public String doInTransaction(final TransactionStatus status) {
					final String password = SecureRandomUtil.randomHex();
					final DateTime validTo = _clock.now().plusMinutes(PASSWD_EXPIRE_MINUTES);
					// The update and the insert attempt use the same password and expiry inside
					// one transaction, and that password is what the caller gets back.
					_passwordDAO.update(loggedInPersonId, userType, password, validTo);
					_passwordDAO.tryInsert(loggedInPersonId, userType, password, validTo);
					return password;
				}
			});
		} catch (TransactionException e) {
			// When the write transaction fails, a stored password is looked up again (and
			// extended) and returned; only if none exists does the call fail.
			final String password = getExistingUnexpiredChatPassword(userType, loggedInPersonId);
			if (password == null) {
				throw new IllegalStateException("Error during get temp chat password. " +
						"Couldn't create a new temp password and also don't find an existing temp password!");
			}
			return password;
		}
	}

	@CheckForNull
	private String getExistingUnexpiredChatPassword(@Nonnull final ChatUserType userType,
	                                                @Nonnull final PersonId loggedInPersonId) {
		final String actualPasswd = _passwordDAO.getByPersonIdAndType(loggedInPersonId, userType);
		if(actualPasswd == null) {
			return null;
		}
		// Every successful read moves validTo to now plus ten minutes, so the password stays valid
		// for as long as it keeps being fetched.
		_passwordDAO.update(loggedInPersonId, userType, actualPasswd, _clock.now().plusMinutes(PASSWD_EXPIRE_MINUTES));
		return actualPasswd;
	}

	@Override
	public ExpiringChatSystemUserPassword getSystemUserChatPassword(final String username, final String server) {
		final ExpiringChatSystemUserPasswordIbatisModel dbModel = _passwordDAO.getChatSystemUserPassword(username, server);
		if (dbModel == null) {
			return insertNewSystemUserPassword(username, server);
		}
		final DateTime validUntil = dbModel.getValidUntil();
		// An expired record is overwritten with a new password valid for 24 hours, while a record
		// with a null validUntil is returned as stored.
		if (validUntil != null && validUntil.isBefore(_clock.now())) {
			return updateSystemUserPassword(username, server);
		}
		return new ExpiringChatSystemUserPassword(dbModel.getPassword(), dbModel.getValidUntil());
	}


	@Nonnull
	private ExpiringChatSystemUserPassword insertNewSystemUserPassword(@Nonnull final String username,
	                                                                   @Nonnull final String server) {
		final ExpiringChatSystemUserPassword newPwd = createNewSystemUserPassword();
		_passwordDAO.insertChatSystemUserPassword(username, server, newPwd.getPassword(), newPwd.getValidUntil());
		return newPwd;
	}

	@Nonnull
	private ExpiringChatSystemUserPassword updateSystemUserPassword(@Nonnull final String username,
	                                                                @Nonnull final String server) {
		final ExpiringChatSystemUserPassword updatedPwd = createNewSystemUserPassword();
		_passwordDAO.updateChatSystemUserPassword(username, server, updatedPwd.getPassword(), updatedPwd.getValidUntil());
		return updatedPwd;
	}

	@Nonnull
	private ExpiringChatSystemUserPassword createNewSystemUserPassword() {
		// The expiry is SYSTEM_PASSWD_EXPIRE_HOURS after now, so a password issued at 08:00 is
		// valid until 08:00 twenty-four hours later.
		return new ExpiringChatSystemUserPassword(SecureRandomUtil.randomHex(), _clock.now().plusHours(SYSTEM_PASSWD_EXPIRE_HOURS));
	}
}
