package de.braretix.onx.mail.business;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.person.model.DBPerson;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Declares the mail that confirms an address change; every parameter of sendNewmailActivationEmail
 * is non-null by annotation.
 */
public interface PersonActivateNewEmailMailService
{
	/**
	 * Sends an email to the given newEmail containing a link to activate
	 * changing the email. The link is only valid for the mail address,
	 * therefore from now on the login has to be with the new emailaddress.
	 */
	@ParametersAreNonnullByDefault
	void sendNewmailActivationEmail(final String newEmail,
	        final DBPerson person,
	        AuthorizationCheckContextWithUserId authorizationCheckContext);
}
