/*
 * Converts stored message rows into chat messages and builds creation models for new rows. Event
 * messages (participants added or removed, sender left, title changed, conversation created) keep
 * their details as a JSON string in the message text. A create method fills a private teaser model
 * and writes it with Jackson, and the matching transform method reads that text back into the same
 * model class. Reading starts at transform, which dispatches on the row's stored type with this
 * factory as the Transformer. Plain text and attachment rows hold no JSON, and the deleted-style
 * rows are rebuilt only from row columns.
 */
package de.braretix.onx.message.business.impl;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.chat.model.AffectedParticipantsChatMessage;
import de.braretix.onx.chat.model.AttachmentChatMessage;
import de.braretix.onx.chat.model.ChatAttachment;
import de.braretix.onx.chat.model.ChatMessage;
import de.braretix.onx.chat.model.ChatMessageType;
import de.braretix.onx.chat.model.ConversationCreatedChatMessage;
import de.braretix.onx.chat.model.ConversationTitleChangedChatMessage;
import de.braretix.onx.chat.model.SenderLeftChatMessage;
import de.braretix.onx.chat.model.TextChatMessage;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.message.business.MessageModelFactory;
import de.braretix.onx.message.integration.persistence.ibatis.DBChatAttachment;
import de.braretix.onx.message.integration.persistence.ibatis.DBChatAttachmentCreationModel;
import de.braretix.onx.message.integration.persistence.ibatis.DBMessage;
import de.braretix.onx.message.integration.persistence.ibatis.DBMessageCreationModel;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.usergroup.model.UserGroupId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.stereotype.Service;

