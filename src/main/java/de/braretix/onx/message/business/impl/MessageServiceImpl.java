/*
 * Creates and reads chat conversations, changes their direct participants, user groups and titles,
 * and adds, deletes and distributes messages and per-person settings. Each changing path loads the
 * conversation, checks an authorization action, and writes through the write data service, usually
 * inside a TransactionHelper transaction. Events gathered in a collector are fired on the event
 * bus after that transaction. Messages then fan out in two ways: as push notifications on a task
 * executor, and over XMPP after the transaction. SystemMessage carries generated notices from
 * creation model to persisted message, and Changes works out added and removed persons or groups.
 * Event bus subscribers react to name changes, deleted documents and user group membership
 * changes.
 */
package de.braretix.onx.message.business.impl;

import com.ellebex.superoperty.event.SuperopertyChangeEvent;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.business.AuthorizationContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationKey;
import de.braretix.onx.authorization.business.ProfileReadRole;
import de.braretix.onx.chat.integration.admin.XmppService;
import de.braretix.onx.chat.integration.persistence.ChatAttachmentRepository;
import de.braretix.onx.chat.model.AttachmentChatMessage;
import de.braretix.onx.chat.model.AttachmentFilter;
import de.braretix.onx.chat.model.ChatAttachment;
import de.braretix.onx.chat.model.ChatMessage;
import de.braretix.onx.chat.model.ChatMessageType;
import de.braretix.onx.chat.model.ConversationControlMessage;
import de.braretix.onx.chat.model.ConversationControlMessageType;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.business.events.util.CollectingServerEventCollector;
import de.braretix.onx.common.business.events.util.ImmediatelyFiringServerEventCollector;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.server.model.HasMoreList;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.business.events.DriveDocumentsDeletedEvent;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.kafka.KafkaConsumerContext;
import de.braretix.onx.message.business.ChatBotService;
import de.braretix.onx.message.business.MessageModelFactory;
import de.braretix.onx.message.business.MessageReadDataService;
import de.braretix.onx.message.business.MessageService;
import de.braretix.onx.message.business.MessageWriteDataService;
import de.braretix.onx.message.business.events.ChatMessageAddedOrDeletedEvent;
import de.braretix.onx.message.business.events.ConversationUpdatedEvent;
import de.braretix.onx.message.i18n.ConversationMessages;
import de.braretix.onx.message.integration.persistence.MessageDAO;
import de.braretix.onx.message.integration.persistence.ibatis.DBChatAttachmentCreationModel;
import de.braretix.onx.message.integration.persistence.ibatis.DBConversation;
import de.braretix.onx.message.integration.persistence.ibatis.DBConversationChange;
import de.braretix.onx.message.integration.persistence.ibatis.DBConversationUserGroup;
import de.braretix.onx.message.integration.persistence.ibatis.DBMessageCreationModel;
import de.braretix.onx.message.model.ChatUserGroupMode;
import de.braretix.onx.message.model.Conversation;
import de.braretix.onx.message.model.ConversationReadData;
import de.braretix.onx.message.model.ConversationSettings;
import de.braretix.onx.message.model.MessageLoadDirection;
import de.braretix.onx.message.model.MessagesSection;
import de.braretix.onx.message.shared.model.ChatMessageId;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.message.shared.model.ConversationType;
import de.braretix.onx.person.business.PersonReadDataService;
import de.braretix.onx.person.business.events.ConversationDeletedEvent;
import de.braretix.onx.person.business.events.PersonNameChangedEvent;
import de.braretix.onx.person.business.events.RemovedFromConversationEvent;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.i18n.ProfileConstants;
import de.braretix.onx.push.business.PushNotificationSendService;
import de.braretix.onx.tenant.business.PersonTenantService;
import de.braretix.onx.thumbor.business.ThumborService;
import de.braretix.onx.usergroup.business.UserGroupDeletionHandler;
import de.braretix.onx.usergroup.business.impl.UserGroupService;
import de.braretix.onx.usergroup.event.UserGroupMemberAddedEvent;
import de.braretix.onx.usergroup.event.UserGroupMemberRemovedEvent;
import de.braretix.onx.usergroup.model.UserGroup;
import de.braretix.onx.usergroup.model.UserGroupId;
import de.braretix.toolbox.clock.Clock;
import de.braretix.toolbox.guava.collect.Multimaps2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;

/**
 * Spring service that also acts as a user group deletion handler and a server event handler. Its
 * injected collaborators are shared by all calls, so each method builds its own collector and
 * Changes objects. Only the bot executor, the content-type set and the mode timestamp are held as
 * instance state.
 */
@Service
@ParametersAreNonnullByDefault
public class MessageServiceImpl implements UserGroupDeletionHandler, ServerEventHandler, MessageService {

    /**
     * Pairs a generated notice with the XMPP recipients it should reach. It starts either as an
     * unsaved creation model or as an already stored ChatMessage, and exactly one of the two is
     * set. replaceMessageCreationModel moves it from the first state to the second once the model
     * has been persisted.
     */
    private static final class SystemMessage {
        private DBMessageCreationModel _messageCreationModel;
        private ChatMessage _message;
        private final ImmutableSet<PersonId> _directXmppRecipients;
        private final ImmutableSet<UserGroupId> _userGroupXmppRecipients;

        @ParametersAreNonnullByDefault
        SystemMessage(DBMessageCreationModel messageCreationModel, Iterable<PersonId> directXmppRecipients,Iterable<UserGroupId> userGroupXmppRecipients) {
            _messageCreationModel = messageCreationModel;
            _message = null;
            // copyOf snapshots the recipients, so later changes to the caller's iterable do not
            // alter who receives the message.
            _directXmppRecipients = ImmutableSet.copyOf(directXmppRecipients);
            _userGroupXmppRecipients = ImmutableSet.copyOf(userGroupXmppRecipients);
        }

        @ParametersAreNonnullByDefault
        SystemMessage(ChatMessage message, Iterable<PersonId> directXmppRecipients,Iterable<UserGroupId> userGroupXmppRecipients) {
            _message = message;
            _messageCreationModel = null;
            _directXmppRecipients = ImmutableSet.copyOf(directXmppRecipients);
            _userGroupXmppRecipients = ImmutableSet.copyOf(userGroupXmppRecipients);
        }

        /**
         * Null once the model has been replaced, or when built from a ChatMessage. The batch
         * insert uses null to skip entries that are already persisted.
         */
        @CheckForNull
        public DBMessageCreationModel getMessageCreationModel() {
            return _messageCreationModel;
        }

        /**
         * Called right after persisting. Clearing the model at the same time keeps the one-of-two
         * state and stops a second insert of the same notice.
         */
        @SuppressWarnings("NullAway")
        public void replaceMessageCreationModel(ChatMessage message) {
            _message = message;
            _messageCreationModel = null;
        }

        /**
         * Null until the creation model has been persisted. The list form of distributeViaXmpp
         * silently skips entries still null, so a notice that is never persisted never goes out
         * over XMPP.
         */
        @CheckForNull
        public ChatMessage getMessage() {
            return _message;
        }

        @Nonnull
        public ImmutableSet<PersonId> getDirectXmppRecipients() {
            return _directXmppRecipients;
        }

        @Nonnull
        public ImmutableSet<UserGroupId> getUserGroupXmppRecipients() {
            return _userGroupXmppRecipients;
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(getClass())
                    .add("message", _message)
                    .add("messageCreationModel", _messageCreationModel)
                    .add("directRecipients", _directXmppRecipients)
                    .add("userGroupRecipients", _userGroupXmppRecipients)
                    .toString();
        }
    }

    private final static Logger LOG = LoggerFactory.getLogger(MessageServiceImpl.class);
    /**
     * Minimum time between starting the bot handling and posting its reply. For example, if
     * getting the response took 200 ms, the reply is scheduled 750 - 200 = 550 ms later. If it
     * took 900 ms, the reply is posted at once.
     */
    private final static long BOT_DELAY_MS = 750;

    @Autowired
    private XmppService _xmppService;
    @Autowired
    private MessageReadDataService _messageReadDataService;
    @Autowired
    private MessageWriteDataService _messageWriteDataService;
    @Autowired
    private MessageDAO _messageDAO;
    @Autowired
    private MessageModelFactory _messageFactory;
    @Autowired
    private JCEventBus _eventBus;
    @Autowired
    private Settings _settings;
    @Autowired
    private PersonReadDataService _personService;
    @Autowired
    private PersonTenantService _personTenantService;
    @Autowired
    private ChatBotService _chatBotService;
    @Autowired
    private TransactionHelper _transactions;
    @Autowired
    private I18nService _i18nService;
    @Autowired
    private PushNotificationSendService _pushNotificationSendService;
    @Autowired
    private AuthorizationContextProvider _authorizationContextProvider;
    @Autowired
    private Clock _clock;
    @Autowired
    private ThumborService _thumborService;
    @Autowired
    private ChatAttachmentRepository _chatAttachmentRepository;
    @Autowired
    private UserGroupService _userGroupService;
    @Autowired
    private ConversationPermissionService _conversationPermissionService;
    /**
     * Runs push sends and direct XMPP sends off the calling thread. Failures there do not reach
     * the caller, and they do not roll back its transaction.
     */
    @Autowired
    @Qualifier("distributeChatMessageExecutor")
    private TaskExecutor _distributeChatMessageExecutor;

    /**
     * Fixed pool of 15 threads that only chat bot work uses. Both the immediate response lookups
     * and the delayed postings run here. It is shut down in shutdownChatBotExecutor.
     */
    private final ScheduledExecutorService _chatBotExecutorService = Executors.newScheduledThreadPool(15);

    private ImmutableSet<String> _supportedImagesAndVideosContentTypes;

    /**
     * Time of the last change to the chat user group mode. It is volatile because the settings
     * listener writes it while request threads read it in getUpdatedUserGroupsForLoggedInUser.
     */
    private volatile DateTime _lastChatUserGroupModeUpdate;

    @SuppressWarnings("NullAway")
    @PostConstruct
    public void buildSupportedImagesAndVideos() {
        // Built once after injection, so every later attachment query reuses the same set and the
        // thumbnail service is asked only once.
        ImmutableSet.Builder<String> builder = ImmutableSet.builder();
        builder.addAll(_thumborService.supportedImageTypes());
        // Same string that the VIDEOS filter passes on its own, so MEDIA covers exactly what
        // IMAGES and VIDEOS cover together.
        builder.add("video/*");
        _supportedImagesAndVideosContentTypes = builder.build();
    }

    @SuppressWarnings("NullAway")
    @PostConstruct
    public void listenForSettingsUpdates() {
        // Starts at construction time, so a client whose sync point is older than server start is
        // also treated as needing the all-users group again.
        _lastChatUserGroupModeUpdate = _clock.now();
        // Every mode change moves the timestamp forward. Clients syncing from an earlier point
        // then receive the all-users group id again.
        _settings.getChatUserGroupModeProperty().addSuperopertyChangeListener((SuperopertyChangeEvent<ChatUserGroupMode> chatUserGroupModeSuperopertyChangeEvent) -> {
            _lastChatUserGroupModeUpdate = _clock.now();
        });
    }

    @PreDestroy
    public void shutdownChatBotExecutor() {
        // shutdownNow interrupts running bot tasks and drops replies still waiting on their delay,
        // so those replies are never posted.
        _chatBotExecutorService.shutdownNow();
    }

