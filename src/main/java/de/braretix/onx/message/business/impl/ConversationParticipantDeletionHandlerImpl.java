/*
 * Reacts to cascade deletion of items by handling only the profiles among them, converted to
 * person ids. It first looks up the conversations of those persons and then marks them as deleted
 * participants. It attaches a deferred step to the deletion context that sends system messages,
 * and it queues one participant-update server event for each affected conversation.
 */
package de.braretix.onx.message.business.impl;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.message.business.ConversationParticipantDeletionHandler;
import de.braretix.onx.message.business.MessageReadDataService;
import de.braretix.onx.message.business.MessageService;
import de.braretix.onx.message.business.MessageWriteDataService;
import de.braretix.onx.message.business.events.ConversationUpdatedEvent;
import de.braretix.onx.message.shared.model.ConversationId;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ConversationParticipantDeletionHandlerImpl implements ConversationParticipantDeletionHandler {

    @Autowired
    private MessageReadDataService _messageReadDataService;

    @Autowired
    private MessageWriteDataService _messageWriteDataService;

    @Autowired
    private MessageService _messageService;

    @Override
    public void handleCascadeDelete(final Set<? extends ItemId> parentIds, final DeletionContext deletionContext) {
        // Item ids that are not profiles are dropped, and duplicate persons collapse in the set.
        final ImmutableSet<PersonId> deletedPersons =
            FluentIterable.from(parentIds).filter(ProfileId.class).transform(ProfileId.TO_PERSON_ID).toSet();
        if (!deletedPersons.isEmpty()) {
            // The conversation lookup is made before the participants are marked deleted.
            final ImmutableSetMultimap<PersonId, ConversationId> conversationsOfDeletedPersons =
                _messageReadDataService.getConversationIdsByParticipants(deletedPersons);
            _messageWriteDataService.markConversationParticipantsAsDeleted(deletedPersons);
            // The lambda is only attached here, not run. When the context runs it, the message
            // service is called once per deleted person with that person's conversation ids.
            deletionContext
                .attach(() -> conversationsOfDeletedPersons.asMap().forEach(_messageService::createAndSendSystemMessageForDeletedPersons));
            // Inverting the map yields conversation to persons, so each conversation gets a single
            // event covering all its removed persons. For example, persons A and B in conversation
            // C produce one event for C with the set {A, B}.
            final ImmutableSetMultimap<ConversationId, PersonId> deletedPersonsInConversations =
                conversationsOfDeletedPersons.inverse();
            for (final Map.Entry<ConversationId, Collection<PersonId>> entry : deletedPersonsInConversations.asMap().entrySet()) {
                final ImmutableSet<PersonId> removed = ImmutableSet.copyOf(entry.getValue());
                // No participants are added, so the added set is empty.
                deletionContext
                    .addServerEvent(ConversationUpdatedEvent.forParticipantUpdate(entry.getKey(), ImmutableSet.of(), removed));
            }
        }
    }
}
