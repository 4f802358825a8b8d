package de.braretix.onx.mail.business;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.EntityId;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Mail service to send an email to recommend an entity.
 */
public interface EntityRecommendationMailService {

	/**
	 * Send Mail to multiple recipients.
	 * 
	 * @param entityId
	 *            the entity which is recommended
	 * @param recipients
	 *            the ids of the recipients
	 * @param authContext
	 *            the persons actual context
	 * @param message
	 *            a message from the onxeo user to his friend
	 * @param componentTypes
	 *            types of the components that can be set by the initiator
	 */
	void sendEntityRecommendationEmail(@Nonnull EntityId entityId,
			@Nonnull Set<PersonId> recipients,
			@Nonnull AuthorizationCheckContextWithUserId authContext,
			@Nonnull String message,
			@Nonnull Set<ComponentType> componentTypes);

}
