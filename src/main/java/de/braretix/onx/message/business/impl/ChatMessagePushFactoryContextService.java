/*
 * Assembles a ChatMessagePushFactoryContext for a chat message by resolving its conversation and
 * sender and picking every participant, direct or via user group, who has a CHAT push app and has
 * not yet read the message. It then loads all per-receiver data in bulk for that receiver set:
 * APNs desktop presence, FCM unread conversation counts, unread message counts, conversation
 * settings and locales. Missing conversation, missing sender or no receivers end the process early
 * with an empty Optional, so no further queries are made.
 */
package de.braretix.onx.message.business.impl;

import static com.google.common.collect.ImmutableSet.toImmutableSet;
import static com.google.common.collect.ImmutableSetMultimap.toImmutableSetMultimap;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;

import de.braretix.onx.authorization.business.EverythingAllowedAuthorizationCheckContext;
import de.braretix.onx.chat.integration.admin.XmppService;
import de.braretix.onx.chat.model.ChatMessage;
import de.braretix.onx.chat.model.JCXmppResourcePrefix;
import de.braretix.onx.chat.shared.model.JabberPresence;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.message.business.MessageReadDataService;
import de.braretix.onx.message.model.Conversation;
import de.braretix.onx.message.model.ConversationSettings;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.person.business.PersonReadDataService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.push.business.PushNotificationService;
import de.braretix.onx.push.shared.model.PushAppName;
import de.braretix.onx.push.shared.model.PushTargetApp;
import de.braretix.onx.push.util.PushTargetApps;
import de.braretix.onx.usergroup.business.impl.UserGroupService;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
class ChatMessagePushFactoryContextService {
	private final MessageReadDataService _messageReadDataService;
	private final PersonReadDataService _personReadDataService;
	private final XmppService _xmppService;
	private final PushNotificationService _pushNotificationService;
	private final UserGroupService _userGroupService;

	@Autowired
	public ChatMessagePushFactoryContextService(
		MessageReadDataService messageReadDataService,
		PersonReadDataService personReadDataService,
		XmppService xmppService,
		PushNotificationService pushNotificationService,
		UserGroupService userGroupService
	) {
		_messageReadDataService = messageReadDataService;
		_personReadDataService = personReadDataService;
		_xmppService = xmppService;
		_pushNotificationService = pushNotificationService;
		_userGroupService = userGroupService;
	}

	@Nonnull
	Optional<ChatMessagePushFactoryContext> createContext(ChatMessage message) {
		final Conversation conversation = conversation(message);
		final DBPerson sender = sender(message);

		// Both lookups run before the check, but either missing value means no context can be
		// built.
		if (sender == null || conversation == null) {
			return Optional.empty();
		}

		final ImmutableSetMultimap<PersonId, PushTargetApp> chatPushTargets = chatPushTargets(conversation, message);
		// Stopping here skips the presence, count, settings and locale queries when nobody needs a
		// push.
		if (chatPushTargets.isEmpty()) {
			return Optional.empty();
		}

		final Map<PersonId, JabberPresence> apnsJabberPresences = apnsJabberPresences(chatPushTargets);
		final Map<PersonId, Integer> fcmUnreadConversationCounts = fcmUnreadConversationCounts(chatPushTargets);
		final Set<PersonId> receiverPersonIds = chatPushTargets.keySet();
		// The receiver set is the key set of the filtered push targets, so every per-receiver map
		// covers at most these persons.
		final Map<PersonId, Integer> unreadMessagesCounts = _messageReadDataService.getUnreadMessagesCountsForPersons(ImmutableSet.copyOf(receiverPersonIds));
		final Map<PersonId, ConversationSettings> conversationSettings = conversationsSettings(receiverPersonIds, conversation.getId());
		final Map<PersonId, String> locales = locales(receiverPersonIds);
		final ChatMessagePushFactoryContext context = new ChatMessagePushFactoryContext(
			conversation,
			message,
			sender,
			chatPushTargets,
			apnsJabberPresences,
			unreadMessagesCounts,
			fcmUnreadConversationCounts,
			conversationSettings,
			locales);

		return Optional.of(context);
	}

	@CheckForNull
	private Conversation conversation(ChatMessage message) {
		// The bulk lookup is called with a single id; an unknown conversation yields null.
		final Map<ConversationId, Conversation> conversationsById =
			_messageReadDataService.getConversationsByIds(ImmutableSet.of(message.getConversationId()));

		return conversationsById.get(message.getConversationId());
	}

	@CheckForNull
	private DBPerson sender(ChatMessage message) {
		final PersonId senderPersonId = message.getSentFrom().asPersonId();

		return _personReadDataService.getPersonById(senderPersonId);
	}

