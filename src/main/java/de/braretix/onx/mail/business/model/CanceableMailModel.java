/*
 * Contract for mail models that expose the receiving person's id and the notification type.
 */
package de.braretix.onx.mail.business.model;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.mail.business.MailService;

public interface CanceableMailModel
{

    PersonId getReceiverId();


    MailService.MailNotificationType getNotificationType();

}
