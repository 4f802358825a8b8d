package de.braretix.onx.mail.business;

import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.person.model.DBPerson;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Mail service to send emails with a re-activate link.
 */
public interface ActivationLinkMailService {

	/**
	 * Sends a new activation link for the given onx account.
	 * 
	 * @param person
	 *            The person.
	 * @param activationUri
	 *            The new activation link.
	 * @return true if success else false.
	 */
	boolean sendActivationLinkMail(@Nonnull DBPerson person,
			@Nonnull String activationUri);

	/**
	 * Sends a new activation link for the given onx account.
	 * 
	 * @param person
	 *            The person.
	 * @param entity
	 *            An optional entity.
	 * @param activationUri
	 *            The new activation link.
	 * @return true if success else false.
	 */
	boolean sendActivationLinkMail(@Nonnull DBPerson person,
			@Nullable DBEntity entity, @Nonnull String activationUri);

}