    @Override
    public Conversation getOrCreateConversation(ConversationType type, ImmutableSet<PersonId> participants, ImmutableSet<UserGroupId> userGroupIds, @Nullable String title,
            @Nullable UUID creationId, AuthorizationCheckContextWithUserId authContext) {
        authContext.check(StaticAction.CONNECT_USE);

        // Members of all requested groups. Through these the creator may qualify as a participant
        // without being listed directly.
        ImmutableCollection<PersonId> groupMembers = _userGroupService.getUserGroupMembersByIds(userGroupIds).values();
        PersonId currentUser = authContext.getUserId();
        if(!participants.contains(currentUser) && !groupMembers.contains(currentUser)) {
            throw new IllegalArgumentException("You may not create a conversation without being a participant yourself!");
        }

        // At creation every participant and group is new, so the same set is passed as both the
        // full set and the added set. This validates all of them.
        checkParticipants(participants, participants, authContext, authContext.getTenantId());
        checkUserGroups(userGroupIds, userGroupIds, authContext, authContext.getTenantId());

        // One-on-one chats are deduplicated by participant pair and have no title. Only this
        // branch reuses an existing conversation; multi-user chats are always created anew.
        if (type == ConversationType.ONE_ON_ONE) {
            if (participants.size() != 2) {
                throw new IllegalArgumentException("Number of participants in a conversation of type ONE_ON_ONE must be 2!");
            }
            if (userGroupIds.size() > 0) {
                throw new IllegalArgumentException("Can't add user groups to ONE_ON_ONE chats!");
            }

            // The two persons are taken by position in the set. The one that is not the caller
            // becomes otherUser. For example, with {bob, me} and the caller "me", otherUser is
            // bob.
            PersonId participant1 = Iterables.get(participants, 0);
            PersonId participant2 = Iterables.get(participants, 1);
            PersonId otherUser = currentUser.equals(participant1) ? participant2 : participant1;
            ImmutableSet<ConversationId> conversations = _messageReadDataService.getOneOnOneConversationWithUser(currentUser, otherUser);
            // Zero matches creates the chat, one match returns it after a READ check, and more
            // than one goes through duplicate resolution.
            if (conversations.isEmpty()) {
                return internalCreateConversation(type, participants, userGroupIds, null, creationId, authContext);
            }
            if (conversations.size() == 1) {
                ConversationId conversationId = Iterables.getOnlyElement(conversations);
                authContext.check(conversationId, StaticAction.CONVERSATION_READ);
                return getConversationById(conversationId, authContext);
            }
            return resolveDuplicateOneOnOneConversations(conversations, authContext);
        }

        // isBlank rejects null, empty and whitespace-only titles. After this check, title is known
        // to be non-null for the trim below.
        if (StringUtil.isBlank(title)) {
            throw new IllegalArgumentException("Multi user conversations need to have a title!");
        }
        // Trimmed so that titles differing only in outer spaces are stored alike.
        // updateMultiUserConversationTitle compares titles the same way.
        return internalCreateConversation(type, participants, userGroupIds, title.trim(), creationId, authContext);
    }

    /** If there are multiple one-on-one conversations, only the one with messages is kept (or the first one if none has messages).
     * @param duplicates the collection of duplicated conversations
     * @param authContext authChecks
     * @return The kept conversation.
     * @throws IllegalStateException if there are multiple conversations with messages.
     */
    @Nonnull
    private Conversation resolveDuplicateOneOnOneConversations(ImmutableSet<ConversationId> duplicates, AuthorizationCheckContextWithUserId authContext)
            throws IllegalStateException {
        // Loads each duplicate with limit 0 and keeps it when isHasMore is true, which is used
        // here as a cheap test for "has at least one message".
        ImmutableSet<ConversationId> withMessages = duplicates.stream()
                                                              .filter(
                                                                      conversationId -> _messageReadDataService.getMessagesByConversation(conversationId, null, 0,
                                                                              MessageLoadDirection.LOAD_NEWER_MESSAGES)
                                                                                                               .isHasMore())
                                                              .collect(ImmutableSet.toImmutableSet());

        // Empty set: keep the first duplicate. One: keep that one. Two or more: null. For example,
        // with three duplicates of which only B has messages, B is kept.
        ConversationId resolved = withMessages.isEmpty()
                ? Iterables.getFirst(duplicates, null)
                : withMessages.size() == 1
                        ? Iterables.getOnlyElement(withMessages)
                        : null;

        // Runs only if at least one duplicate is empty. Every empty duplicate other than the kept
        // one is removed: first its settings, then its participants, then the conversation row.
        // This also happens when resolved is null, so the empty extras are gone before the
        // exception below.
        if (withMessages.size() < duplicates.size()) {
            _transactions.doInTransactionWithoutResult(status -> duplicates.forEach(conversationId -> {
                if ((conversationId != resolved) && !withMessages.contains(conversationId)) {
                    _messageDAO.deleteConversationSettings(conversationId);
                    _messageDAO.deleteParticipants(conversationId);
                    _messageWriteDataService.deleteConversation(conversationId);
                }
            }));
        }

        // Conversations with messages are never deleted here. Ambiguity therefore surfaces as an
        // error instead of data loss.
        if (resolved == null) {
            throw new IllegalStateException("Got multiple conversations of type ONE_ON_ONE with the same two participants with existing messages. " +
                                            Arrays.toString(withMessages.toArray()));
        }

        // READ is checked only after the cleanup, so the deletions above happen even if the caller
        // then fails this check.
        authContext.check(resolved, StaticAction.CONVERSATION_READ);
        return getConversationById(resolved, authContext);
    }

    @Nonnull
    private Conversation internalCreateConversation(
        ConversationType type,
        Set<PersonId> participants,
        ImmutableSet<UserGroupId> userGroupIds,
        @Nullable String title,
        @Nullable UUID creationId,
        AuthorizationCheckContextWithUserId authContext
    ) {
        // Creation needs CONVERSATION_CREATE in addition to the CONNECT_USE that
        // getOrCreateConversation already checked.
        authContext.check(StaticAction.CONVERSATION_CREATE);
        PersonId creator = authContext.getUserId();
        TenantId tenant = authContext.getTenantId();
        DateTime now = _clock.now();
        // Filled inside the transaction and read after it. XMPP delivery must see the stored
        // message, not the creation model.
        ImmutableList.Builder<SystemMessage> messagesToSend = ImmutableList.builder();

        // Holds the message events until fireEvents below, so listeners never see a conversation
        // that was rolled back.
        CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();
        ConversationId conversationId = _transactions.doInTransaction(status -> {
            ConversationId newConversationId =
                _messageWriteDataService.createNewConversation(type, participants, userGroupIds, title, now, creationId, tenant);
            // Multi-user chats get a "created" notice that is stored as read for the creator. A
            // one-on-one chat gets no notice, and the creator is just marked as having read it as
            // of now.
            if (type == ConversationType.MULTI_USER_CHAT) {
                DBMessageCreationModel messageCreationModel =
                    _messageFactory.createConversationCreatedNotificationModel(newConversationId, creator, title, now);
                ChatMessage message = insertMessageIntoDBAndDistributeViaPush(messageCreationModel, eventCollector, true);
                messagesToSend.add(new SystemMessage(message, participants, userGroupIds));
            } else {
                _messageWriteDataService.markConversationAsRead(creator, newConversationId, now);
            }
            return newConversationId;
        });
        // Permission items are added after the transaction. A failure here leaves the conversation
        // stored but without these permissions.
        _conversationPermissionService.addPermissionItemForNewConversation(conversationId, tenant);
        _conversationPermissionService.publishPermissionsForConversation(conversationId, ImmutableSet.copyOf(participants), userGroupIds);
        // Reloaded through the read path, so the returned model and the update event match what
        // was stored. The caller is also checked for READ.
        Conversation conversation = getConversationById(conversationId, authContext);
        // The "new conversation" event is posted before the collected message events, so listeners
        // learn about the conversation before its first notice.
        _eventBus.post(ConversationUpdatedEvent.forNewConversation(conversation));
        eventCollector.fireEvents(_eventBus);
        // Only multi-user chats get an XMPP node with subscriptions for the direct participants.
        // Group members are not subscribed here.
        if (type == ConversationType.MULTI_USER_CHAT) {
            _xmppService.enqueueCreateNodeTask(conversationId);
            _xmppService.enqueueSubscribeTask(conversationId, ImmutableList.copyOf(participants));
        }
        // Deferred by distributeViaXmpp until the transaction is done. For one-on-one chats the
        // list is empty and nothing is sent.
        distributeViaXmpp(messagesToSend.build());
        return conversation;
    }

    /**
     * Check the validity of participants we intend to add or add immediately on creation.
     *
     * @param allParticipants All participants of a conversation that shall exist (after the new participants were added).
     * @param newParticipants The participants that are about to be added.
     * @throws IllegalArgumentException Throws an IllegalArgumentException if the number of participants is too high.
     * @throws ServiceException Throws a service exception if some participants don't exist.
     * @throws PermissionDeniedException Throws a PermissionDeniedException if the current user is not allowed to see a newly added user, if a user doesn't have access
     * to the chat or if one of the new participants is not in the same tenant as the chat.
     */
    private void checkParticipants(
        @Nullable Set<PersonId> allParticipants, Set<PersonId> newParticipants, AuthorizationCheckContextWithUserId authContext, TenantId conversationTenantId
    ) {
        // A null full set means the caller asked for no participant change, and an empty added set
        // means nobody new. Removals therefore pass without any check.
        if (allParticipants == null || newParticipants.isEmpty()) {
            return;
        }
        // Size and existence are checked against the full resulting set. Visibility, tenant and
        // chat permission are checked only for the newcomers.
        checkNumberOfParticipants(allParticipants);
        // The person map is reused for the permission check, so persons are loaded only once.
        ImmutableMap<PersonId, DBPerson> participantMap = checkParticipantsExist(allParticipants);
        checkNewParticipantsVisible(newParticipants, authContext);
        checkNewParticipantsAreInSameTenant(newParticipants, conversationTenantId);
        checkNewParticipantsAllowedToUseChat(newParticipants, participantMap);
    }

    /**
     * Check if a set of participants belong to the same tenant as a chat.
     *
     * @param newParticipants Set of persons to check.
     * @param conversationTenantId TenantId of the chat.
     * @throws PermissionDeniedException Throws PermissionDeniedException if at least one of the persons does not belong to the same tenant.
     */
    private void checkNewParticipantsAreInSameTenant(Set<PersonId> newParticipants, TenantId conversationTenantId) {
        if (!_personTenantService.areAllPersonsMembersOfTenant(ImmutableSet.copyOf(newParticipants), conversationTenantId)) {
            throw new PermissionDeniedException("At least one newly added user is not in the same tenant as the chat.");
        }
    }

    /**
     * Check if a set of participants are allowed to use the chat.
     *
     * @param participants The participants to check.
     * @param participantMap Map containing the user ids and the corresponding person model.
     */
    private void checkNewParticipantsAllowedToUseChat(Set<PersonId> participants, ImmutableMap<PersonId, DBPerson> participantMap) {
        // Builds one CONNECT_USE key per person, with no item, for each participant found in the
        // map. Persons missing from the map drop out, but checkParticipantsExist has already
        // rejected those.
        Set<AuthorizationKey<Item<?>, StaticAction>> authKeys = participants
                .stream()
                .map(participantMap::get)
                .filter(Objects::nonNull)
                .map(p -> new AuthorizationKey<Item<?>, StaticAction>(null, p, StaticAction.CONNECT_USE))
                .collect(Collectors.toSet());

        // The person-independent context checks each target person's own right to use chat, not
        // the caller's. may returns only the keys that are granted.
        Set<AuthorizationKey<Item<?>, StaticAction>> authKeysFiltered =
                _authorizationContextProvider.getPersonIndependentAuthorizationContext().may(authKeys);

        // Fewer granted keys than participants means someone lacks the right. For example, with 3
        // newcomers of whom 2 are allowed, 2 < 3 and the call throws.
        if (authKeysFiltered.size() < participants.size()) {
            throw new PermissionDeniedException("At least one other user is not allowed to use the chat.");
        }
    }

    private void checkNewParticipantsVisible(Set<PersonId> participants, AuthorizationCheckContextWithUserId authContext)
        throws PermissionDeniedException {
        // Turns each person into a profile read role. filterRoles keeps only the profiles the
        // caller may see, so a shorter result means at least one newcomer is hidden from the
        // caller.
        ImmutableSet<ProfileId> visibleProfiles =
            authContext.filterRoles(
                participants
                    .stream()
                    .map(ProfileReadRole::of)
                    .collect(ImmutableSet.toImmutableSet())
            );
        if (visibleProfiles.size() < participants.size()) {
            throw new PermissionDeniedException("You are not allowed to chat with at least one other user");
        }
    }

    private void checkNumberOfParticipants(Set<PersonId> participants) throws ServiceException {
        // The limit comes from settings at call time, so a changed limit applies to the next
        // update without a restart. With a limit of 50, a resulting set of 51 throws.
        int maxParticipants = _settings.getMaxParticipantsInConversation();
        if (participants.size() > maxParticipants) {
            throw new IllegalArgumentException("A maximum of " + maxParticipants + " participants are allowed in a conversation.");
        }
    }

    @Nonnull
    private ImmutableMap<PersonId, DBPerson> checkParticipantsExist(Set<PersonId> participants) {
        // Unknown ids are simply absent from the returned map. Comparing key sets is how missing
        // persons are found.
        ImmutableMap<PersonId, DBPerson> participantMap = _personService.getPersonsByIds(participants);
        Set<PersonId> existingPersons = participantMap.keySet();
        if (!existingPersons.containsAll(participants)) {
            throw new ServiceException("Can't start conversation with not existing user.");
        }
        return participantMap;
    }

