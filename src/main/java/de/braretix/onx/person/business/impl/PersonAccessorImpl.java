/*
 * Spring service that answers username lookups by treating each username as an email address and
 * passing it to the person service, optionally narrowed to one tenant.
 */
package de.braretix.onx.person.business.impl;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonAccessor;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Resolves login usernames, which are looked up as email addresses.
 */
@Service("personAccessor")
public class PersonAccessorImpl implements PersonAccessor {

    /**
     * Set once by the constructor and never reassigned, so both lookups use the same service.
     */
    private final PersonService _personService;

    @Autowired
    @ParametersAreNonnullByDefault
    public PersonAccessorImpl(
            PersonService personService) {
        _personService = personService;
    }

    @Override
    public DBPerson getPersonByUsername(String username) {
        // Returns the person service's result for the email as is, with no conversion or check
        // here.
        return _personService.getPersonByEmail(username);
    }

    @Override
    public DBPerson getPersonByUsernameAndTenant(String username, TenantId tenantId) {
        return _personService.getPersonByEmailAndTenant(username, tenantId);
    }
}
