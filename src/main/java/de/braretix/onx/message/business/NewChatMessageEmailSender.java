/*
 * Declares a no-argument mail send and a render limit of ten messages.
 */
package de.braretix.onx.message.business;

public interface NewChatMessageEmailSender {

	int MAX_MESSAGES_TO_RENDER = 10;

	void sendMail();

}
