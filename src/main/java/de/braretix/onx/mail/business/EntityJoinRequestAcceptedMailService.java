package de.braretix.onx.mail.business;

import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.person.model.DBPerson;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Service to send a mail when a join request to an entity was accepted.
 *
 */
@ParametersAreNonnullByDefault
public interface EntityJoinRequestAcceptedMailService {

	/**
	 * Send mail to IC, for info that AC has accepted the join request
	 *
	 * @param requestor
	 *            AC
	 * @param icPerson
	 *            IC
	 * @param entity
	 *            Entity
	 */
	void sendJoinRequestAcceptedMail(DBPerson requestor, DBPerson icPerson, DBEntity entity);

}