@Service
public class MessageModelFactoryImpl
        implements ChatMessageType.Transformer<ChatMessage, DBMessage>, MessageModelFactory {
    /**
     * An empty JSON object used as the body for deleted-style rows; their transform methods never
     * read the message text.
     */
    private static final String PLACEHOLDER_MESSAGE = "{}";

    /**
     * Wraps a Jackson IOException from any teaser model's read or write so the failure surfaces as
     * a ServiceException.
     */
    @ParametersAreNonnullByDefault
    private static class TransformationError extends ServiceException {

        private static final long serialVersionUID = 1L;

        public TransformationError(final Throwable cause) {
            super(cause);
        }
    }

    /**
     * JSON form of one person id, written as an object with a single "id" field; the two functions
     * convert to and from PersonId so the teaser models can map whole streams.
     */
    private static class AffectedParticipantId {
        public static final Function<PersonId, AffectedParticipantId> FROM_PERSON_ID = new NullPermeableFunction<PersonId, AffectedParticipantId>() {
            @Override
            protected AffectedParticipantId applySafe(final PersonId personId) {
                return new AffectedParticipantId(personId.getId());
            }
        };

        public static final Function<AffectedParticipantId, PersonId> TO_PERSON_ID = new NullPermeableFunction<AffectedParticipantId, PersonId>() {
            @Override
            protected PersonId applySafe(final AffectedParticipantId input) {
                return PersonId.FROM_LONG.apply(input.getId());
            }
        };

        private final long _id;

        @JsonCreator
        public AffectedParticipantId(@JsonProperty("id") final long id) {
            _id = id;
        }

        @JsonProperty("id")
        public long getId() {
            return _id;
        }
    }

    /**
     * JSON body of added or removed participant events: directly affected persons, affected user
     * groups, persons removed but still present through a group, and a stored total count. The
     * derived getters are marked JsonIgnore so they are not written back into the JSON.
     */
    @ParametersAreNonnullByDefault
    private static class AffectedParticipantsTeaserModel {
        private final ImmutableSet<AffectedParticipantId> _affectedIds;

        private final ImmutableSet<UserGroupId> _affectedUserGroupIds;

        private final ImmutableSet<AffectedParticipantId> _removedPersonIdsStayingInUserGroups;

        private final long _totalCount;

        /**
         * The two nullable lists become empty sets when the JSON lacks those keys, so older bodies
         * without group data still load; duplicates collapse when copied into sets.
         */
        @JsonCreator
        public AffectedParticipantsTeaserModel(@JsonProperty("affected_list") final List<AffectedParticipantId> affectedIds,
                @Nullable @JsonProperty("affected_user_groups") final List<UserGroupId> affectedUserGroupIds,
                @Nullable @JsonProperty("removed_person_ids_staying_in_user_groups") final List<AffectedParticipantId> removedPersonIdsStayingInUserGroups,
                @JsonProperty("total_count") final long totalCount) {
            _affectedIds = ImmutableSet.copyOf(affectedIds);
            _affectedUserGroupIds = affectedUserGroupIds != null ? ImmutableSet.copyOf(affectedUserGroupIds)
                    : ImmutableSet.of();
            _removedPersonIdsStayingInUserGroups = removedPersonIdsStayingInUserGroups != null
                    ? ImmutableSet.copyOf(removedPersonIdsStayingInUserGroups) : ImmutableSet.of();
            _totalCount = totalCount;
        }

        @Nonnull
        @JsonProperty("affected_list")
        public ImmutableSet<AffectedParticipantId> getAffectedParticipantIds() {
            return _affectedIds;
        }

        @Nonnull
        @JsonProperty("affected_user_groups")
        public ImmutableSet<UserGroupId> getAffectedUserGroupIds() {
            return _affectedUserGroupIds;
        }

        @Nonnull
        @JsonProperty("removed_person_ids_staying_in_user_groups")
        public ImmutableSet<AffectedParticipantId> getRemovedPersonIdsStayingInUserGroups() {
            return _removedPersonIdsStayingInUserGroups;
        }

        /**
         * Takes at most AFFECTED_PERSONS_AND_GROUPS_LIMIT group ids, in the order the ImmutableSet
         * keeps them.
         */
        @Nonnull
        @JsonIgnore
        public Set<UserGroupId> getUserGroupTeaserIds() {
            return getAffectedUserGroupIds().stream().limit(AFFECTED_PERSONS_AND_GROUPS_LIMIT).collect(Collectors.toSet());
        }

        /**
         * Maps each stored id through PersonId to ProfileId; this is the full person list, unlike
         * the limited teaser list.
         */
        @Nonnull
        @JsonIgnore
        public Set<ProfileId> getAllDirectParticipantIds() {
            return getAffectedParticipantIds().stream().map(AffectedParticipantId.TO_PERSON_ID).map(PersonId.AS_PROFILE_ID).collect(Collectors.toSet());
        }

        @Nonnull
        @JsonIgnore
        public Set<ProfileId> getAllRemovedPersonIdsStayingInUserGroups() {
            return getRemovedPersonIdsStayingInUserGroups().stream().map(AffectedParticipantId.TO_PERSON_ID).map(PersonId.AS_PROFILE_ID).collect(Collectors.toSet());
        }

        /**
         * Persons get only the slots the group teasers leave. Were the limit 4, one group leaves
         * three person slots, and six groups give max(4 - 6, 0) = 0, so no persons. The max keeps
         * limit() from receiving a negative value, which it would reject.
         */
        @Nonnull
        @JsonIgnore
        public Set<ProfileId> getRemainingTeaserIds() {
            // user group teasers take precedence; persons fill the remaining slots
            final int remainingTeaserLimit = Math.max(AFFECTED_PERSONS_AND_GROUPS_LIMIT - getUserGroupTeaserIds().size(), 0);

            // The persons are collected into an unordered set first, so which ones fill the slots
            // follows that set's iteration order, not the stored order.
            return getAllDirectParticipantIds().stream().limit(remainingTeaserLimit).collect(Collectors.toSet());
        }

        @JsonProperty("total_count")
        public long getTotalCount() {
            return _totalCount;
        }

        /**
         * Builds the model for a new event row. The total counts persons plus groups, so two
         * persons and one group store 3. The staying persons are kept in their own list and are
         * not part of this count.
         */
        @Nonnull
        public static AffectedParticipantsTeaserModel fromSet(final ImmutableSet<PersonId> personIds,
                final ImmutableSet<UserGroupId> userGroupIds, final ImmutableSet<PersonId> personIdsStayingInUserGroups) {
            final int totalCount = personIds.size() + userGroupIds.size();
            return new AffectedParticipantsTeaserModel(
                personIds.stream()
                    .map(AffectedParticipantId.FROM_PERSON_ID)
                    .collect(Collectors.toList()),
                userGroupIds.asList(),
                personIdsStayingInUserGroups.stream()
                        .map(AffectedParticipantId.FROM_PERSON_ID)
                        .collect(Collectors.toList()),
                totalCount);
        }

        /**
         * Parses a stored message body. Malformed JSON or JSON of the wrong shape becomes a
         * TransformationError, not an IOException.
         */
        @Nonnull
        public static AffectedParticipantsTeaserModel fromMessage(final String message) {
            try {
                return new ObjectMapper().readValue(message, AffectedParticipantsTeaserModel.class);
            } catch (final IOException e) {
                throw new TransformationError(e);
            }
        }

        /**
         * A new ObjectMapper is built for each call, so nothing is shared between calls or
         * threads.
         */
        @Nonnull
        public static String toMessage(final AffectedParticipantsTeaserModel model) {
            try {
                return new ObjectMapper().writeValueAsString(model);
            } catch (final IOException e) {
                throw new TransformationError(e);
            }
        }

        @Nonnull
        public String toMessage() {
            return toMessage(this);
        }
    }

    /**
     * JSON body of a left-conversation event holding one flag. It is read through a boxed Boolean
     * so that a missing or null value is treated as false.
     */
    @ParametersAreNonnullByDefault
    private static class SenderLeftChatTeaserModel {
        private final boolean _senderIsStayingInUserGroup;

        @JsonCreator
        public SenderLeftChatTeaserModel(@Nullable @JsonProperty("sender_is_staying_in_user_group") final Boolean senderIsStayingInUserGroup) {
            _senderIsStayingInUserGroup = senderIsStayingInUserGroup != null && senderIsStayingInUserGroup;
        }

        @JsonProperty("sender_is_staying_in_user_group")
        public boolean getSenderIsStayingInUserGroup() {
            return _senderIsStayingInUserGroup;
        }

        /**
         * Same read-and-wrap pattern as the other teaser models; a parse failure becomes a
         * TransformationError.
         */
        @Nonnull
        public static SenderLeftChatTeaserModel fromMessage(final String message) {
            try {
                return new ObjectMapper().readValue(message, SenderLeftChatTeaserModel.class);
            } catch (final IOException e) {
                throw new TransformationError(e);
            }
        }

        @Nonnull
        public static String toMessage(final SenderLeftChatTeaserModel model) {
            try {
                return new ObjectMapper().writeValueAsString(model);
            } catch (final IOException e) {
                throw new TransformationError(e);
            }
        }

        @Nonnull
        public String toMessage() {
            return toMessage(this);
        }
    }

    /**
     * JSON body of a title change holding the old title, the new title and the participants at the
     * time of the change. The participant set is stored as given, without a copy.
     */
    @ParametersAreNonnullByDefault
    private static class ConversationTitleChangedTeaserModel {
        private final String _oldTitle;

        private final String _newTitle;

        private final Set<AffectedParticipantId> _participants;

        @JsonCreator
        public ConversationTitleChangedTeaserModel(
            @JsonProperty("old_title") final String oldTitle,
            @JsonProperty("new_title") final String newTitle,
            @JsonProperty("participants") final Set<AffectedParticipantId> participants) {
            _oldTitle = oldTitle;
            _newTitle = newTitle;
            _participants = participants;
        }

        @Nonnull
        @JsonProperty("old_title")
        public String getOldTitle() {
            return _oldTitle;
        }

        @Nonnull
        @JsonProperty("new_title")
        public String getNewTitle() {
            return _newTitle;
        }

        @Nonnull
        @JsonProperty("participants")
        public Set<AffectedParticipantId> getParticipants() {
            return _participants;
        }

        /**
         * Parses the stored body; invalid JSON becomes a TransformationError.
         */
        @Nonnull
        public static ConversationTitleChangedTeaserModel fromMessage(final String message) {
            try {
                return new ObjectMapper().readValue(message, ConversationTitleChangedTeaserModel.class);
            } catch (final IOException e) {
                throw new TransformationError(e);
            }
        }

        @Nonnull
        public static String toMessage(final ConversationTitleChangedTeaserModel model) {
            try {
                return new ObjectMapper().writeValueAsString(model);
            } catch (final IOException e) {
                throw new TransformationError(e);
            }
        }

        @Nonnull
        public String toMessage() {
            return toMessage(this);
        }

        /**
         * Derived from participants, so it depends on the stored JSON containing a participants
         * array; it is not serialized itself.
         */
        @Nonnull
        @JsonIgnore
        public Set<ProfileId> getTeaserIds() {
            return getParticipants().stream().map(AffectedParticipantId.TO_PERSON_ID).map(PersonId.AS_PROFILE_ID).collect(Collectors.toSet());
        }
    }

    /**
     * JSON body of a conversation-created event. The title may be absent or null, and the getter
     * then returns null.
     */
    @ParametersAreNonnullByDefault
    private static class ConversationCreatedTeaserModel {
        private final String _title;

        @JsonCreator
        public ConversationCreatedTeaserModel(@JsonProperty(value = "title", required = false) @Nullable final String title) {
            _title = title;
        }

        @CheckForNull
        @JsonProperty("title")
        public String getTitle() {
            return _title;
        }

        /**
         * Parses the stored body; invalid JSON becomes a TransformationError.
         */
        @Nonnull
        public static ConversationCreatedTeaserModel fromMessage(final String message) {
            try {
                return new ObjectMapper().readValue(message, ConversationCreatedTeaserModel.class);
            } catch (final IOException e) {
                throw new TransformationError(e);
            }
        }

        @Nonnull
        public static String toMessage(final ConversationCreatedTeaserModel model) {
            try {
                return new ObjectMapper().writeValueAsString(model);
            } catch (final IOException e) {
                throw new TransformationError(e);
            }
        }

        @Nonnull
        public String toMessage() {
            return toMessage(this);
        }
    }

    /**
     * A plain text row; a null body becomes an empty string, so the chat message always carries
     * non-null text.
     */
    @Override
    public ChatMessage transformChatMessage(final DBMessage message) {
        return new TextChatMessage(message.getId(), message.getSentFrom().asProfileId(), Strings.nullToEmpty(message.getMessage()), message.getConversationId(),
                message.getCreateDate());
    }

    /**
     * Rebuilds the event from the JSON body. The full group and person sets and their limited
     * teaser subsets are passed side by side, and an empty set stands in for staying persons
     * because adds never record them.
     */
    @Override
    public ChatMessage transformAddedToConversation(final DBMessage message) {
        final AffectedParticipantsTeaserModel affected = AffectedParticipantsTeaserModel.fromMessage(Strings.nullToEmpty(message.getMessage()));

        return new AffectedParticipantsChatMessage(message.getId(), message.getSentFrom().asProfileId(),
            ChatMessageType.ADDED_TO_CONVERSATION, affected.getAffectedUserGroupIds(), affected.getUserGroupTeaserIds(), affected.getAllDirectParticipantIds(),
            affected.getRemainingTeaserIds(), Collections.emptySet(), affected.getTotalCount(), message.getConversationId(), message.getCreateDate());
    }

    /**
     * Same as the added case, plus the persons who were removed directly but stay through a user
     * group, as recorded at creation time.
     */
    @Override
    public ChatMessage transformRemovedFromConversation(final DBMessage message) {
        final AffectedParticipantsTeaserModel affected = AffectedParticipantsTeaserModel.fromMessage(Strings.nullToEmpty(message.getMessage()));

        return new AffectedParticipantsChatMessage(message.getId(), message.getSentFrom().asProfileId(),
                ChatMessageType.REMOVED_FROM_CONVERSATION, affected.getAffectedUserGroupIds(), affected.getUserGroupTeaserIds(),
                affected.getAllDirectParticipantIds(), affected.getRemainingTeaserIds(), affected.getAllRemovedPersonIdsStayingInUserGroups(),
                affected.getTotalCount(), message.getConversationId(), message.getCreateDate());
    }

    /**
     * The stayed-in-group flag comes from the JSON body and falls back to false when the key is
     * absent.
     */
    @Override
    public ChatMessage transformLeftConversation(final DBMessage message) {
        final SenderLeftChatTeaserModel senderLeftModel = SenderLeftChatTeaserModel.fromMessage(Strings.nullToEmpty(message.getMessage()));

        return new SenderLeftChatMessage(message.getId(), message.getSentFrom().asProfileId(), ChatMessageType.LEFT_CONVERSATION,
            senderLeftModel.getSenderIsStayingInUserGroup(), message.getConversationId(), message.getCreateDate());
    }

    /**
     * The participants stored at change time become the teaser ids of the resulting message.
     */
    @Override
    public ChatMessage transformConversationTitleChanged(final DBMessage message) {
        final ConversationTitleChangedTeaserModel teaser = ConversationTitleChangedTeaserModel.fromMessage(Strings.nullToEmpty(message.getMessage()));

        return new ConversationTitleChangedChatMessage(message.getId(), message.getConversationId(),
            teaser.getOldTitle(), teaser.getNewTitle(), teaser.getTeaserIds(),
            message.getSentFrom().asProfileId(), message.getCreateDate());
    }

    /**
     * A plain text message keeps the caller's text as is, with no JSON wrapping, so
     * transformChatMessage can read it back directly; no attachment is given.
     */
    @Override
    public DBMessageCreationModel createChatMessageModel(final ConversationId conversationId, final PersonId from, final String message,
            final UUID creationId) {
        return new DBMessageCreationModel(conversationId, from, message, ChatMessageType.CHAT_MESSAGE, creationId, null);

    }

    /**
     * Serializes all three id sets into the body, so transformRemovedFromConversation can later
     * split direct, group and staying participants.
     */
    @Override
    public DBMessageCreationModel createRemovedParticipantsMessageModel(final ConversationId conversationId, final PersonId updatingPerson,
            final ImmutableSet<PersonId> affectedPersonIds, final ImmutableSet<UserGroupId> affectedUserGroupIds,
            final ImmutableSet<PersonId> personIdsStayingInUserGroups, final DateTime createDate) {
        return new DBMessageCreationModel(conversationId, updatingPerson,
                AffectedParticipantsTeaserModel.fromSet(affectedPersonIds, affectedUserGroupIds, personIdsStayingInUserGroups).toMessage(),
                ChatMessageType.REMOVED_FROM_CONVERSATION, createDate);

    }

    /**
     * Adds pass an empty staying set, which matches transformAddedToConversation always reporting
     * no staying persons.
     */
    @Override
    public DBMessageCreationModel createAddedParticipantsMessageModel(final ConversationId conversationId, final PersonId updatingPerson,
            final ImmutableSet<PersonId> affectedPersonIds, final ImmutableSet<UserGroupId> affectedUserGroupIds,
            final DateTime createDate) {
        return new DBMessageCreationModel(conversationId, updatingPerson,
                AffectedParticipantsTeaserModel.fromSet(affectedPersonIds, affectedUserGroupIds, ImmutableSet.of()).toMessage(),
                ChatMessageType.ADDED_TO_CONVERSATION, createDate);
    }

    /**
     * Only the boolean is stored in the body; the leaving person is the sender of the row.
     */
    @Override
    public DBMessageCreationModel createSenderLeftChatMessageModel(final ConversationId conversationId, final PersonId personLeavingId,
            final boolean personStayingInUserGroup, final DateTime createDate) {
        return new DBMessageCreationModel(conversationId, personLeavingId, new SenderLeftChatTeaserModel(personStayingInUserGroup).toMessage(),
                ChatMessageType.LEFT_CONVERSATION, createDate);
    }

    /**
     * Each current participant is wrapped as an AffectedParticipantId so the set serializes as id
     * objects, matching what getTeaserIds reads back.
     */
    @Override
    public DBMessageCreationModel createConversationTitleChangedNotificationModel(final ConversationId conversationId, final PersonId updatingPerson,
            final String oldTitle, final String newTitle, final ImmutableSet<PersonId> currentParticipants, final DateTime createDate) {
        return new DBMessageCreationModel(conversationId, updatingPerson, new ConversationTitleChangedTeaserModel(oldTitle, newTitle,
            currentParticipants.stream().map(AffectedParticipantId.FROM_PERSON_ID).collect(Collectors.toSet())).toMessage(), ChatMessageType.CONVERSATION_TITLE_CHANGED, null, null,
                createDate);
    }

    /**
     * Single entry point for reading rows. The row's stored type chooses the conversion and calls
     * back into this factory, which it receives as the Transformer.
     */
    @Override
    public ChatMessage transform(final DBMessage message) {
        return message.getType().transform(this, message);
    }

    /**
     * The title may be null; it is then written as JSON null and read back as a null title.
     */
    @Override
    public DBMessageCreationModel createConversationCreatedNotificationModel(final ConversationId conversationId, final PersonId creator,
            final String title, final DateTime createDate) {
        return new DBMessageCreationModel(conversationId, creator, new ConversationCreatedTeaserModel(title).toMessage(), ChatMessageType.CONVERSATION_CREATED,
                createDate);
    }

    /**
     * The title comes from the JSON body and may be null.
     */
    @Override
    public ChatMessage transformConversationCreated(final DBMessage message) {
        final ConversationCreatedTeaserModel teaser = ConversationCreatedTeaserModel.fromMessage(Strings.nullToEmpty(message.getMessage()));

        return new ConversationCreatedChatMessage(message.getId(), message.getConversationId(), teaser.getTitle(), message.getSentFrom().asProfileId(),
                message.getCreateDate());
    }

    /**
     * Rebuilt only from row columns; the placeholder body written at creation is not read.
     */
    @Override
    public ChatMessage transformConversationDeleted(final DBMessage message) {
        return new ChatMessage(message.getId(), message.getConversationId(), ChatMessageType.CONVERSATION_DELETED, message.getSentFrom().asProfileId(),
                message.getCreateDate());
    }

    /**
     * Attachment rows carry their data in the attachment columns, not the body. A row of this type
     * without an attachment is rejected with IllegalArgumentException, not turned into an empty
     * message.
     */
    @Override
    public ChatMessage transformAttachmentChatMessage(final DBMessage message) {
        final DBChatAttachment att = message.getAttachment();
        if (att == null) {
            throw new IllegalArgumentException("DB message does not have an attachment.");
        }
        // Copies each stored attachment field one to one, including image dimensions and version
        // data.
        final ChatAttachment chatAttachment = new ChatAttachment(att.getDocumentId(),
            att.getDocumentVersionId(), att.getFilename(), att.getSize(),
                att.getContentType(), att.getVersion(), att.getAttachmentType(), att.getImageWidth(), att.getImageHeight());

        return new AttachmentChatMessage(message.getId(), message.getConversationId(), message.getSentFrom().asProfileId(), message.getCreateDate(), chatAttachment);
    }

    /**
     * Like the other deleted-style types, only id, conversation, sender and date are read.
     */
    @Override
    public ChatMessage transformPersonDeletedChatMessage(final DBMessage message) {
        return new ChatMessage(
                message.getId(),
                message.getConversationId(),
                ChatMessageType.PERSON_DELETED,
                message.getSentFrom().asProfileId(),
                message.getCreateDate());
    }

    /**
     * Built only from row columns; which group was deleted is not part of the resulting message.
     */
    @Override
    public ChatMessage transformUserGroupDeletedChatMessage(final DBMessage message) {
        return new ChatMessage(
                message.getId(),
                message.getConversationId(),
                ChatMessageType.USER_GROUP_DELETED,
                message.getSentFrom().asProfileId(),
                message.getCreateDate());
    }

    /**
     * Built only from row columns with a fixed type; no text of the deleted message is carried
     * over.
     */
    @Override
    @Nonnull
    public ChatMessage transformDeletedChatMessage(final DBMessage message) {
        return new ChatMessage(
                message.getId(),
                message.getConversationId(),
                ChatMessageType.DELETED_CHAT_MESSAGE,
                message.getSentFrom().asProfileId(),
                message.getCreateDate());
    }

    /**
     * The body is null because the attachment creation model carries the content;
     * transformAttachmentChatMessage reads it back through the row's attachment.
     */
    @Override
    public DBMessageCreationModel createAttachmentChatMessageModel(final ConversationId conversationId, final PersonId updatingPerson,
            final DBChatAttachmentCreationModel attachment, final UUID creationId) {
        return new DBMessageCreationModel(conversationId, updatingPerson, null, ChatMessageType.ATTACHMENT_CHAT_MESSAGE,
                creationId, attachment);
    }

    /**
     * Deleted-style rows get the placeholder body and no creation date, so any timestamp is left
     * to the creation model or storage layer.
     */
    @Override
    public DBMessageCreationModel createConversationDeletedChatMessageModel(final ConversationId conversationId, final PersonId deletingPerson) {
        return new DBMessageCreationModel(conversationId, deletingPerson, PLACEHOLDER_MESSAGE, ChatMessageType.CONVERSATION_DELETED);
    }

    /**
     * The deleted person is recorded as the row's sender.
     */
    @Override
    public DBMessageCreationModel createPersonsDeletedChatMessageModel(final ConversationId conversationId, final PersonId deletedPersonId) {
        return new DBMessageCreationModel(conversationId, deletedPersonId, PLACEHOLDER_MESSAGE, ChatMessageType.PERSON_DELETED);
    }

    /**
     * Only the deleting person and the type are stored, with the placeholder body.
     */
    @Override
    public DBMessageCreationModel createUserGroupDeletedChatMessageModel(final ConversationId conversationId, final PersonId deletingPerson,
            final UserGroupId deletedUserGroup) {
        return new DBMessageCreationModel(conversationId, deletingPerson, PLACEHOLDER_MESSAGE, ChatMessageType.USER_GROUP_DELETED);
    }
}