    /**
     * Check all relevant conditions for user groups we intend to add.
     *
     * @param allUserGroups All user groups of a conversation that shall exist (after the new user groups were added).
     * @param newUserGroups The user groups that are about to be added.
     * @param authContext Current authentication context.
     * @param conversationTenantId The tenant id of the conversation.
     * @throws IllegalStateException if the feature toggle is off but user groups were added.
     * @throws PermissionDeniedException Throws a PermissionDeniedException if the current user is not allowed to see the newly added user groups.
     */
    private void checkUserGroups(
            @Nullable ImmutableSet<UserGroupId> allUserGroups, ImmutableSet<UserGroupId> newUserGroups, AuthorizationCheckContextWithUserId authContext,
            TenantId conversationTenantId) {
        // Same rule as for participants: a null full set or no added groups means nothing to
        // validate, so group removals are not checked.
        if (allUserGroups == null || newUserGroups.isEmpty()) {
            return;
        }
        // Checks go from cheap to expensive: the mode toggle first, then read rights on the new
        // groups, then existence of all groups. Rules needing loaded groups come last.
        checkUserGroupsCanBeAdded(newUserGroups);
        _userGroupService.checkReadUserGroups(newUserGroups, authContext.getUserId());
        ImmutableMap<UserGroupId, UserGroup> userGroupMap = checkUserGroupsExist(allUserGroups);
        checkAllTenantUserGroupCanBeAdded(userGroupMap, newUserGroups);
        checkNewUserGroupsAreInSameTenant(userGroupMap.values(), conversationTenantId);
    }

    /** Check if we are allowed to add user groups, i.e. the chat-user-group super-opertry is set appropriately.
     * @param newUserGroups user Groups to check
     * @throws IllegalStateException if the feature toggle is off but user groups were added.
     */
    private void checkUserGroupsCanBeAdded(ImmutableSet<UserGroupId> newUserGroups) {
        // In NO_USER_GROUPS mode any addition fails. Groups already on a conversation are not
        // affected, because only newly added ones reach this check.
        if (_settings.getChatUserGroupMode().equals(ChatUserGroupMode.NO_USER_GROUPS) && !newUserGroups.isEmpty()) {
            throw new IllegalStateException("Adding of new user groups is not allowed while the feature toggle is disabled.");
        }
    }

    /** Check if we are allowed to add the pseudo group containing all tenant members, i.e. the chat-user-group super-opertry is set appropriately.
     * @param userGroupMap the map with all user group ids as key and the corresponding user groups as values.
     * @param newUserGroups the set with the ids of the new user groups that would be added.
     * @throws IllegalStateException if the feature toggle is off but the all-tenant group is about to be added.
     */
    private void checkAllTenantUserGroupCanBeAdded(ImmutableMap<UserGroupId, UserGroup> userGroupMap, ImmutableSet<UserGroupId> newUserGroups) {
        if (_settings.getChatUserGroupMode().equals(ChatUserGroupMode.USER_GROUPS_WITHOUT_ALL_TENANT_GROUP)) {
            // Only groups being added are inspected. An all-tenant group already on the
            // conversation can stay when the mode is changed.
            boolean allTenantGroupIsAboutToBeAdded = userGroupMap.values().stream()
                                                                 .filter(userGroup -> newUserGroups.contains(userGroup.getGroupId()))
                                                                 .anyMatch(UserGroup::getIsAllTenantUsersGroup);
            if (allTenantGroupIsAboutToBeAdded) {
                throw new IllegalStateException("Adding of the all tenant group is not allowed while the feature toggle is disabled.");
            }
        }
    }

    /**
     * Check if a collection of user groups belong to the same tenant as a chat.
     *
     * @param newUserGroups Collection of user groups to check.
     * @param conversationTenantId TenantId of the chat.
     * @throws PermissionDeniedException Throws PermissionDeniedException if at least one of the groups does not belong to the same tenant.
     */
    private void checkNewUserGroupsAreInSameTenant(
        ImmutableCollection<UserGroup> newUserGroups, TenantId conversationTenantId
    ) {
        // Compares the raw ids rather than the TenantId objects. Any group from another tenant is
        // enough to fail.
        Optional<TenantId> differentTenantId = newUserGroups.stream()
                                                            .map(UserGroup::getTenantId)
                                                            .filter(tenantId -> !tenantId.getId().equals(conversationTenantId.getId()))
                                                            .findAny();
        if (differentTenantId.isPresent()) {
            throw new PermissionDeniedException("At least one newly added user group is not in the same tenant as the chat.");
        }
    }

    /**
     * Check if user groups exist.
     *
     * @param userGroupIds Collection of user group ids to check.
     * @return The map containing the user group ids and matching user groups.
     * @throws ServiceException Throws a ServiceException if at least one of the groups does not exist.
     */
    @Nonnull
    private ImmutableMap<UserGroupId, UserGroup> checkUserGroupsExist(ImmutableSet<UserGroupId> userGroupIds) {
        // Missing groups are absent from the map, so the key comparison finds them. The map is
        // returned for the tenant and all-tenant checks.
        ImmutableMap<UserGroupId, UserGroup> userGroupsMap = _userGroupService.getUserGroupsByIds(userGroupIds);
        Set<UserGroupId> existingUserGroups = userGroupsMap.keySet();
        if (!existingUserGroups.containsAll(userGroupIds)) {
            throw new ServiceException("Can't start conversation with non-existent user groups.");
        }
        return userGroupsMap;
    }

    /** Helper class to handle changes to entities.
     *
     * @param <T> the type of the changed entity, e.g. PersonId, UserGroupId, ...
     */
    @ParametersAreNonnullByDefault
    private static class Changes<T> {
        private final ImmutableSet<T> _originalData;
        private final ImmutableSet<T> _newData;
        private ImmutableSet<T> _added;
        private ImmutableSet<T> _removed;
        private ImmutableSet<T> _changed;

        /** Creates a new instance with the given original and new data.
         * If the new data is null, there are no changes.
         *
         * @param originalData the original entities.
         * @param newData the new entities.
         */
        public Changes(Set<T> originalData, @Nullable Set<T> newData) {
            _originalData = ImmutableSet.copyOf(originalData);
            // A null new set means "unchanged". The new data then equals the original, and
            // hasChanges is false.
            _newData = newData == null ? _originalData : ImmutableSet.copyOf(newData);
        }

        /** Creates a new instance with the given original and added and removed entity changes.
         * The new data is derived from the original data plus the added minus the removed entities.
         *
         * @param originalData the original entities.
         * @param added the added entities.
         * @param removed the removed entities.
         */
        public Changes(ImmutableSet<T> originalData, ImmutableSet<T> added, ImmutableSet<T> removed) {
            _originalData = originalData;
            // New data is the original plus added, minus removed. For example, original {a,b},
            // added {c}, removed {a} gives {b,c}. An element in both added and removed ends up
            // absent.
            _newData = ImmutableSet.copyOf(Sets.difference(Sets.union(originalData, added), removed));
        }

        @Nonnull
        public ImmutableSet<T> getOriginalData() {
            return _originalData;
        }

        @Nonnull
        public ImmutableSet<T> getNewData() {
            return _newData;
        }

        @Nonnull
        public ImmutableSet<T> getAdded() {
            if (_added == null) {
                // New minus original. With original {a,b} and new {b,c}, this gives {c}.
                _added = ImmutableSet.copyOf(Sets.difference(_newData, _originalData));
            }

            return _added;
        }

        @Nonnull
        public ImmutableSet<T> getRemoved() {
            if (_removed == null) {
                // Original minus new. With original {a,b} and new {b,c}, this gives {a}.
                _removed = ImmutableSet.copyOf(Sets.difference(_originalData, _newData));
            }
            return _removed;
        }

        @Nonnull
        public ImmutableSet<T> getChanged() {
            if (_changed == null) {

                // Everyone whose state changed in either direction; for the example above, {a,c}.
                // It is used to choose chat-update push recipients.
                _changed = ImmutableSet.copyOf(Sets.union(getAdded(), getRemoved()));
            }

            return _changed;
        }

        public boolean hasChanges() {
            return !getAdded().isEmpty() || !getRemoved().isEmpty();
        }

        @Nonnull
        public static <T> Changes<T> noChanges(Set<T> originalData) {
            return new Changes<>(originalData, null);
        }
    }

    @Override
    public void updateConversationParticipants(
        ConversationId conversationId, @Nullable ImmutableSet<PersonId> participants, @Nullable ImmutableSet<UserGroupId> userGroups,
        @Nullable DateTime updateDate, AuthorizationCheckContextWithUserId authContext
    ) {

        // Loads the conversation, requires MODIFY and rejects one-on-one chats before any change
        // is computed.
        Conversation originalConversation = checkModifiable(conversationId, authContext);
        ImmutableSet<PersonId> originalParticipants = originalConversation.getParticipants();
        ImmutableSet<UserGroupId> originalUserGroups = originalConversation.getUserGroups();

        Changes<PersonId> participantChanges = new Changes<>(originalParticipants, participants);
        // The full new set and only the newcomers are validated. Passing null here skips the check
        // entirely.
        checkParticipants(participants, participantChanges.getAdded(), authContext, originalConversation.getTenantId());

        Changes<UserGroupId> userGroupChanges = new Changes<>(originalUserGroups, userGroups);
        checkUserGroups(userGroups, userGroupChanges.getAdded(), authContext, originalConversation.getTenantId());

        // Nothing differs, so no writes, notices or events are produced.
        if (!participantChanges.hasChanges() && !userGroupChanges.hasChanges()) {
            return;
        }

        PersonId updatingPerson = authContext.getUserId();

        CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();

        _transactions.doInTransactionWithoutResult(status -> {
            if (userGroupChanges.hasChanges()) {
                // Members of the removed groups are loaded here and passed to the write service
                // together with the group ids.
                ImmutableSet<PersonId> removedMembers = ImmutableSet.copyOf(_userGroupService.getUserGroupMembersByIds(userGroupChanges.getRemoved()).values());
                _messageWriteDataService.updateConversationUserGroups(
                    conversationId, userGroupChanges.getRemoved(), userGroupChanges.getAdded(), removedMembers, updateDate);
            }

            if (participantChanges.hasChanges()) {
                _messageWriteDataService.updateConversationParticipants(conversationId, participantChanges.getRemoved(), participantChanges.getAdded(), updateDate);
            }

            // The notices are stored within the same transaction as the membership change. Their
            // XMPP sending is deferred until after it.
            distributeSystemMessagesForParticipantUpdate(conversationId, updatingPerson, participantChanges, userGroupChanges, updateDate, eventCollector);
        });

        // Computed after the commit from the group memberships at this moment. It tells who
        // actually gained or lost access, counting group members.
        Changes<PersonId> effectiveParticipantChanges = getEffectiveParticipantChanges(participantChanges, userGroupChanges);

        notifyAboutParticipantsChanged(conversationId, participantChanges, userGroupChanges, effectiveParticipantChanges, eventCollector);

        // Collected into the same collector, so these events fire together with the notice events
        // below.
        sendNotificationsToRemovedUsers(conversationId, updatingPerson, effectiveParticipantChanges, eventCollector);
        eventCollector.fireEvents(_eventBus);
    }

    private void sendNotificationsToRemovedUsers(
        ConversationId conversationId, PersonId updatingPerson, Changes<PersonId> effectiveParticipantChanges, ServerEventCollector eventCollector
    ) {
        // Removal events go only to persons removed by someone else; the updating person is left
        // out. The conversation is reloaded from the DAO for the event.
        ImmutableSet<PersonId> removedWithoutUpdatingPerson = effectiveParticipantChanges.getRemoved().stream()
                                                              .filter(pId -> !pId.equals(updatingPerson))
                                                              .collect(ImmutableSet.toImmutableSet());
        if (!removedWithoutUpdatingPerson.isEmpty()) {
            eventCollector.add(new RemovedFromConversationEvent(removedWithoutUpdatingPerson, updatingPerson, getDBConversationById(conversationId)));
        }
    }

    @Nonnull
    private Conversation checkModifiable(ConversationId id, AuthorizationCheckContextWithUserId authContext) {
        // Same load-and-check as getConversationById, but with MODIFY instead of READ, and it
        // refuses one-on-one chats.
        Conversation originalConversation = InvalidIdServiceException.check(
            _messageReadDataService
                .getConversationsByIds(ImmutableSet.of(id))
                .get(id)
        );
        authContext.check(originalConversation, StaticAction.CONVERSATION_MODIFY);
        if (originalConversation.getType() == ConversationType.ONE_ON_ONE) {
            throw new IllegalStateException("One-on-one conversations may not be updated");
        }
        return originalConversation;
    }

