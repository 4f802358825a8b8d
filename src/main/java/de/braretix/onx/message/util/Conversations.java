/*
 * Static helper that finds someone in a conversation other than the sender.
 */
package de.braretix.onx.message.util;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.message.model.Conversation;

import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class Conversations {
	
	private Conversations(){
		super();
	}
	
	@CheckForNull
	public static PersonId firstRecipientId(final Conversation conversation, final PersonId sender){
		// Current participants are searched before deleted ones: participants [A, B] with sender A
		// give B, participant A with deleted participant C gives C, and null means nobody else is
		// left.
		return Stream.concat(conversation.getParticipants().stream(), conversation.getDeletedParticipants().stream())
				.filter(Predicate.isEqual(sender).negate())
				.findFirst()
				.orElse(null)
		;
	}

}
