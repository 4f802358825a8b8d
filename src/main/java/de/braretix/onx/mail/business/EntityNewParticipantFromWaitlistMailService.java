package de.braretix.onx.mail.business;

import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.person.model.DBPerson;

import javax.annotation.Nonnull;

/**
 * Mail service to send an email to all participants and contact persons of an
 * entity about a person that moved from the waitlist to the participants.
 *
 */
public interface EntityNewParticipantFromWaitlistMailService {

	/**
	 * Send a mail to the participants and contact persons of the given entity.
	 *
	 * @param entity
	 *            The entity.
	 * @param person
	 *            The person that joined the course.
	 */
	void sendNewParticipantFromWaitlistMail(@Nonnull DBEntity entity,
			@Nonnull DBPerson person);

}