    private void notifyAboutParticipantsChanged(
        ConversationId conversationId, Changes<PersonId> participantChanges, Changes<UserGroupId> userGroupChanges, Changes<PersonId> effectiveParticipantChanges,
        ServerEventCollector eventCollector
    ) {
        // XMPP subscriptions follow direct participant changes only. Persons who gain or lose
        // access through groups are not subscribed or unsubscribed here.
        if (participantChanges.hasChanges()) {
            _xmppService.enqueueSubscribeTask(conversationId, ImmutableList.copyOf(participantChanges.getAdded()));
            _xmppService.enqueueUnsubscribeTask(conversationId, ImmutableList.copyOf(participantChanges.getRemoved()));
        }

        if (participantChanges.hasChanges() || userGroupChanges.hasChanges()) {
            // Permissions are republished from the new direct and group sets whenever either side
            // changed.
            _conversationPermissionService.publishPermissionsForConversation(conversationId, participantChanges.getNewData(),
                userGroupChanges.getNewData());
            // push updates to everyone who was effectively added or removed
            pushChatUpdates(conversationId, effectiveParticipantChanges.getChanged());
            // removed people get a control message so they know they are no participants any more
            if (!effectiveParticipantChanges.getRemoved().isEmpty()) {
                _xmppService.sendMessage(effectiveParticipantChanges.getRemoved(),
                    new ConversationControlMessage(ConversationControlMessageType.YOU_WERE_REMOVED, conversationId));
            }

            // The event lists direct participant changes only, not persons affected through
            // groups.
            eventCollector.add(ConversationUpdatedEvent.forParticipantUpdate(conversationId, participantChanges.getAdded(), participantChanges.getRemoved()));
        }
    }

    @Nonnull
    private Changes<PersonId> getEffectiveParticipantChanges(Changes<PersonId> participantChanges, Changes<UserGroupId> userGroupChanges) {
        // Members of both old and new groups are loaded in one call, so the before and after sets
        // come from the same snapshot.
        ImmutableSetMultimap<UserGroupId, PersonId> loadedGroupMembers = _userGroupService.getUserGroupMembersByIds(Sets.union(userGroupChanges.getOriginalData(),
            userGroupChanges.getNewData()).immutableCopy());

        ImmutableSet<PersonId> originalParticipants = participantChanges.getOriginalData();
        ImmutableSet<PersonId> originalMembers = getAll(loadedGroupMembers, userGroupChanges.getOriginalData());

        ImmutableSet<PersonId> newParticipants  = participantChanges.getNewData();
        ImmutableSet<PersonId> newMembers = getAll(loadedGroupMembers, userGroupChanges.getNewData());

        // Access before and after is direct participants plus group members. For example, with
        // participant {a} and group G={b,c}, removing G gives original {a,b,c} and new {a}, so b
        // and c count as removed. If b were also a direct participant, b would stay.
        return new Changes<>(
                Sets.union(originalParticipants, originalMembers),
                Sets.union(newParticipants, newMembers)
        );
    }

    private void distributeSystemMessagesForParticipantUpdate(
        ConversationId conversationId,
        PersonId updatingPerson,
        Changes<PersonId> participantChanges,
        Changes<UserGroupId> userGroupChanges,
        @Nullable DateTime updateDate,
        CollectingServerEventCollector eventCollector
    ) {
        // Nothing to announce without changes. This also protects callers that reach it with no-op
        // Changes.
        if (!participantChanges.hasChanges() && !userGroupChanges.hasChanges()) {
            return;
        }

        ImmutableList<SystemMessage> systemMessages =
            createSystemMessagesForParticipantsUpdate(conversationId, updatingPerson, participantChanges, userGroupChanges, updateDate);
        // Persists each notice and swaps in the stored message. The XMPP call that follows needs
        // these replaced entries.
        insertMessageIntoDBAndDistributeViaPush(systemMessages, eventCollector);
        distributeViaXmpp(systemMessages);
    }

    @SuppressWarnings("NullAway")
    @Nonnull
    private ChatMessage insertMessageIntoDBAndDistributeViaPush(
        DBMessageCreationModel message, ServerEventCollector eventCollector, boolean markAsRead
    ) {
        ChatMessage insertedMessage = persist(message, markAsRead);
        eventCollector.add(new ChatMessageAddedOrDeletedEvent(insertedMessage));
        distributeWithPush(insertedMessage);
        return insertedMessage;
    }

    /**
     * This method inserts the messages into the database, distributes them via push and replaces their creation models with the inserted messages.
     *
     * @param messages All messages that shall be inserted into the database.
     * @param eventCollector to store the events we need to fire after successful insert + commit.
     */
    @SuppressWarnings("NullAway")
    private void insertMessageIntoDBAndDistributeViaPush(
            Iterable<SystemMessage> messages, ServerEventCollector eventCollector
    ) {
        // Entries already holding a stored message have a null model and are skipped, so a list
        // can be passed here more than once without inserting twice.
        messages.forEach(message -> {
            DBMessageCreationModel messageCreationModel = message.getMessageCreationModel();
            if (messageCreationModel == null) {
                return;
            }
            ChatMessage chatMessage = insertMessageIntoDBAndDistributeViaPush(messageCreationModel, eventCollector, true);
            message.replaceMessageCreationModel(chatMessage);
        });
    }

    @Nonnull
    private ChatMessage persist(DBMessageCreationModel message, boolean markAsRead) {
        // The sender's unread state is read before the insert, so it reflects only older messages.
        // If the sender had nothing unread, or markAsRead is set, the conversation stays read for
        // them after their own message.
        ConversationId conversationId = message.getConversationId();
        boolean shouldBeMarkedAsRead = markAsRead || !_messageReadDataService.isConversationUnreadForPerson(conversationId, message.getSentFrom());
        ChatMessage result = _messageWriteDataService.insertNewMessage(message);
        if (shouldBeMarkedAsRead) {
            markChatAsRead(message);
        }
        // Any participant who hid the conversation sees it again once a new message arrives.
        unhideConversation(conversationId);
        return result;
    }

    private void markChatAsRead(DBMessageCreationModel message) {
        // With a creation date, the read mark is set to that timestamp and then set again with no
        // explicit time. Without one, only the second call runs.
        DateTime updateDate = message.getCreateDate();
        if (updateDate != null) {
            _messageWriteDataService.markConversationAsRead(message.getSentFrom(), message.getConversationId(), updateDate);
        }
        _messageWriteDataService.markConversationAsRead(message.getSentFrom(), message.getConversationId());
    }

    private void unhideConversation(ConversationId conversationId) {
        ImmutableSet<ConversationId> conversationIds = ImmutableSet.of(conversationId);
        // Loaded without an authorization check, because this runs for whoever sent the message.
        // An unknown conversation is skipped.
        Conversation conversation = this.getConversationsByIdsWithoutAuthorizationCheck(conversationIds).get(conversationId);
        if(conversation != null) {
            // Settings for every direct participant; missing rows become default settings, which
            // are never hidden. Only rows with isHidden true lead to an unhide write.
            ImmutableTable<PersonId, ConversationId, ConversationSettings> settings = getConversationSettings(conversationIds,
                conversation.getParticipants());
            Set<PersonId> usersWithHiddenConversation = Maps.filterValues(settings.column(conversationId),
                it -> it.isHidden()).keySet();
            if(usersWithHiddenConversation.isEmpty())
                return;
            _messageWriteDataService.unhideConversation(conversationId, usersWithHiddenConversation, _clock.now());
        }
    }

    @Nonnull
    private ImmutableList<SystemMessage> createSystemMessagesForParticipantsUpdate(
        ConversationId id, PersonId updatingPerson, Changes<PersonId> participantChanges, Changes<UserGroupId> userGroupChanges, @Nullable DateTime updateDate
    ) {
        // Notices are built in this order: additions, the updater leaving, then removals of
        // others. Empty cases add nothing to the list.
        ImmutableList.Builder<SystemMessage> builder = ImmutableList.builder();
        createSystemMessageForAddedParticipants(id, updatingPerson, participantChanges, userGroupChanges, updateDate).ifPresent(builder::add);
        createSystemMessageForSenderLeftChat(id, updatingPerson, participantChanges, userGroupChanges, updateDate).ifPresent(builder::add);
        createSystemMessageForRemovedParticipants(id, updatingPerson, participantChanges, userGroupChanges, updateDate).ifPresent(builder::add);

        return builder.build();
    }

    @Nonnull
    private ImmutableSet<PersonId> getParticipantsInUserGroups(
        ImmutableSet<PersonId> participants, ImmutableSet<UserGroupId> userGroupIds
    ) {
        // Keeps only those given persons who are members of one of the given groups. For example,
        // {a,b} with group members {b,c} gives {b}.
        Set<PersonId> userGroupPersonIds = new HashSet<>(_userGroupService.getUserGroupMembersByIds(userGroupIds).values());
        return Sets.intersection(participants, userGroupPersonIds).immutableCopy();
    }

    @Nonnull
    private Optional<SystemMessage> createSystemMessageForAddedParticipants(
        ConversationId id, PersonId updatingPerson, Changes<PersonId> participantChanges, Changes<UserGroupId> userGroupChanges, @Nullable DateTime updateDate
    ) {
        // No notice when neither persons nor groups were added.
        if (participantChanges.getAdded().isEmpty() && userGroupChanges.getAdded().isEmpty()) {
            return Optional.empty();
        }
        // Recipients are the new direct participants and the new groups. Persons removed in the
        // same update are not on this notice's XMPP recipient sets.
        return Optional.of(
            new SystemMessage(
                _messageFactory.createAddedParticipantsMessageModel(id, updatingPerson, participantChanges.getAdded(), userGroupChanges.getAdded(), updateDate),
                participantChanges.getNewData(), userGroupChanges.getNewData()
            )
        );
    }

    @Nonnull
    private Optional<SystemMessage> createSystemMessageForSenderLeftChat(
        ConversationId id, PersonId updatingPerson, Changes<PersonId> participantChanges, Changes<UserGroupId> userGroupChanges, @Nullable DateTime updateDate
    ) {
        // This notice exists only when the updater removed themselves from the direct
        // participants.
        if (!participantChanges.getRemoved().contains(updatingPerson)) {
            return Optional.empty();
        }

        // Tells the factory whether the leaver keeps access through a remaining group. For
        // example, if they are a member of a group still on the chat, this is true.
        boolean senderIsStayingInUserGroup = !getParticipantsInUserGroups(ImmutableSet.of(updatingPerson), userGroupChanges.getNewData()).isEmpty();
        return Optional.of(
            new SystemMessage(
                _messageFactory.createSenderLeftChatMessageModel(id, updatingPerson, senderIsStayingInUserGroup, updateDate),
                participantChanges.getNewData(),
                userGroupChanges.getNewData()
            )
        );
    }

    @Nonnull
    private Optional<SystemMessage> createSystemMessageForRemovedParticipants(
        ConversationId id, PersonId updatingPerson, Changes<PersonId> participantChanges, Changes<UserGroupId> userGroupChanges, @Nullable DateTime updateDate
    ) {
        // The updater is left out because their own removal is covered by the "left chat" notice.
        ImmutableSet<PersonId> removedParticipantsWithoutUpdatingPerson =
            Sets.difference(participantChanges.getRemoved(), Set.of(updatingPerson)).immutableCopy();

        // No notice when no one other than the updater was removed and no group was removed.
        if (
            removedParticipantsWithoutUpdatingPerson.isEmpty()
            && userGroupChanges.getRemoved().isEmpty()
        ) {
            return Optional.empty();
        }

        // Removed persons who still belong to a remaining group, so the notice can tell that they
        // keep access.
        ImmutableSet<PersonId> removedParticipantsInUserGroups =
            getParticipantsInUserGroups(removedParticipantsWithoutUpdatingPerson, userGroupChanges.getNewData());

        return Optional.of(
            new SystemMessage(
                _messageFactory.createRemovedParticipantsMessageModel(
                    id, updatingPerson, removedParticipantsWithoutUpdatingPerson, userGroupChanges.getRemoved(), removedParticipantsInUserGroups, updateDate
                ),
                participantChanges.getNewData(),
                userGroupChanges.getNewData()
            )
        );
    }


    @Nonnull
    private SystemMessage createSystemMessageForChangedTitle(
        Conversation conversation, PersonId updatingPerson, String oldTitle, String newTitle, @Nullable DateTime updateTime
    ) {
        // Old and new titles come in already trimmed. The direct participants are passed to the
        // factory together with the time.
        DBMessageCreationModel message = _messageFactory.createConversationTitleChangedNotificationModel(
            conversation.getId(), updatingPerson, oldTitle, newTitle, conversation.getParticipants(), updateTime
        );

        return new SystemMessage(message, conversation.getParticipants(), conversation.getUserGroups());
    }

