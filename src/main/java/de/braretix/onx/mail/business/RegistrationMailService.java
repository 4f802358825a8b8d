package de.braretix.onx.mail.business;

import de.braretix.onx.person.model.DBPerson;

import javax.annotation.Nonnull;

/**
 * Both parameters are non-null; callers learn of a failed send only through the boolean result.
 */
public interface RegistrationMailService {

    /**
     * Just sends an email with information about the successful registration
     * and contains a link.
     * 
     * @return true if the email could be send.
     */
    boolean sendSuccessfulRegistrationEmail(@Nonnull final DBPerson person,
            @Nonnull final String password);
}
