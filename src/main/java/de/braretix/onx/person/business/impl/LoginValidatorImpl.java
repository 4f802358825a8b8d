/*
 * Decides whether a person may log in, returning the person unchanged when allowed and otherwise
 * throwing a LoginException whose code names the first failing check. The PersonId overload looks
 * the person up through the injected PersonService and passes the result to the DBPerson overload,
 * so both apply the same checks in the same order.
 */
package de.braretix.onx.person.business.impl;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.business.LoginValidator;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.LoginException;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LoginValidatorImpl implements LoginValidator {

    private static final Logger LOG = LoggerFactory.getLogger(LoginValidatorImpl.class);

    private final PersonService _personService;

    @Autowired
    public LoginValidatorImpl(
            final PersonService personService) {

        _personService = personService;
    }

    @Override
    public DBPerson checkPersonForLogin(@Nullable final DBPerson person) throws LoginException {
        // Null and deleted share one error code, so callers cannot tell a missing account from a
        // deleted one; a deleted person who is also blocked still gets BAD_PASSWORD_OR_USERNAME.
        if (person == null || person.isDeleted()) {
            LOG.info("person is null or deleted - throwing BAD_PASSWORD_OR_USERNAME-Error");
            throw new LoginException(LoginException.LoginErrorCode.BAD_PASSWORD_OR_USERNAME);
        } else if (!person.isActive()) {
            LOG.info("person " + person.getId() + " is inactive");
            throw new LoginException(LoginException.LoginErrorCode.ACCOUNT_NOT_ACTIVE);
        } else if (person.isBlocked()) {
            LOG.info("person " + person.getId() + " is blocked");
            throw new LoginException(LoginException.LoginErrorCode.ACCOUNT_BLOCKED);
        } else {
            return person;
        }
    }

    @Override
    public DBPerson checkPersonForLogin(@Nullable final PersonId userId) throws LoginException {
        if (userId == null) {
            LOG.info("person is null - throwing BAD_PASSWORD_OR_USERNAME-Error");
            throw new LoginException(LoginException.LoginErrorCode.BAD_PASSWORD_OR_USERNAME);
        }

        // A null lookup result ends as BAD_PASSWORD_OR_USERNAME in the other overload.
        return checkPersonForLogin(_personService.getPersonById(userId));
    }

}
