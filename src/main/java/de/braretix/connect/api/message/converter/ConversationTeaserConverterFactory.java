/*
 * Builds conversation teasers by combining each conversation with the teaser message, unread count
 * and settings found under its id, plus its member participants and user groups, all taken from
 * maps the caller preloads. The three lookups by conversation id are optional and give null when
 * absent, while member lookups are strict and throw. Member mapping matches
 * ApiConversationConverterFactory, and this converter adds the author, the message itself and the
 * muted state. The converter method only captures the five maps, so all loading happens before it
 * is called.
 */
package de.braretix.connect.api.message.converter;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.connect.api.message.model.ApiUserGroup;
import de.braretix.connect.api.message.model.ConversationTeaser;
import de.braretix.api.connect.message.model.Participant;
import de.braretix.connect.api.message.model.UnreadMessagesCount;
import de.braretix.onx.chat.model.ChatMessage;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.message.model.Conversation;
import de.braretix.onx.message.model.ConversationSettings;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.usergroup.model.UserGroupId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Component;

/**
 * A Spring singleton without fields; each converter call returns a new function bound only to its
 * own arguments.
 */
@Component
@ParametersAreNonnullByDefault
public class ConversationTeaserConverterFactory {

    /**
     * teaserMessages, settingsMap and unreadCounts are keyed by conversation id; participants and
     * userGroups by member id.
     */
    @Nonnull
    public Function<Conversation, ConversationTeaser> converter(
            ImmutableMap<ProfileId, Participant> participants,
            ImmutableMap<UserGroupId, ApiUserGroup> userGroups,
            ImmutableMap<ConversationId, UnreadMessagesCount> unreadCounts,
            ImmutableMap<ConversationId, ChatMessage> teaserMessages,
            ImmutableMap<ConversationId, ConversationSettings> settingsMap) {

        // One function serves every conversation the five maps were loaded for, so a whole list
        // can be converted with a single converter call.
        return new NullPermeableFunction<Conversation, ConversationTeaser>() {
            @Override
            protected ConversationTeaser applySafe(Conversation conversation) {
                // author is null when there is no teaser message or its sender has no entry in
                // participants; both cases are tolerated.
                ChatMessage msg = teaserMessages.get(conversation.getId());
                // The message is passed on even when author is null, so a teaser can carry message
                // content without a resolved sender.
                Participant author = msg == null ? null : participants.get(msg.getSentFrom());
                // Looked up by the same conversation id as the message and the unread count, so
                // all three maps must share ConversationId keys for one conversation.
                ConversationSettings settings = settingsMap.get(conversation.getId());
                // muted is three-valued: null when the conversation has no settings, not false.
                Boolean muted = settings != null ? settings.isMuted() : null;

                // Unlike the author lookup, the member lookups below go through Functions.forMap
                // and throw IllegalArgumentException for any id missing from participants or
                // userGroups.
                return new ConversationTeaser(
                        conversation.getId(),
                        conversation.getType(),
                        author,
                        msg,
                        unreadCounts.get(conversation.getId()),
                        muted,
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
