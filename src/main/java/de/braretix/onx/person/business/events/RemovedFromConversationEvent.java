/*
 * Server event describing the removal of persons from a conversation: the removed persons, the
 * person who removed them, and the conversation as its persistence-layer DBConversation record.
 * The constructor stores the values as passed and the getters return them unchanged, so the event
 * holds data only.
 */
package de.braretix.onx.person.business.events;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.message.integration.persistence.ibatis.DBConversation;

import javax.annotation.Nonnull;

public class RemovedFromConversationEvent implements ServerEvent{

	private final ImmutableSet<PersonId> _removedPersonsIds;
	private final PersonId _removerId;
	private final DBConversation _conversation;
	
	public RemovedFromConversationEvent(final ImmutableSet<PersonId> removedPersonsIds, final PersonId removerId,
			final DBConversation conversation) {
		super();
		_removedPersonsIds = removedPersonsIds;
		_removerId = removerId;
		_conversation = conversation;
	}
	
	@Nonnull
	public ImmutableSet<PersonId> getRemovedPersonsIds(){
		return _removedPersonsIds;
	}
	
	@Nonnull
	public PersonId getRemoverId() {
		return _removerId;
	}
	
	@Nonnull
	public DBConversation getConversation(){
		return _conversation;
	}
}
