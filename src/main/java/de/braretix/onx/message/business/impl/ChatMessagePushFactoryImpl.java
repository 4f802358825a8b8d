/*
 * Builds the push notifications for a new chat message. The context service supplies the sender,
 * conversation, unread counts and the push targets of each receiver, and one FCM notification is
 * built per FCM target and one APNS notification per APNS target. Receivers who sent the message
 * or muted the chat get a quiet chat update or silent sync instead of a visible alert. Loud APNS
 * alerts for receivers the context reports online are returned as delayed, keyed by receiver, so
 * that a later call to silenceDelayedApnsPushNotificationsIfMessageRead can make them silent once
 * the receiver has read the conversation. A runtime failure gives the empty result instead of an
 * exception.
 */
package de.braretix.onx.message.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.chat.model.ChatMessage;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.message.business.ChatMessagePushFactory;
import de.braretix.onx.message.business.MessageReadDataService;
import de.braretix.onx.message.business.model.ChatMessagePushNotifications;
import de.braretix.onx.message.util.ChatMessages;
import de.braretix.onx.push.model.PushNotificationField;
import de.braretix.onx.push.model.PushNotificationType;
import de.braretix.onx.push.shared.model.PushNotificationProtocol;
import de.braretix.onx.push.shared.model.PushTargetApp;
import de.braretix.onx.push.util.ApnsPushNotifications;
import de.braretix.onx.push.util.FcmPushNotifications;
import de.braretix.pushnotification.client.model.ApnsPushNotification;
import de.braretix.pushnotification.client.model.FcmPushNotification;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class ChatMessagePushFactoryImpl implements ChatMessagePushFactory {

	/**
	 * Category passed with each loud APNS notification built here; silent syncs are built without
	 * it.
	 */
	private static final String NEW_CHAT_MESSAGE_CATEGORY = "NEW_CHAT_MESSAGE_INTERACTIVE";

	@SuppressWarnings("HardCodedStringLiteral")
	private static final Logger LOG = LoggerFactory.getLogger(ChatMessagePushFactoryImpl.class);

	/**
	 * Used only to fetch conversation read dates when deciding whether a delayed APNS notification
	 * should be made silent.
	 */
	private final MessageReadDataService _messageReadDataService;

	private final I18nService _i18nService;

	private final ChatMessagePushFactoryContextService _chatMessagePushFactoryContextService;

	/**
	 * Read only for the iOS push delay switch, which decides whether online APNS receivers get a
	 * loud, delayed alert or just a silent sync.
	 */
	private final Settings _settings;

	@Autowired
	public ChatMessagePushFactoryImpl(MessageReadDataService messageReadDataService, I18nService i18nService,
		ChatMessagePushFactoryContextService chatMessagePushFactoryContextService, Settings settings) {
		_messageReadDataService = messageReadDataService;
		_i18nService = i18nService;
		_chatMessagePushFactoryContextService = chatMessagePushFactoryContextService;
		_settings = settings;
	}

	/**
	 * Any RuntimeException from building is logged and turned into EMPTY, so a failure here does
	 * not reach the caller.
	 */
	@Override
	public ChatMessagePushNotifications createPushNotifications(ChatMessage chatMessage) {
		try {
			return internalCreatePushNotifications(chatMessage);
		} catch (RuntimeException e) {
			LOG.error("Error while sending a push notification", e);
			return ChatMessagePushNotifications.EMPTY;
		}
	}

	@Nonnull
	private ChatMessagePushNotifications internalCreatePushNotifications(ChatMessage message) {
		// When the context service yields no context, nothing is built and the result is EMPTY.
		Optional<ChatMessagePushFactoryContext> optionalContext =
			_chatMessagePushFactoryContextService.createContext(message);
		if (optionalContext.isEmpty()) {
			return ChatMessagePushNotifications.EMPTY;
		}
		ChatMessagePushFactoryContext context = optionalContext.get();

		List<FcmPushNotification> fcmPushNotifications = fcmPushNotifications(context);
		// The APNS list is built once and then split by isDelayed, so each entry ends up either in
		// the immediate list or in the delayed multimap, never in both.
		List<PossiblyDelayedApnsPushNotification> apnsPushNotifications = apnsPushNotifications(context);
		List<ApnsPushNotification> immediateApnsPushNotifications =
			filterImmediateApnsPushNotifications(apnsPushNotifications);
		ImmutableListMultimap<PersonId, ApnsPushNotification> delayedApnsPushNotifications =
			filterDelayedApnsPushNotifications(apnsPushNotifications);
		return new ChatMessagePushNotifications(immediateApnsPushNotifications, delayedApnsPushNotifications,
			fcmPushNotifications);
	}

	@Nonnull
	private List<ApnsPushNotification> filterImmediateApnsPushNotifications(
		List<PossiblyDelayedApnsPushNotification> apnsPushNotifications) {
		return apnsPushNotifications.stream()
			.filter(Predicate.not(PossiblyDelayedApnsPushNotification::isDelayed))
			.map(PossiblyDelayedApnsPushNotification::getApnsPushNotification)
			.collect(Collectors.toList());
	}

	/**
	 * A list multimap keeps every delayed notification, so a receiver with two APNS devices has
	 * two entries under the same key. The null check cannot drop an entry that passed the filter,
	 * because isDelayed means the receiver is non-null.
	 */
	@Nonnull
	private ImmutableListMultimap<PersonId, ApnsPushNotification> filterDelayedApnsPushNotifications(
		List<PossiblyDelayedApnsPushNotification> apnsPushNotifications) {
		ImmutableListMultimap.Builder<PersonId, ApnsPushNotification> builder = ImmutableListMultimap.builder();
		apnsPushNotifications.stream()
			.filter(PossiblyDelayedApnsPushNotification::isDelayed)
			.forEach(delayedApnsPushNotification -> {
				PersonId delayedReceiverPersonId = delayedApnsPushNotification.getDelayedReceiverPersonId();
				if (delayedReceiverPersonId != null) {
					builder.put(delayedReceiverPersonId, delayedApnsPushNotification.getApnsPushNotification());
				}
			});
		return builder.build();
	}

	@Nonnull
	private List<FcmPushNotification> fcmPushNotifications(ChatMessagePushFactoryContext context) {
		return context.pushTargetStream(PushNotificationProtocol.FCM)
			.map(entry -> fcmPushNotification(entry.getKey(), entry.getValue(), context))
			.collect(Collectors.toList());
	}

	@Nonnull
	private FcmPushNotification fcmPushNotification(PersonId receiverPersonId, PushTargetApp pushTarget,
		ChatMessagePushFactoryContext context) {
		// A receiver not due a loud alert gets a chat update that carries only the token, the app
		// and the conversation id.
		if (!shouldCreateLoudFcmPushNotificationAboutNewMessages(receiverPersonId, context)) {
			return FcmPushNotifications.chatUpdate(pushTarget.getToken(), pushTarget.getPushNotificationApp(),
				context.getConversationId());
		}
		String title = context.getSender().getFullName();
		String messageText = context.messageText(receiverPersonId, _i18nService);
		String conversationId = context.getConversationId().asString();
		// The conversation count comes from an FCM-specific getter; both counts are sent as
		// strings in the payload, and the unread message count is also passed again as a number.
		String unreadConversationsCount = String.valueOf(context.getFcmReceiverUnreadConversationsCount(receiverPersonId));
		String unreadMessagesCount = String.valueOf(context.getUnreadMessagesCount(receiverPersonId));
		// Map.of throws a NullPointerException on a null value, so a missing count or id ends up
		// in the catch of createPushNotifications.
		Map<String, String> customPayload = Map.of(
			PushNotificationField.CONVERSATION_ID.getFieldName(), conversationId,
			PushNotificationField.UNREAD_CONVERSATIONS.getFieldName(), unreadConversationsCount,
			PushNotificationField.UNREAD_MESSAGES.getFieldName(), unreadMessagesCount
		);
		return FcmPushNotifications.pushNotification(pushTarget.getToken(), pushTarget.getPushNotificationApp(),
			PushNotificationType.NEW_CHAT_MESSAGE, title, messageText, context.getUnreadMessagesCount(receiverPersonId),
			customPayload);
	}

	/**
	 * Unlike the APNS check, this one does not test the message type or whether the receiver is
	 * online, but it does exclude deleted participants.
	 */
	private boolean shouldCreateLoudFcmPushNotificationAboutNewMessages(PersonId receiverPersonId,
		ChatMessagePushFactoryContext context) {
		// if receiver is sender, only a chat update push notification is delivered
		return context.isReceiverDifferentFromSender(receiverPersonId)
			// if receiver has muted chat, only a chat update push notification is delivered
			&& !context.isChatMutedFor(receiverPersonId)
			// no loud push notification about a deleted participant
			&& !context.isAboutDeletedParticipant(receiverPersonId);
	}

	@Nonnull
	private List<PossiblyDelayedApnsPushNotification> apnsPushNotifications(ChatMessagePushFactoryContext context) {
		return context.pushTargetStream(PushNotificationProtocol.APNS)
			.map(entry -> apnsPushNotification(entry.getKey(), entry.getValue(), context))
			.collect(Collectors.toList());
	}

	@Nonnull
	private PossiblyDelayedApnsPushNotification apnsPushNotification(PersonId receiverPersonId, PushTargetApp pushTarget,
		ChatMessagePushFactoryContext context) {
		// A silent sync has no title or body, and the one-argument constructor leaves it
		// undelayed, so it is always sent at once.
		if (!shouldCreateLoudApnsPushNotificationAboutNewMessages(receiverPersonId, context)) {
			ApnsPushNotification apnsPushNotification = ApnsPushNotifications.silentSync(pushTarget.getToken(),
				pushTarget.getPushNotificationApp(), PushNotificationType.NEW_CHAT_MESSAGE);
			return new PossiblyDelayedApnsPushNotification(apnsPushNotification);
		}
		String title = context.getSender().getFullName();
		String subtitle = context.chatTitle();
		String body = context.messageText(receiverPersonId, _i18nService);
		String conversationId = context.getConversationId().asString();
		String messageId = context.getMessage().getId().asString();
		Map<String, String> customProperties = Map.of(
			PushNotificationField.CONVERSATION_ID.getFieldName(), conversationId,
			PushNotificationField.CHAT_MESSAGE_ID.getFieldName(), messageId
		);
		ApnsPushNotification apnsPushNotification = ApnsPushNotifications.pushNotification(pushTarget.getToken(),
			pushTarget.getPushNotificationApp(), PushNotificationType.NEW_CHAT_MESSAGE,
			title, subtitle, body, context.getUnreadMessagesCount(receiverPersonId), conversationId,
			NEW_CHAT_MESSAGE_CATEGORY, true, customProperties);
		// Only loud notifications can be delayed. With the delay setting on, an online receiver's
		// loud alert is held back under their id, while an offline receiver's alert goes out at
		// once. With the setting off, an online receiver never gets here, because the check above
		// already chose a silent sync.
		PersonId delayedReceiverPersonId =
			context.isApnsReceiverOnline(receiverPersonId) ? receiverPersonId : null;
		return new PossiblyDelayedApnsPushNotification(apnsPushNotification, delayedReceiverPersonId);
	}

	private boolean shouldCreateLoudApnsPushNotificationAboutNewMessages(PersonId receiverPersonId,
		ChatMessagePushFactoryContext context) {
		// only text and attachment messages get a loud push notification
		return ChatMessages.isTextOrAttachmentMessage(context.getMessage())
			// if receiver is sender, only silent push notification will be delivered
			&& context.isReceiverDifferentFromSender(receiverPersonId)
			// if receiver has muted chat, only silent push notification will be delivered
			&& !context.isChatMutedFor(receiverPersonId)
			// while APNS receiver is online, silent push notification is delivered unless iOS push delay is enabled
			&& (_settings.isChatIosPushDelayEnabled() || !context.isApnsReceiverOnline(receiverPersonId));
	}

	/**
	 * Read dates for all delayed receivers are fetched in one call. The result has one
	 * notification per multimap entry, in entry order, each either unchanged or converted to a
	 * silent sync.
	 */
	@Override
	public List<ApnsPushNotification> silenceDelayedApnsPushNotificationsIfMessageRead(
		ImmutableListMultimap<PersonId, ApnsPushNotification> delayedApnsPushNotifications, ChatMessage chatMessage) {
		ImmutableSet<PersonId> receiverPersonIds = delayedApnsPushNotifications.keySet();
		ImmutableMap<PersonId, DateTime> readDates =
			_messageReadDataService.getConversationReadDates(chatMessage.getConversationId(), receiverPersonIds);
		return delayedApnsPushNotifications.entries().stream()
			.map(entry -> silenceDelayedApnsPushNotificationIfMessageRead(entry.getKey(), entry.getValue(), chatMessage,
				readDates))
			.collect(Collectors.toList());
	}

	@Nonnull
	private ApnsPushNotification silenceDelayedApnsPushNotificationIfMessageRead(PersonId receiverPersonId,
		ApnsPushNotification pushNotification, ChatMessage chatMessage,
		ImmutableMap<PersonId, DateTime> readDates) {
		// Only a read date strictly after the message's creation counts as read. For a message
		// created at 10:00:00, a read at 10:00:05 silences the alert, while a read at exactly
		// 10:00:00 or no read date keeps it loud.
		@Nullable DateTime readDate = readDates.get(receiverPersonId);
		if (readDate != null && readDate.isAfter(chatMessage.getCreateDate())) {
			// message read - make it silent
			return ApnsPushNotifications.toSilentSync(pushNotification);
		}
		return pushNotification;
	}

	/**
	 * Pairs an APNS notification with the receiver it is held back for; a null receiver means the
	 * notification is sent immediately.
	 */
	@ParametersAreNonnullByDefault
	private static final class PossiblyDelayedApnsPushNotification {

		private final ApnsPushNotification _apnsPushNotification;
		private final @Nullable PersonId _delayedReceiverPersonId;

		PossiblyDelayedApnsPushNotification(ApnsPushNotification apnsPushNotification) {
			this(apnsPushNotification, null);
		}

		PossiblyDelayedApnsPushNotification(ApnsPushNotification apnsPushNotification,
			@Nullable PersonId delayedReceiverPersonId) {
			_apnsPushNotification = apnsPushNotification;
			_delayedReceiverPersonId = delayedReceiverPersonId;
		}

		@Nonnull
		ApnsPushNotification getApnsPushNotification() {
			return _apnsPushNotification;
		}

		@CheckForNull
		PersonId getDelayedReceiverPersonId() {
			return _delayedReceiverPersonId;
		}

		/**
		 * Delay is derived from the presence of a receiver alone; there is no separate flag.
		 */
		boolean isDelayed() {
			return _delayedReceiverPersonId != null;
		}
	}

}
