package de.braretix.onx.mail.business;

import de.braretix.onx.person.model.DBPerson;

import javax.annotation.Nonnull;

/**
 * Mail service to send mail for re-entering a new password after forgetting the
 * old one.
 */
public interface PasswordForgottenMailService {

	/**
	 * @param person
	 *            The person.
	 * @param uri
	 *            The assigned URI.
	 * @return boolean true on success otherwise false
	 */
	boolean sendPasswordForgottenEmail(@Nonnull DBPerson person,
			@Nonnull String uri);

}