	@Nonnull
	private ImmutableSetMultimap<PersonId, PushTargetApp> chatPushTargets(Conversation conversation, ChatMessage message) {
		// Group members are added to the direct participants and the ImmutableSet builder drops
		// duplicates, so a person in both is only queried once.
		final List<PersonId> groupParticipants = _userGroupService.getUserGroupMembersByIds(conversation.getUserGroups()).values().asList();
		final ImmutableSet<PersonId> allParticipants = ImmutableSet.<PersonId>builder()
			.addAll(conversation.getParticipants())
			.addAll(groupParticipants)
			.build();
		// Only CHAT-app targets are kept; a person whose apps are all other kinds drops out here.
		final ImmutableSetMultimap<PersonId, PushTargetApp> participantsWithChatPushTarget =
			_pushNotificationService.getPushTargetAppsByPersonIds(allParticipants).entries().stream()
				.filter(entry -> entry.getValue().getAppName() == PushAppName.CHAT)
				.collect(toImmutableSetMultimap(
					Map.Entry::getKey,
					Map.Entry::getValue));
		// Read dates are fetched only for persons who survived the app filter.
		final ImmutableMap<PersonId, DateTime> participantReadDates =
			_messageReadDataService.getConversationReadDates(conversation.getId(), participantsWithChatPushTarget.keySet());

		return participantsWithChatPushTarget.entries().stream()
			.filter(
				entry -> {
					final ProfileId participant = entry.getKey().asProfileId();
					// Participants without a read date get null, which isValidReceiver treats as
					// unread.
					final DateTime readDate = participantReadDates.get(participant.asPersonId());

					return isValidReceiver(participant, readDate, message);
				})
			.collect(toImmutableSetMultimap(
				Map.Entry::getKey,
				Map.Entry::getValue));
	}

	/**
	 * A participant whose profile id is null is rejected.
	 */
	private boolean isValidReceiver(@Nullable ProfileId participant, @Nullable DateTime readDate, ChatMessage message) {
		if (participant == null) {
			return false;
		}

		final boolean isSender = Objects.equals(message.getSentFrom(), participant);
		// Read means created at or before the read date: created 10:00 and read 10:05 is read,
		// read 9:59 is unread, and no read date is unread.
		final boolean messageAlreadyRead = readDate != null && message.getCreateDate().isAfter(readDate) == false;

		// The sender stays a receiver even when marked read; the context later lets callers tell
		// sender and receiver apart.
		return isSender || messageAlreadyRead == false;
	}

	@Nonnull
	private ImmutableMap<PersonId, JabberPresence> apnsJabberPresences(ImmutableSetMultimap<PersonId, PushTargetApp> chatPushTargets) {
		// Presence is queried only for persons with an APNs target, using the desktop resource
		// prefix and an allow-everything authorization context.
		final Set<PersonId> apnsReceivers = chatPushTargets.entries().stream()
			.filter(entry -> PushTargetApps.isApns(entry.getValue()))
			.map(Map.Entry::getKey)
			.collect(Collectors.toSet());

		return _xmppService.getPresenceByUserIdsAndResourcePrefix(apnsReceivers, JCXmppResourcePrefix.DESKTOP, EverythingAllowedAuthorizationCheckContext.INSTANCE);
	}

	@Nonnull
	private ImmutableMap<PersonId, Integer> fcmUnreadConversationCounts(ImmutableSetMultimap<PersonId, PushTargetApp> chatPushTargets) {
		// Unread conversation counts are loaded only for persons with an FCM target.
		final ImmutableSet<PersonId> fcmReceivers = chatPushTargets.entries().stream()
			.filter(entry -> PushTargetApps.isFcm(entry.getValue()))
			.map(Map.Entry::getKey)
			.collect(toImmutableSet());

		return _messageReadDataService.getUnreadConversationsCountsForPersons(fcmReceivers);
	}

	@Nonnull
	private ImmutableMap<PersonId, ConversationSettings> conversationsSettings(Set<PersonId> receiverPersonIds, ConversationId conversationId) {
		// Maps every receiver to the one conversation so a single bulk call returns all their
		// settings.
		final ImmutableSetMultimap.Builder<PersonId, ConversationId> personConversationIdsMapBuilder = ImmutableSetMultimap.builder();
		receiverPersonIds.forEach(receiverPersonId -> personConversationIdsMapBuilder.put(receiverPersonId, conversationId));
		final ImmutableTable<PersonId, ConversationId, ConversationSettings> settingsTable =
			_messageReadDataService.getConversationsSettings(personConversationIdsMapBuilder.build());

		// Taking the column gives receiver to settings for this conversation; receivers with no
		// settings are absent.
		return settingsTable.column(conversationId);
	}

	@Nonnull
	private Map<PersonId, String> locales(Set<PersonId> personIds) {
		// Persons without a language id are left out rather than stored with null, since toMap
		// rejects null values.
		return _personReadDataService.getPersonsByIds(personIds).entrySet().stream()
			.filter(entry -> entry.getValue().getLanguageId() != null)
			.collect(Collectors.toMap(
				Map.Entry::getKey,
				entry -> entry.getValue().getLanguageId()));
	}
}