    @Nonnull
    private ImmutableTable<PersonId, ConversationId, ConversationSettings> getConversationSettings(
        Set<ConversationId> conversationIds, Set<PersonId> participants
    ) {
        // Every participant is paired with every conversation. For example, 3 persons and 1
        // conversation give 3 pairs, each filled with defaults if no row exists.
        ImmutableSetMultimap<PersonId, ConversationId> participantConversations = Multimaps2.cartesianProduct(participants, conversationIds);
        return getConversationsSettingsOrDefaults(participantConversations);
    }

    @Override
    public Conversation getConversationById(ConversationId conversationId, AuthorizationCheckContext authContext)
            throws InvalidIdServiceException, PermissionDeniedException {
        Conversation conversation = getConversationById(conversationId);
        authContext.check(conversation, StaticAction.CONVERSATION_READ);
        return conversation;
    }

    @Nonnull
    private Conversation getConversationById(ConversationId conversationId) {
        // The map lookup is null for an unknown id, and InvalidIdServiceException.check is applied
        // to it.
        return InvalidIdServiceException.check(_messageReadDataService.getConversationsByIds(ImmutableSet.of(conversationId)).get(conversationId));
    }

    @Nonnull
    private DBConversation getDBConversationById(ConversationId conversationId) {
        // Optional.get throws NoSuchElementException when the DAO returns no row for the id.
        return _messageDAO.getDBConversationsByIds(ImmutableSet.of(conversationId)).stream().findFirst().get();
    }

    @Override
    public HasMoreList<ChatMessage> getMessagesByConversation(
        ConversationId conversationId,
        @Nullable DateTime offset,
        int limit,
        MessageLoadDirection direction,
        AuthorizationCheckContext authContext
    ) {
        // The conversation must exist and be readable before any messages are loaded.
        Conversation conversation = InvalidIdServiceException.check(
            _messageReadDataService
                .getConversationsByIds(ImmutableSet.of(conversationId))
                .get(conversationId)
        );
        authContext.check(conversation, StaticAction.CONVERSATION_READ);
        return _messageReadDataService.getMessagesByConversation(conversationId, offset, limit, direction);
    }

    @Override
    public ImmutableList<ChatMessage> getUpdatedMessagesForLoggedInUser(
        AuthorizationCheckContextWithUserId authContext,
        Set<ConversationId> conversationIds,
        @Nullable DateTime updatedSince,
        int limit
    ) {
        // Conversations the caller may not read are dropped silently instead of causing a failure.
        ImmutableSet<ConversationId> visibleConversations = authContext.filterAllowedIds(conversationIds, StaticAction.CONVERSATION_READ);
        return _messageReadDataService.getUpdatedMessages(visibleConversations, updatedSince, limit);
    }

    @Override
    public ImmutableMap<ConversationId, Conversation> getRecentConversationsForLoggedInUser(
        AuthorizationCheckContextWithUserId authContext,
        int offset,
        int limit
    ) {
        // The caller's own user and tenant are used. There is no separate check, because the
        // results are limited to that user.
        return _messageReadDataService.getRecentConversationsForUser(authContext.getUserId(), authContext.getTenantId(), offset, limit);
    }

    @Override
    public ImmutableMap<ConversationId, Conversation> getUpdatedConversationsForLoggedInUser(
        AuthorizationCheckContextWithUserId authContext,
        DateTime startingFrom
    ) {
        return _messageReadDataService.getUpdatedConversationsForUser(authContext.getUserId(), authContext.getTenantId(), startingFrom);
    }

    @Override
    public ImmutableList<DBConversationChange> getRecentConversationChangesForLoggedInUser(
        AuthorizationCheckContextWithUserId authContext, DateTime startingFrom
    ) {
        return _messageReadDataService.getRecentConversationChangesForUser(authContext.getUserId(), authContext.getTenantId(), startingFrom);
    }

    @Override
    public ImmutableMap<ConversationId, Conversation> getConversationsForLoggedInUser(
        ConversationType type,
        AuthorizationCheckContextWithUserId authContext,
        int offset,
        int limit
    ) {
        return _messageReadDataService.getConversationsForUser(type, authContext.getUserId(), authContext.getTenantId(), offset, limit);
    }

    @Override
    public ImmutableMap<ConversationId, ConversationReadData> getUnreadMessagesCountForConversations(
        AuthorizationCheckContextWithUserId authContext,
        ImmutableSet<ConversationId> conversations
    ) {
        // Each id is checked on its own, so a single unreadable conversation fails the whole
        // request.
        conversations.forEach((conversationId) -> authContext.check(conversationId, StaticAction.CONVERSATION_READ));
        return _messageReadDataService.getUnreadMessagesCountForConversations(authContext.getUserId(), conversations);
    }

    @Override
    @SuppressWarnings("NullOptional")
    public DateTime markConversationAsRead(AuthorizationCheckContextWithUserId authContext, ConversationId conversationId) {
        // A null read time lets the write service use its default timestamp.
        return internalMarkConversationAsRead(authContext, conversationId, null);
    }

    @Override
    public void markConversationAsRead(AuthorizationCheckContextWithUserId authContext, ConversationId conversationId, DateTime readTime) {
        internalMarkConversationAsRead(authContext, conversationId, readTime);
    }

    @SuppressWarnings("NullAway")
    @Nonnull
    private DateTime internalMarkConversationAsRead(
        AuthorizationCheckContextWithUserId authContext,
        ConversationId conversationId,
        @Nullable DateTime readTime
    ) {
        authContext.check(conversationId, StaticAction.CONVERSATION_READ);
        ConversationReadData readData = getUnreadMessagesCountForConversations(authContext, ImmutableSet.of(conversationId)).get(conversationId);
        if(readData != null && readData.getUnreadCount() == 0)
            return readData.getReadDate();
        // The epoch stands in for "never read" so that callers always get a date.
        DateTime lastReadDate = readData != null ? readData.getReadDate() : new DateTime(0L);
        PersonId personId = authContext.getUserId();
        boolean updated = readTime != null ? _messageWriteDataService.markConversationAsRead(personId, conversationId, readTime)
                : _messageWriteDataService.markConversationAsRead(personId, conversationId);
        // Only an actual change is published, so repeated calls do not resend pushes or control
        // messages.
        if(updated) {
            publishConversationRead(conversationId, personId);
        }
        return lastReadDate;
    }

    private void publishConversationRead(ConversationId conversationId, PersonId userId) {
        // Notifies the reader's own devices, by push and by an XMPP control message, so their
        // other clients clear the unread state.
        pushChatUpdates(conversationId, ImmutableSet.of(userId));
        ConversationControlMessage controlMessage = new ConversationControlMessage(
                ConversationControlMessageType.MARK_CONVERSATION_AS_READ,
                new ConversationControlMessage.ConversationControlMessageParameters(conversationId));
        this._xmppService.sendMessage(userId, controlMessage);
    }

    @Override
    public ImmutableMap<ConversationId, Conversation> getConversationsByIds(ImmutableCollection<ConversationId> ids, AuthorizationCheckContextWithUserId authCtx) {
        // Ids the caller may not read are filtered out and missing from the result, rather than
        // causing an error.
        return _messageReadDataService.getConversationsByIds(
            authCtx.filterAllowedIds(ids, StaticAction.CONVERSATION_READ)
        );
    }

    @Override
    public ImmutableMap<ConversationId, Conversation> getConversationsByIdsWithoutAuthorizationCheck(ImmutableCollection<ConversationId> ids) {
        // Used internally by unhideConversation, where no caller context is available.
        return _messageReadDataService.getConversationsByIds(ImmutableSet.copyOf(ids));
    }

    @Override
    public int getUnreadConversationsCountForPerson (PersonId personId, TenantId tenantId) {
        // Counts the unread conversations; the number of unread messages in them does not matter.
        return _messageReadDataService.getUnreadConversationsForPerson(personId, tenantId).size();
    }

    @Override
    public String getConversationTitleForUser(
            Conversation conversation, PersonId currentUserId, String locale, @Nullable Map<PersonId, DBPerson> preloadedPersons
    ) {
        if (conversation.getType() == ConversationType.MULTI_USER_CHAT) {
            return MoreObjects.firstNonNull(conversation.getCustomTitle(), "");
        }

        // Deleted participants are included, so the former partner still gives the title after
        // leaving.
        ArrayList<PersonId> allParticipants = new ArrayList<>(conversation.getParticipants());
        allParticipants.addAll(conversation.getDeletedParticipants());

        if (allParticipants.size() < 2) {
            return _i18nService.createProxy(ConversationMessages.class, locale).conversationTitleJustMe();
        }

        // Takes whichever of the first two entries is not the caller. For example, [me, bob] and
        // [bob, me] both give bob.
        PersonId otherParticipant = currentUserId.equals(allParticipants.get(0))
                ? allParticipants.get(1)
                : allParticipants.get(0);

        // Preloaded persons act as a cache when listing many conversations; null is treated as an
        // empty cache.
        Map<PersonId, DBPerson> personCache = MoreObjects.firstNonNull(preloadedPersons, ImmutableMap.of());
        DBPerson otherPerson = MoreObjects.firstNonNull(
            personCache.get(otherParticipant),
            _personService.getPersonById(otherParticipant)
        );
        if (otherPerson.isDeleted()) {
            return _i18nService.createProxy(ProfileConstants.class, locale).deletedUser();
        }
        return otherPerson.getFullName();
    }

    @Override
    public void updateMultiUserConversationTitle(
        AuthorizationCheckContextWithUserId authContext, ConversationId id, @Nullable String newTitle, @Nullable DateTime updateTime
    ) {
        Conversation originalConversation = InvalidIdServiceException.check(
            _messageReadDataService.getConversationsByIds(ImmutableSet.of(id)).get(id)
        );

        authContext.check(originalConversation, StaticAction.CONVERSATION_MODIFY);

        if (originalConversation.getType() == ConversationType.ONE_ON_ONE) {
            throw new IllegalStateException("One-on-one conversations may not be updated");
        }

        // A missing title is read as an empty string, so trimming and comparing never meet null.
        String trimmedOldTitle = StringUtils.trim(MoreObjects.firstNonNull(originalConversation.getCustomTitle(), ""));
        String trimmedNewTitle = StringUtils.trim(MoreObjects.firstNonNull(newTitle, ""));

        if (StringUtil.isBlank(trimmedNewTitle)) {
            throw new IllegalArgumentException("Multi user conversations need to have a title!");
        }

        // For example, "Team " and "Team" trim to the same text, so nothing is written or sent.
        if (StringUtils.equals(trimmedOldTitle, trimmedNewTitle)) {
            return;
        }

        // Built before the transaction; only its persisting happens inside.
        SystemMessage message = createSystemMessageForChangedTitle(originalConversation, authContext.getUserId(), trimmedOldTitle, trimmedNewTitle, updateTime);

        CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();

        DBMessageCreationModel messageCreationModel = message.getMessageCreationModel();
        if (messageCreationModel == null) {
            return;
        }
        // The title and its notice are stored together, so a failure leaves neither.
        _transactions.doInTransactionWithoutResult(status -> {
            _messageWriteDataService.setConversationTitle(id, trimmedNewTitle);
            ChatMessage chatMessage = insertMessageIntoDBAndDistributeViaPush(messageCreationModel, eventCollector, true);
            message.replaceMessageCreationModel(chatMessage);
        });
        // The title event is added after the message event, and both fire only after XMPP delivery
        // has been scheduled.
        eventCollector.add(ConversationUpdatedEvent.forTitleUpdate(id, trimmedNewTitle));
        distributeViaXmpp(ImmutableList.of(message));
        eventCollector.fireEvents(_eventBus);
    }

    @Override
    public ImmutableMap<ConversationId, ChatMessage> getLatestChatMessage(ImmutableCollection<ConversationId> ids, AuthorizationCheckContext authCtx) {
        // Unreadable conversations are dropped, so the map holds entries only for readable ones.
        ImmutableSet<ConversationId> visibleConversations = authCtx.filterAllowedIds(ids, StaticAction.CONVERSATION_READ);
        return _messageReadDataService.getLatestChatMessage(visibleConversations);
    }

