/*
 * Turns domain conversations into API conversations using participant, user group and unread-count
 * maps that the caller has loaded beforehand. The converter method captures the three maps in a
 * function that only looks values up and never loads anything. The maps must therefore cover every
 * member id of each conversation converted with that function, such as the participant map from
 * ParticipantConverterFactory.loadParticipantsForConversations, which includes deleted
 * participants.
 */
package de.braretix.connect.api.message.converter;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.connect.api.message.model.ApiConversation;
import de.braretix.connect.api.message.model.ApiUserGroup;
import de.braretix.api.connect.message.model.Participant;
import de.braretix.connect.api.message.model.UnreadMessagesCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.message.model.Conversation;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.usergroup.model.UserGroupId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Component;

/**
 * Builds conversion functions over preloaded lookup maps, so converting many conversations needs
 * no per-conversation loading.
 */
@Component
@ParametersAreNonnullByDefault
public class ApiConversationConverterFactory {

    /**
     * Conversations list members by PersonId while participants is keyed by ProfileId, so each
     * person id is mapped with PersonId.AS_PROFILE_ID before the lookup.
     */
    @Nonnull
    public Function<Conversation, ApiConversation> converter(
            ImmutableMap<ProfileId, Participant> participants,
            ImmutableMap<UserGroupId, ApiUserGroup> userGroups,
            ImmutableMap<ConversationId, UnreadMessagesCount> unreadCounts) {
        return new NullPermeableFunction<Conversation, ApiConversation>() {

            // Each member collection becomes an ImmutableSet, which keeps the conversation's
            // order; two ids that map to equal participants or groups collapse into one entry.
            @Override
            protected ApiConversation applySafe(Conversation conversation) {
                // Functions.forMap throws IllegalArgumentException for a missing key, so
                // participants must hold every active and deleted participant, and userGroups
                // every active and deleted group. A missing unread count only yields null.
                return new ApiConversation(
                        conversation.getId(),
                        conversation.getType(),
                        unreadCounts.get(conversation.getId()),
                        conversation.getCustomTitle(),
                        conversation.getParticipants().stream()
                            .map(PersonId.AS_PROFILE_ID)
                            .map(Functions.forMap(participants))
                            .collect(ImmutableSet.toImmutableSet()),
                        conversation.getDeletedParticipants().stream()
                            .map(PersonId.AS_PROFILE_ID)
                            .map(Functions.forMap(participants))
                            .collect(ImmutableSet.toImmutableSet()),
                        conversation.getUserGroups().stream()
                            .map(Functions.forMap(userGroups))
                            .collect(ImmutableSet.toImmutableSet()),
                        conversation.getDeletedUserGroups().stream()
                            .map(Functions.forMap(userGroups))
                            .collect(ImmutableSet.toImmutableSet())
                );
            }
        };
    }
}
