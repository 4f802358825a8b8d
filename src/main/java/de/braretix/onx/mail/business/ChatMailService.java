package de.braretix.onx.mail.business;

import de.braretix.onx.mail.business.model.ChatInfo;
import de.braretix.onx.person.model.DBPerson;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Sends mails with new chat messages for persons waiting for their answer.
 */
@ParametersAreNonnullByDefault
public interface ChatMailService {

	/**
	 * Sends a mail about the given chats to the recipient.
	 * 
	 * @param chatInfos
	 *            Information about the chats to send the mails for.
	 * @param recipient
	 *            The recipient.
	 */
	void sendChatMail(List<ChatInfo> chatInfos, DBPerson recipient);

}
