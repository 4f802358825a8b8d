/*
 * Static helper that tells whether a chat message is a text or an attachment message; the private
 * constructor keeps the class from being instantiated.
 */
package de.braretix.onx.message.util;

import de.braretix.onx.chat.model.AttachmentChatMessage;
import de.braretix.onx.chat.model.ChatMessage;
import de.braretix.onx.chat.model.TextChatMessage;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class ChatMessages {

	private ChatMessages() {
		super();
	}

	public static boolean isTextOrAttachmentMessage(final ChatMessage message){
		return message instanceof TextChatMessage || message instanceof AttachmentChatMessage;
	}

}