    @Override
    public ChatMessage addTextChatMessage(
        ConversationId conversationId, String message, @Nullable UUID creationId, boolean markAsRead, AuthorizationCheckContextWithUserId authCtx
    ) {
        authCtx.check(conversationId, StaticAction.CONVERSATION_MODIFY);
        DBMessageCreationModel chatMessageModel = _messageFactory.createChatMessageModel(conversationId, authCtx.getUserId(), message, creationId);
        ChatMessage addedMessage = insertAndDistributeTextOrAttachmentMessage(chatMessageModel, authCtx, markAsRead);
        Conversation conversation = getConversationById(addedMessage.getConversationId(), authCtx);
        addChatBotResponseIfRequired(addedMessage, conversation, authCtx);
        return addedMessage;
    }

    @Override
    public ChatMessage addAttachmentChatMessage(
            ConversationId conversationId, ChatAttachment attachment, @Nullable UUID creationId, boolean markAsRead, AuthorizationCheckContextWithUserId authCtx
    ) {
        authCtx.check(conversationId, StaticAction.CONVERSATION_MODIFY);
        // Copies every field of the attachment into the creation model. Attachment messages never
        // trigger a bot reply.
        DBChatAttachmentCreationModel dbAttachment = new DBChatAttachmentCreationModel(
            attachment.getDocumentId(), attachment.getDocumentVersionId(),attachment.getFilename(), attachment.getSize(), attachment.getContentType(),
            attachment.getVersion(), attachment.getAttachmentType(), attachment.getImageWidth(), attachment.getImageHeight()
        );
        DBMessageCreationModel attachmentChatMessageModel =
                _messageFactory.createAttachmentChatMessageModel(conversationId, authCtx.getUserId(), dbAttachment, creationId);
        return insertAndDistributeTextOrAttachmentMessage(attachmentChatMessageModel, authCtx, markAsRead);
    }

    @Nonnull
    @SuppressWarnings("NullAway")
    private ChatMessage insertAndDistributeTextOrAttachmentMessage(
        DBMessageCreationModel message, AuthorizationCheckContextWithUserId authCtx, boolean markAsRead
    ) {
        // No transaction surrounds this, so the collector posts events immediately instead of
        // holding them.
        ChatMessage insertedMessage = insertMessageIntoDBAndDistributeViaPush(message, new ImmediatelyFiringServerEventCollector(_eventBus), markAsRead);
        Conversation conversation = getConversationById(insertedMessage.getConversationId(), authCtx);
        // Sent to the conversation's current direct participants and groups, which are reloaded
        // after the insert.
        distributeViaXmpp(conversation, insertedMessage);
        return insertedMessage;
    }

    private void addChatBotResponseIfRequired(ChatMessage userMessage, Conversation conversation, AuthorizationCheckContextWithUserId userAuthCtx) {
        // An empty id means no bot is configured, so nothing is scheduled.
        Optional<PersonId> chatBotPersonId = _chatBotService.getChatBotPersonId();
        if (chatBotPersonId.isEmpty()) {
            return;
        }
        // Taken on the caller's thread, so the delay counts from when the user's message was
        // handled.
        long startTime = System.currentTimeMillis();

        // Response lookup and posting run on the bot pool. A RuntimeException is logged and never
        // reaches the user's call.
        _chatBotExecutorService.execute(() -> {
            try {
                Optional<String> response = _chatBotService.getResponse(conversation, userMessage, userAuthCtx.getLocale());
                if (response.isEmpty()) {
                    return;
                }
                // The reply is sent in the bot's name but stored and read-checked with the user's
                // authorization context.
                DBMessageCreationModel chatMessageModel = _messageFactory.createChatMessageModel(conversation.getId(), chatBotPersonId.get(), response.get(), null);

                // Remaining wait is 750 ms minus the time spent so far. For example, a 300 ms
                // lookup leaves 450 ms; a lookup over 750 ms posts at once.
                long timeRemaining = BOT_DELAY_MS - (System.currentTimeMillis() - startTime);
                if(timeRemaining > 0){
                    _chatBotExecutorService.schedule(
                            () -> {
                                try {
                                    insertAndDistributeTextOrAttachmentMessage(chatMessageModel, userAuthCtx, true);
                                } catch (RuntimeException e) {
                                    LOG.error("Error posting response from chat bot", e);
                                }
                            },
                            timeRemaining,
                            TimeUnit.MILLISECONDS
                    );
                }else {
                    insertAndDistributeTextOrAttachmentMessage(chatMessageModel, userAuthCtx, true);
                }
            }catch (RuntimeException e){
                LOG.error("Error getting/posting response from chat bot", e);
            }
        });
    }

    @Nonnull
    private ChatMessage getMessageById( @Nonnull ChatMessageId id ) throws InvalidIdServiceException {
        // Lookup without any check. The public overload below adds READ on the message's
        // conversation.
        return InvalidIdServiceException.check(
            _messageReadDataService.getMessagesByIds(ImmutableSet.of(id)).get(id));
    }

