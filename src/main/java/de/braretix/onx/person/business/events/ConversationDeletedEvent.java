/*
 * Server event describing a deleted conversation: who deleted it, which persons it affects, and
 * the conversation itself. The constructor stores the three references as given and the getters
 * hand them back unchanged, so the event carries no logic beyond holding them.
 */
package de.braretix.onx.person.business.events;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.message.model.Conversation;

import javax.annotation.Nonnull;

public class ConversationDeletedEvent implements ServerEvent{

	private final ImmutableSet<PersonId> _affectedPersonIds;
	private final PersonId _deletingPersonId;
	private final Conversation _conversation;

	public ConversationDeletedEvent(final ImmutableSet<PersonId> affectedPersonIds, final PersonId deletingPersonId, final Conversation conversation) {
		_affectedPersonIds = affectedPersonIds;
		_deletingPersonId = deletingPersonId;
		_conversation = conversation;
	}
	
	@Nonnull
	public ImmutableSet<PersonId> getAffectedPersonIds(){
		return _affectedPersonIds;
	}
	
	@Nonnull
	public PersonId getDeletingPersonId() {
		return _deletingPersonId;
	}
	
	@Nonnull
	public Conversation getConversation(){
		return _conversation;
	}

}