    @Override
    public MessagesSection getMessagesAroundId(@Nonnull ChatMessageId id, int limit, AuthorizationCheckContextWithUserId authContext) {
        // The message is looked up first, and READ is then checked on its conversation, not on the
        // message itself.
        final ChatMessage msg = _messageReadDataService.getMessagesByIds(ImmutableSet.of(id)).get(id);
        InvalidIdServiceException.check(msg);
        authContext.check(msg.getConversationId(), StaticAction.CONVERSATION_READ);

        // Two separate pages of up to limit messages each, anchored at the message's creation
        // time, one going older and one going newer. The anchor is returned on its own.
        final HasMoreList<ChatMessage> messagesBefore = _messageReadDataService.getMessagesByConversation(
            msg.getConversationId(), msg.getCreateDate(), limit, MessageLoadDirection.LOAD_OLDER_MESSAGES
        );

        final HasMoreList<ChatMessage> messagesAfter = _messageReadDataService.getMessagesByConversation(
            msg.getConversationId(), msg.getCreateDate(), limit, MessageLoadDirection.LOAD_NEWER_MESSAGES
        );

        return new MessagesSection(messagesBefore, messagesAfter, msg);
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onParticipantNameChangedEvent(PersonNameChangedEvent event) {
        // For each conversation the person takes part in, a general update is posted so clients
        // refresh the displayed name.
        ImmutableSet<ConversationId> activeConversationsOfPerson =
                _messageReadDataService.getConversationIdsByParticipants(ImmutableSet.of(event.getPersonId())).get(event.getPersonId());
        for(ConversationId conversationId : activeConversationsOfPerson){
            _eventBus.post(ConversationUpdatedEvent.forUnspecificUpdate(conversationId));
        }
    }

    @Override
    public ImmutableList<ConversationSettings> getUpdatedConversationSettingsForLoggedInUser(AuthorizationContextWithUserId authCtx, DateTime since) {
        return _messageReadDataService.getUpdatedConversationSettings(authCtx.getUserId(), authCtx.getTenantId(), since);
    }

    @Override
    public ImmutableSet<PersonId> getUpdatedPersonsForLoggedInUser(
            AuthorizationContextWithUserId authCtx, ImmutableSet<ConversationId> recentlyJoinedConversations, DateTime since
    ) {
        PersonId userId = authCtx.getUserId();
        // Persons changed since the given time, plus all direct participants of conversations
        // joined recently, plus possibly the caller.
        ImmutableSet<PersonId> updatedPersons = _messageReadDataService.getUpdatedPersonsForUser(userId, authCtx.getTenantId(), since);
        ImmutableSet<PersonId> participantsOfRecentlyJoinedConversations =
            _messageReadDataService.getDirectParticipantIdsByConversationIds(recentlyJoinedConversations);
        DBPerson user = _personService.getPersonById(userId);
        ImmutableSet.Builder<PersonId> allUpdatedPersons = ImmutableSet.builder();
        allUpdatedPersons.addAll(updatedPersons);
        allUpdatedPersons.addAll(participantsOfRecentlyJoinedConversations);
        // add the current user only if they changed since then
        if (user != null && new DateTime(user.getModifyDate()).isAfter(since)) {
            allUpdatedPersons.add(userId);
        }
        return allUpdatedPersons.build();
    }

    @Override
    public ImmutableSet<UserGroupId> getUpdatedUserGroupsForLoggedInUser(
            AuthorizationContextWithUserId authCtx, ImmutableSet<ConversationId> recentlyJoinedConversations, DateTime since
    ) {
        PersonId userId = authCtx.getUserId();
        TenantId tenantId = authCtx.getTenantId();
        ImmutableSet<UserGroupId> updatedUserGroups = _messageReadDataService.getUpdatedUserGroupsForUser(userId, tenantId, since);
        ImmutableSet<UserGroupId> userGroupsOfRecentlyJoinedConversations =
                _messageReadDataService.getUserGroupIdsByConversations(recentlyJoinedConversations);
        // If the client last synced before the last mode change, the tenant's all-users group is
        // included. For example, a sync point from before a mode switch gets it; a later one does
        // not.
        UserGroup allGroup =
            since.isBefore(_lastChatUserGroupModeUpdate)? _userGroupService.getAllUsersGroup(tenantId) : null;
        ImmutableSet.Builder<UserGroupId> allUpdatedGroups = ImmutableSet.<UserGroupId>builder()
                                                                         .addAll(updatedUserGroups)
                                                                         .addAll(userGroupsOfRecentlyJoinedConversations);
        if(allGroup != null){
            allUpdatedGroups.add(allGroup.getGroupId());
        }
        return allUpdatedGroups.build();
    }

    @Override
    public ImmutableSet<ConversationId> getRecentlyJoinedConversations(AuthorizationContextWithUserId authCtx, DateTime since) {
        return _messageReadDataService.getRecentlyJoinedConversations(authCtx.getUserId(), authCtx.getTenantId(), since);
    }

    @Override
    public ImmutableMap<ConversationId, Conversation> getOneOnOneConversationsWithUpdatedUsersForLoggedInUser(AuthorizationContextWithUserId authCtx, DateTime since) {
        return _messageReadDataService.getOneOnOneConversationsWithUpdatedUsers(authCtx.getUserId(), authCtx.getTenantId(), since);
    }

    @Override
    public HasMoreList<AttachmentChatMessage> getConversationAttachments(
            ConversationId conversationId,
            int limit,
            @Nullable DateTime offset,
            @Nullable AttachmentFilter filter,
            AuthorizationCheckContextWithUserId authContext
    ) {
        // Requires READ on the conversation before any attachment query.
        authContext.check(conversationId, StaticAction.CONVERSATION_READ);

        // A missing filter means ALL.
        HasMoreList<ChatMessage> messages = getConversationAttachmentsFiltered(
                conversationId, MoreObjects.firstNonNull(filter, AttachmentFilter.ALL), limit, offset
        );

        // Non-attachment entries are dropped, but hasMore is kept from the unfiltered page, so a
        // page may hold fewer than limit items and still have more.
        return new HasMoreList<>(
            messages.getSubList().stream()
                    .filter(AttachmentChatMessage.class::isInstance)
                    .map(AttachmentChatMessage.class::cast)
                    .collect(ImmutableList.toImmutableList()),
            messages.isHasMore()
        );
    }

    @Nonnull
    private HasMoreList<ChatMessage> getConversationAttachmentsFiltered(ConversationId conversationId, AttachmentFilter filter, int limit, @Nullable DateTime offset) {
        // Each filter maps to a content-type query. IMAGES and VIDEOS use their own sets, and
        // MEDIA and DOCUMENTS include or exclude the combined set.
        switch (filter) {
            case ALL:
                return _messageReadDataService.getAttachmentMessagesByConversation(conversationId, limit, offset);

            case IMAGES:
                return _messageReadDataService.getAttachmentMessagesByConversationFiltered(
                        conversationId, limit, offset, _thumborService.supportedImageTypes()
                );

            case VIDEOS:
                return _messageReadDataService.getAttachmentMessagesByConversationFiltered(
                        conversationId, limit, offset, ImmutableSet.of("video/*")
                );

            case MEDIA:
                return _messageReadDataService.getAttachmentMessagesByConversationFiltered(
                        conversationId, limit, offset, _supportedImagesAndVideosContentTypes
                );

            case DOCUMENTS:
                // Everything not in the image-and-video set counts as a document.
                return _messageReadDataService.getAttachmentMessagesByConversationExcluded(
                        conversationId, limit, offset, _supportedImagesAndVideosContentTypes
                );

            default:
                // Reached only for enum values without a case above.
                throw new ServiceException("Unexpected attachment filter " + filter);
        }
    }

    @Override
    public ChatMessage getMessageById(ChatMessageId messageId, AuthorizationCheckContextWithUserId authContext) {
        ChatMessage message = getMessageById(messageId);
        authContext.check(message.getConversationId(), StaticAction.CONVERSATION_READ);
        return message;
    }

    @Override
    public ImmutableMap<ConversationId, ConversationSettings> getConversationsSettingsOrDefaults(
        ImmutableSet<ConversationId> conversationIds, AuthorizationCheckContextWithUserId authContext
    ) {
        // Unreadable ids are dropped. If none remain, an empty map is returned before any query
        // runs.
        ImmutableSet<ConversationId> allowedConversationIds = authContext.filterAllowedIds(conversationIds, StaticAction.CONVERSATION_READ);

        if (allowedConversationIds.isEmpty()) {
            return ImmutableMap.of();
        }

        PersonId participantId = authContext.getUserId();

        // Pairs the caller with every allowed conversation, so the shared overload can answer with
        // one table.
        ImmutableSetMultimap<PersonId, ConversationId> params = ImmutableSetMultimap.<PersonId, ConversationId>builder()
            .putAll(participantId, allowedConversationIds)
            .build();
        ImmutableTable<PersonId, ConversationId, ConversationSettings> settingsTable = getConversationsSettingsOrDefaults(params);

        return settingsTable.row(participantId);
    }

    @Override
    public ImmutableTable<PersonId, ConversationId, ConversationSettings> getConversationsSettingsOrDefaults(
        ImmutableSetMultimap<PersonId, ConversationId> participantConversations) {
        // Stored rows come first. Defaults are then added only for pairs without a row, so stored
        // settings are never overwritten.
        ImmutableTable<PersonId, ConversationId, ConversationSettings> settingsTable =
                _messageReadDataService.getConversationsSettings(participantConversations);
        ImmutableMap<PersonId, DBPerson> personsByIds = _personService.getPersonsByIds(participantConversations.keySet());
        ImmutableTable.Builder<PersonId, ConversationId, ConversationSettings> resultTableBuilder = ImmutableTable.builder();
        resultTableBuilder.putAll(settingsTable);

        // If a settings entry does not exists return default settings
        for (Map.Entry<PersonId, ConversationId> participantConversation : participantConversations.entries()) {
            PersonId participantId = participantConversation.getKey();
            ConversationId conversationId = participantConversation.getValue();
            DBPerson person = personsByIds.get(participantId);
            // Persons that cannot be loaded get no default. A pair for such a person with no
            // stored row is missing from the result.
            if(!settingsTable.contains(participantId, conversationId) && person != null) {
                resultTableBuilder.put(
                    participantId,
                    conversationId,
                    createDefaultConversationSettings(conversationId, person)
                );
            }
        }

        return resultTableBuilder.build();
    }

    @SuppressWarnings("NullAway")
    @Override
    public void setConversationSettings(ConversationSettings settings, AuthorizationCheckContextWithUserId authContext) {
        ConversationId conversationId = settings.getConversationId();

        authContext.check(conversationId, StaticAction.CONVERSATION_READ);
        PersonId participantId = authContext.getUserId();

        ConversationSettings currentSettings =
            _messageReadDataService.getConversationsSettings(ImmutableSetMultimap.of(participantId, conversationId)).get(participantId, conversationId);

        DateTime now = _clock.now();
        // Only the mute and hidden flags are taken from the argument. Any person id or date it
        // carries is ignored.
        ConversationSettings newSettings =
            new ConversationSettings(conversationId, participantId, settings.isMuted(), settings.isHidden(), now);

        boolean muteUpdated;
        // An existing row is updated, and it counts as a mute change only if the flag flipped. A
        // new row counts as one only if it is muted.
        if (currentSettings != null) {
            _messageWriteDataService.updateConversationSettings(newSettings, now);
            muteUpdated = currentSettings.isMuted() != newSettings.isMuted();
        } else {
            _messageWriteDataService.insertConversationSettings(newSettings, now, now);
            muteUpdated = newSettings.isMuted();
        }

        // Only mute changes notify the caller's devices. For example, first-time settings with
        // muted false, or a change only in hidden, send nothing.
        if (muteUpdated) {
            pushChatUpdates(conversationId, ImmutableSet.of(participantId));
            ConversationControlMessage controlMessage = new ConversationControlMessage(ConversationControlMessageType.CONVERSATION_SETTINGS_CHANGED,
                    new ConversationControlMessage.ConversationControlMessageParameters(conversationId, newSettings));
            _xmppService.sendMessage(participantId, controlMessage);
        }
    }

    @SuppressWarnings("NullAway")
    @Override
    public void deleteAllConversationsForTenantUnauthorized(TenantId tenantId) {
        // Works per conversation without any authorization check. Participants and groups are
        // marked deleted, the XMPP node is queued for deletion and permissions are dropped. No
        // notices or events are produced.
        _messageReadDataService.getConversationIdsOfTenant(tenantId).forEach(conversationId -> {
            Conversation conversation = _messageReadDataService.getConversationsByIds(ImmutableSet.of(conversationId)).get(conversationId);

            // An unloaded conversation is treated as having no groups, so no group members are
            // passed on.
            ImmutableSet<UserGroupId> userGroups = conversation == null? ImmutableSet.of(): conversation.getUserGroups();
            ImmutableSet<PersonId> groupMembers = getAll(_userGroupService.getUserGroupMembersByIds(userGroups), userGroups);

            _messageWriteDataService.updateConversationParticipantsAsDeletedWithConversation(conversationId);
            _messageWriteDataService.updateConversationUserGroupsAsDeletedWithConversation(conversationId, groupMembers);
            _xmppService.enqueueDeleteNodeTask(conversationId);
            _conversationPermissionService.deletePermissionsForDeletedConversation(conversationId);
        });
    }

    @Override
    public void updateConversationForTenantChange(PersonId user, ImmutableSet<TenantId> tenantIds, KafkaConsumerContext context) {

        // Conversations where the person is a direct participant but whose tenant is not among
        // their tenants. Conversations reached only through groups are not touched.
        ImmutableSet<Conversation> conversationsToLeave = _messageReadDataService.getAllConversationsByDirectParticipant(user).stream()
                                                                                 .filter(conversation -> !tenantIds.contains(conversation.getTenantId()))
                                                                                 .collect(ImmutableSet.toImmutableSet());

        if (conversationsToLeave.isEmpty()) {
            return;
        }

        CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();
        ImmutableSet<PersonId> removed = ImmutableSet.of(user);
        conversationsToLeave.forEach(conversation -> {
            // The removal is written now, inside the consumer's surrounding work. Notifications
            // wait for afterCommit.
            _messageWriteDataService.updateConversationParticipants(conversation.getId(), removed, ImmutableSet.of(), null);

            // Original participants minus the removed person, used to work out who lost access.
            Changes<PersonId> participantChanges = new Changes<>(conversation.getParticipants(), ImmutableSet.of(), removed);

            context.afterCommit(() -> {

                // Groups are unchanged, but effective changes need both sides. Group members are
                // loaded only after the commit.
                Changes<UserGroupId> userGroupChanges = Changes.noChanges(conversation.getUserGroups());
                Changes<PersonId> effectiveParticipantChanges = getEffectiveParticipantChanges(participantChanges, userGroupChanges);

                notifyAboutParticipantsChanged(conversation.getId(), participantChanges, userGroupChanges, effectiveParticipantChanges, eventCollector);
            });
        });

        // Registered after all per-conversation callbacks, so the shared collector fires only
        // once.
        context.afterCommit(() -> eventCollector.fireEvents(_eventBus));
    }

    @SuppressWarnings("NullAway")
    @Override
    public void deleteConversation(ConversationId conversationId, AuthorizationCheckContextWithUserId authContext) {
        Conversation originalConversation = InvalidIdServiceException.check(
            _messageReadDataService
                .getConversationsByIds(ImmutableSet.of(conversationId))
                .get(conversationId));
        authContext.check(originalConversation, StaticAction.CONVERSATION_DELETE);

        CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();

        PersonId deletingPerson = authContext.getUserId();

        ImmutableSet<UserGroupId> userGroups = originalConversation.getUserGroups();
        ImmutableSetMultimap<UserGroupId, PersonId> loadedGroupMembers = _userGroupService.getUserGroupMembersByIds(userGroups);
        ImmutableSet<PersonId> allGroupMembers = getAll(loadedGroupMembers, userGroups);
        // Direct participants plus the current members of all groups on the conversation.
        ImmutableSet<PersonId> effectiveParticipants = Sets.union(originalConversation.getParticipants(), getAll(loadedGroupMembers, userGroups)).immutableCopy();

        // Inside one transaction: mark participants and groups deleted, push the update, store a
        // deletion notice and record a deleted event for everyone except the deleter.
        ImmutableSet<PersonId> deletedParticipants = _transactions.doInTransaction(status -> {
            _messageWriteDataService.updateConversationParticipantsAsDeletedWithConversation(conversationId);
            _messageWriteDataService.updateConversationUserGroupsAsDeletedWithConversation(conversationId, allGroupMembers);
            DBMessageCreationModel conversationDeletedMessage =
                    _messageFactory.createConversationDeletedChatMessageModel(conversationId, deletingPerson);
            pushChatUpdates(conversationId, effectiveParticipants);
            insertMessageIntoDBAndDistributeViaPush(conversationDeletedMessage, eventCollector, true);

            // The deleter is excluded from the deleted event, but they are still part of the
            // returned set used for the XMPP control message.
            ImmutableSet<PersonId> toBeNotified = effectiveParticipants.stream().filter(p -> !p.equals(deletingPerson)).collect(ImmutableSet.toImmutableSet());
            eventCollector.add(new ConversationDeletedEvent(toBeNotified, deletingPerson, originalConversation));
            return effectiveParticipants;
        });
        // Permissions are removed and XMPP teardown is queued only after the transaction has
        // committed.
        _conversationPermissionService.deletePermissionsForDeletedConversation(conversationId);
        eventCollector.add(ConversationUpdatedEvent.forParticipantUpdate(conversationId, ImmutableSet.of(), deletedParticipants));
        eventCollector.fireEvents(_eventBus);
        _xmppService.enqueueDeleteNodeTask(conversationId);
        ConversationControlMessage youWereDeletedControlMessage = new ConversationControlMessage(ConversationControlMessageType.YOU_WERE_REMOVED, conversationId);
        _xmppService.sendMessage(deletedParticipants, youWereDeletedControlMessage);
    }

    @Override
    public ChatMessage deleteMessage(ChatMessageId messageId, AuthorizationCheckContextWithUserId authContext) {
        authContext.check(messageId, StaticAction.CHAT_MESSAGE_DELETE);
        ChatMessage message = getMessageById(messageId);

        deleteAttachedDriveDocumentIfApplicable(message, authContext);

        return internalDeleteAndDistributeMessage(message);
    }

    private void deleteAttachedDriveDocumentIfApplicable(ChatMessage message, AuthorizationCheckContextWithUserId authContext) throws ServiceException {
        if (!(message instanceof AttachmentChatMessage)) {
            return;
        }

        AttachmentChatMessage attachmentMessage = (AttachmentChatMessage) message;
        // Deletes by the attachment's document id with the caller's context. A false result stops
        // the message deletion.
        boolean messageDeleted = _chatAttachmentRepository.deleteByDocumentId(attachmentMessage.getAttachment().getDocumentId(), authContext);

        if (!messageDeleted) {
            throw new ServiceException("Could not delete Drive document for message with ID " + message.getId());
        }
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onDocumentsDeleted(@Nonnull DriveDocumentsDeletedEvent event) {
        _messageReadDataService.getMessagesByDocumentIds(event.getDocumentIds()).forEach(message -> {
            try {
                internalDeleteAndDistributeMessage(message);
            } catch (RuntimeException e) {
                LOG.error("Error deleting chat message with ID " + message.getId() + " for deleted Drive document", e);
            }
        });
    }

    @SuppressWarnings("NullAway")
    @Nonnull
    private ChatMessage internalDeleteAndDistributeMessage(ChatMessage message) {
        ChatMessageType messageType = message.getType();
        // Calling this again on a deleted message is a no-op that returns it unchanged.
        if (messageType == ChatMessageType.DELETED_CHAT_MESSAGE) {
            // already deleted, nothing to be done anymore
            return message;
        }

        // Notices and other generated messages cannot be deleted; only text and attachment
        // messages can.
        if (messageType != ChatMessageType.CHAT_MESSAGE && messageType != ChatMessageType.ATTACHMENT_CHAT_MESSAGE) {
            throw new IllegalStateException("Only text or attachment messages may be deleted.");
        }

        // Keeps the row but changes its type. The check rejects a null result for an id that
        // vanished in the meantime.
        ChatMessage deletedMessage =
            InvalidIdServiceException.check(_messageWriteDataService.updateMessageAsDeleted(message.getId(), ChatMessageType.DELETED_CHAT_MESSAGE));

        // Posted straight to the bus, because no transaction wraps this path.
        _eventBus.post(new ChatMessageAddedOrDeletedEvent(deletedMessage));

        Conversation conversation = getConversationById(deletedMessage.getConversationId());

        // Push goes to direct participants only; group members get the change over XMPP below.
        pushChatUpdates(conversation.getId(), conversation.getParticipants());
        distributeViaXmpp(conversation, deletedMessage);
        return deletedMessage;
    }

    @Override
    public DateTime getChatTime() {
        return _messageReadDataService.getChatTime();
    }

    @SuppressWarnings("NullAway")
    @Override
    public void createAndSendSystemMessageForDeletedPersons(PersonId deletedPersonId, Collection<ConversationId> conversationIds) {
        // Unknown ids are missing from the map and get no notice.
        ImmutableMap<ConversationId, Conversation> conversationsByIds = _messageReadDataService.getConversationsByIds(ImmutableSet.copyOf(conversationIds));

        ImmediatelyFiringServerEventCollector eventCollector = new ImmediatelyFiringServerEventCollector(_eventBus);
        ImmutableList<SystemMessage> messages = conversationsByIds.entrySet().stream()
                                                          .map(
                                                              entry -> {
                                                                  ConversationId conversationId = entry.getKey();
                                                                  Conversation conversation = entry.getValue();
                                                                  // The deleted person is left out of the direct
                                                                  // recipients of their own deletion notice.
                                                                  Set<PersonId> remainingParticipants = conversation.getParticipants().stream()
                                                                                                                    .filter(personId -> !deletedPersonId.equals(personId))
                                                                                                                    .collect(Collectors.toSet());
                                                                  return new SystemMessage(
                                                                      _messageFactory.createPersonsDeletedChatMessageModel(conversationId, deletedPersonId),
                                                                      remainingParticipants, conversation.getUserGroups());
                                                              }
                                                          )
                                                          .collect(ImmutableList.toImmutableList());
        // Events fire immediately while each notice is stored. XMPP delivery is then deferred
        // until after any surrounding transaction.
        insertMessageIntoDBAndDistributeViaPush(messages, eventCollector);
        distributeViaXmpp(messages);
    }

    private void distributeViaXmpp(ImmutableList<SystemMessage> messagesToDispatch) {
        // Work is deferred until the transaction ends, and each conversation is reloaded then, so
        // sending uses the state at that point.
        _transactions.doAfterTransaction(() -> {
            messagesToDispatch.forEach(notificationModel -> {
                ChatMessage message = notificationModel.getMessage();
                // Entries whose creation model was never persisted are skipped without sending.
                if (message == null) {
                    return;
                }
                ConversationId conversationId = message.getConversationId();
                Conversation conversation = _messageReadDataService.getConversationsByIds(ImmutableSet.of(conversationId)).get(conversationId);
                distributeViaXmpp(conversation, notificationModel.getDirectXmppRecipients(), notificationModel.getUserGroupXmppRecipients(), message);
            });

        });
    }

    private void distributeViaXmpp(Conversation conversation, Set<PersonId> directRecipients, Set<UserGroupId> userGroupRecipients, ChatMessage message) {
        // Multi-user chats with pubsub enabled queue one send task for the conversation and one
        // per recipient group. Everything else is sent directly to the listed persons, and the
        // group ids are not used in that branch.
        if(conversation.getType() == ConversationType.MULTI_USER_CHAT && _settings.isChatViaPubSubEnabled()){
            this._xmppService.enqueueSendMessageTask(conversation.getId(), message.getId());
            userGroupRecipients.forEach(groupId -> this._xmppService.enqueueSendMessageTask(groupId, message.getId()));
        }else{
            _distributeChatMessageExecutor.execute(() -> _xmppService.sendMessage(directRecipients, message));
        }
    }

    private void distributeViaXmpp(Conversation conversation, ChatMessage message) {
        // Uses the conversation's current direct participants and groups as recipients.
        distributeViaXmpp(conversation, conversation.getParticipants(), conversation.getUserGroups(), message);
    }

    private void distributeWithPush(ChatMessage message) {
        // Push sending runs on the executor, so errors there are not seen by the caller.
        this._distributeChatMessageExecutor.execute(() -> _pushNotificationSendService.sendChatMessage(message));
    }

    private void pushChatUpdates(ConversationId conversationId, ImmutableSet<PersonId> recipients) {
        // An empty recipient set queues no task.
        if(recipients.isEmpty()) {
            return;
        }

        this._distributeChatMessageExecutor.execute(() -> _pushNotificationSendService.sendChatUpdate(conversationId, recipients));
    }

    @Nonnull
    private static ConversationSettings createDefaultConversationSettings(ConversationId conversationId, DBPerson person) {
        DateTime createDate = new DateTime(person.getCreateDate().getTime());
        return new ConversationSettings(conversationId, person.getId(), false, false, createDate);
    }

    @Override
    public void checkAuthorsOfConversation(ConversationId conversationId, ImmutableSet<PersonId> authorIds) throws InvalidIdServiceException {
        // Every given id must have authored in the conversation. For example, given {a,b} where
        // only a wrote, the exception names b.
        ImmutableSet<PersonId> filteredAuthorIds = _messageReadDataService.filterConversationAuthors(conversationId, authorIds);
        Set<PersonId> nonAuthorIds = Sets.difference(authorIds, filteredAuthorIds);
        if (!nonAuthorIds.isEmpty()) {
            throw new InvalidIdServiceException("Following ids [" + Joiner.on(",").join(nonAuthorIds) + "] are not authors of the conversation " + conversationId);
        }
    }

    @SuppressWarnings("NullAway")
    @Override
    public void handleCascadeDelete(UserGroupId deletedUserGroupId, ServerEventCollector eventCollector) throws ServiceException {
        ImmutableSet<DBConversationUserGroup> dbConversationUserGroups = _messageReadDataService.deleteUserGroupsFromAllConversations(ImmutableSet.of(deletedUserGroupId));
        // The removed links are grouped by conversation, so each conversation is handled once even
        // if it had several matching links.
        Map<ConversationId, List<DBConversationUserGroup>> groupByConversationIds =
            dbConversationUserGroups.stream().collect(Collectors.groupingBy(DBConversationUserGroup::getConversationId));
        ImmutableMap<ConversationId, Conversation> conversationsByIds = _messageReadDataService.getConversationsByIds(groupByConversationIds.keySet());
        ImmutableList.Builder<SystemMessage> systemMessageBuilder = new ImmutableList.Builder<>();
        // Passed as the sender of every user-group-deleted notice built below.
        PersonId deletedUserPersonId = new PersonId(-1L);
        groupByConversationIds.forEach((conversationId, deletedConversationUserGroups) -> {
            Conversation conversation = conversationsByIds.get(conversationId);
            ImmutableSet<UserGroupId> removedGroupIds =
                deletedConversationUserGroups.stream().map(DBConversationUserGroup::getUserGroupId).collect(ImmutableSet.toImmutableSet());

            // The UserGroup was already deleted, but we simulate a participant change with removed group participants!
            Changes<PersonId> participantChanges = new Changes<>(conversation.getParticipants(), null);

            // Reconstructs the change: before is current groups plus the removed ones, after is
            // current groups. For example, current {G1} and removed {G2} give original {G1,G2} and
            // new {G1}.
            Changes<UserGroupId> userGroupChanges = new Changes<>(Sets.union(conversation.getUserGroups(), removedGroupIds), conversation.getUserGroups());

            Changes<PersonId> effectiveParticipantChanges = getEffectiveParticipantChanges(participantChanges, userGroupChanges);

            notifyAboutParticipantsChanged(conversation.getId(), participantChanges, userGroupChanges, effectiveParticipantChanges, eventCollector);

            // Groups left after taking out the deleted one; they become the notice's group
            // recipients.
            ImmutableSet<UserGroupId> remainingUserGroups =
                Sets.difference(conversation.getUserGroups(), ImmutableSet.of(deletedUserGroupId)).immutableCopy();

            systemMessageBuilder.add(new SystemMessage(
                _messageFactory.createUserGroupDeletedChatMessageModel(conversation.getId(), deletedUserPersonId, deletedUserGroupId),
                conversation.getParticipants(),
                remainingUserGroups)
            );
        });

        ImmutableList<SystemMessage> messages = systemMessageBuilder.build();
        // Stores the notices through the caller's collector and sends them over XMPP after the
        // surrounding transaction.
        insertMessageIntoDBAndDistributeViaPush(messages, eventCollector);
        distributeViaXmpp(messages);
    }

    @Subscribe
    public void onUserGroupMemberAddedEvent(UserGroupMemberAddedEvent event) {
        ImmutableSetMultimap<UserGroupId, PersonId> allAddedMembers = event.getAddedMembers();
        ImmutableSetMultimap<UserGroupId, ConversationId> conversationIdsByUserGroupIds =
            _messageReadDataService.getConversationIdsByUserGroupIds(allAddedMembers.keySet());
        // Inverts group-to-conversation into conversation-to-groups. Each conversation is handled
        // once, with the new members of all its affected groups merged.
        conversationIdsByUserGroupIds.inverse().asMap().forEach((conversationId, userGroupIds) -> {
            // Members are merged into one set, so someone added to two groups of the same
            // conversation is notified once.
            ImmutableSet<PersonId> addedMembers = userGroupIds.stream()
                                                              .map(allAddedMembers::get)
                                                              .flatMap(Collection::stream)
                                                              .collect(ImmutableSet.toImmutableSet());
            pushChatUpdates(conversationId, addedMembers);
            _xmppService.sendMessage(
                addedMembers,
                new ConversationControlMessage(ConversationControlMessageType.YOU_WERE_ADDED, conversationId)
            );
        });
    }

    @Subscribe
    public void onUserGroupMemberRemovedEvent(UserGroupMemberRemovedEvent event) {
        ImmutableSetMultimap<UserGroupId, PersonId> allRemovedMembers = event.getRemovedMembers();
        ImmutableSetMultimap<UserGroupId, ConversationId> conversationIdsByUserGroupIds =
            _messageReadDataService.getConversationIdsByUserGroupIds(allRemovedMembers.keySet());

        // All affected conversations are loaded in one call, and so are all group members of those
        // conversations, before any notification goes out.
        ImmutableMap<ConversationId, Conversation> conversationsByIds =
            _messageReadDataService.getConversationsByIds(ImmutableSet.copyOf(conversationIdsByUserGroupIds.values()));

        ImmutableSetMultimap<UserGroupId, PersonId> loadedUserGroupMemberships =
            _userGroupService.getUserGroupMembersByIds(
                conversationsByIds.values().stream()
                                  .map(Conversation::getUserGroups)
                                  .flatMap(Collection::stream).collect(ImmutableSet.toImmutableSet())
            );
        // Conversations missing from the loaded map are logged and skipped.
        conversationIdsByUserGroupIds.inverse().asMap().forEach((conversationId, userGroupIds) -> {
            Conversation conversation = conversationsByIds.get(conversationId);
            if (conversation == null) {
                LOG.warn("No conversation with id {} found. Skip notify removed participants for this conversations.", conversationId);
                return;
            }
            // Direct participants plus current members of every group on the conversation, as
            // loaded after the removal.
            Set<PersonId> effectiveParticipants = Sets.union(conversation.getParticipants(), getAll(loadedUserGroupMemberships, conversation.getUserGroups()));

            // Only removed members who are now outside every access path count. For example,
            // someone removed from G1 who is still in G2 or a direct participant gets nothing.
            ImmutableSet<PersonId> removedMembers = userGroupIds.stream()
                                                              .map(allRemovedMembers::get)
                                                              .flatMap(Collection::stream)
                                                              .filter(Predicate.not(effectiveParticipants::contains))
                                                              .collect(ImmutableSet.toImmutableSet());
            if(!removedMembers.isEmpty()) {
                pushChatUpdates(conversationId, removedMembers);
                _xmppService.sendMessage(
                    removedMembers,
                    new ConversationControlMessage(ConversationControlMessageType.YOU_WERE_REMOVED, conversationId)
                );
                // A participant-left change is recorded only for those who really lost access,
                // after the push and control message.
                _messageWriteDataService.insertConversationChangeForPersonsLeavingConversation(conversationId, removedMembers);
            }
        });
    }

    @Nonnull
    private static <K, V> ImmutableSet<V> getAll(ImmutableSetMultimap<K, V> setMultimap, Collection<K> ids) {
        return ids.stream()
                  .flatMap(id -> setMultimap.get(id).stream())
                  .collect(ImmutableSet.toImmutableSet());
    }
}
