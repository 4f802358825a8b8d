/*
 * Holds everything needed to build push notifications for one chat message, preloaded in bulk per
 * receiver so no further lookups happen while notifications are built. The receiver maps come from
 * the same set of push-target persons, and each accessor falls back to a neutral answer when a
 * receiver has no entry. Callers stream targets for one protocol and then ask per-receiver
 * questions: muted, online, unread counts, and the localized text.
 */
package de.braretix.onx.message.business.impl;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.chat.model.AttachmentChatMessage;
import de.braretix.onx.chat.model.ChatMessage;
import de.braretix.onx.chat.model.TextChatMessage;
import de.braretix.onx.chat.shared.model.JabberPresence;
import de.braretix.onx.chat.util.ChatMessages;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.Numbers;
import de.braretix.onx.message.model.Conversation;
import de.braretix.onx.message.model.ConversationSettings;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.message.shared.model.ConversationType;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.push.i18n.PushMessages;
import de.braretix.onx.push.shared.model.PushNotificationProtocol;
import de.braretix.onx.push.shared.model.PushTargetApp;

import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
class ChatMessagePushFactoryContext {
	private final Conversation _conversation;
	private final ChatMessage _message;
	private final DBPerson _sender;
	/**
	 * One person may map to several target apps, and this multimap decides who is a receiver at
	 * all.
	 */
	private final ImmutableSetMultimap<PersonId, PushTargetApp> _pushTargets;
	/**
	 * Only filled for receivers with an APNs target, so other receivers are never reported online.
	 */
	private final Map<PersonId, JabberPresence> _apnsJabberPresences;
	private final Map<PersonId, Integer> _unreadMessagesCounts;
	/**
	 * Only filled for receivers with an FCM target.
	 */
	private final Map<PersonId, Integer> _fcmUnreadConversationsCounts;
	private final Map<PersonId, ConversationSettings> _conversationsSettings;
	private final Map<PersonId, String> _locales;

	ChatMessagePushFactoryContext(
		Conversation conversation,
		ChatMessage message,
		DBPerson sender,
		ImmutableSetMultimap<PersonId, PushTargetApp> pushTargets,
		Map<PersonId, JabberPresence> apnsJabberPresences,
		Map<PersonId, Integer> unreadMessagesCounts,
		Map<PersonId, Integer> fcmUnreadConversationsCounts,
		Map<PersonId, ConversationSettings> conversationsSettings,
		Map<PersonId, String> locales
	) {
		_conversation = conversation;
		_message = message;
		_sender = sender;
		_pushTargets = pushTargets;
		_apnsJabberPresences = apnsJabberPresences;
		_unreadMessagesCounts = unreadMessagesCounts;
		_fcmUnreadConversationsCounts = fcmUnreadConversationsCounts;
		_conversationsSettings = conversationsSettings;
		_locales = locales;
	}

	@Nonnull
	Stream<Map.Entry<PersonId, PushTargetApp>> pushTargetStream(PushNotificationProtocol pushNotificationProtocol) {
		// A receiver with two apps of the same protocol yields two entries, one per app.
		return _pushTargets.entries().stream()
			.filter(targetApp -> targetApp.getValue().getProtocol() == pushNotificationProtocol);
	}

	@Nonnull
	public Conversation getConversation() {
		return _conversation;
	}

	@Nonnull
	ChatMessage getMessage() {
		return _message;
	}

	@Nonnull
	ConversationId getConversationId() {
		return _conversation.getId();
	}

	@Nonnull
	DBPerson getSender() {
		return _sender;
	}

	int getUnreadMessagesCount(PersonId receiverPersonId) {
		return Numbers.intValue(_unreadMessagesCounts.get(receiverPersonId));
	}

	boolean isChatMutedFor(PersonId receiverPersonId) {
		ConversationSettings settings = _conversationsSettings.get(receiverPersonId);

		// Receivers without stored settings count as not muted.
		return settings != null ? settings.isMuted() : false;
	}

	int getFcmReceiverUnreadConversationsCount(PersonId receiverPersonId) {
		return Numbers.intValue(_fcmUnreadConversationsCounts.get(receiverPersonId));
	}

	boolean isApnsReceiverOnline(PersonId receiverPersonId) {
		final JabberPresence apnsJabberPresence = _apnsJabberPresences.get(receiverPersonId);

		// No presence entry means offline, and so does a presence that is not available.
		return apnsJabberPresence != null && apnsJabberPresence.isAvailable();
	}

	boolean isReceiverDifferentFromSender(PersonId receiverPersonId) {
		// The sender can still be a push target, so callers need this check to skip notifying the
		// sender.
		return !Objects.equals(receiverPersonId, _sender.getId());
	}

	boolean isAboutDeletedParticipant(PersonId receiverPersonId) {
		return ChatMessages.isAboutDeletedParticipant(_message, receiverPersonId.asProfileId());
	}

	@Nonnull
	String chatTitle() {
		// One-on-one chats get an empty title; other conversations use the custom title, or ""
		// when none is set.
		if (_conversation.getType() == ConversationType.ONE_ON_ONE) {
			return "";
		} else {
			return MoreObjects.firstNonNull(_conversation.getCustomTitle(), "");
		}
	}

	@Nonnull
	String messageText(PersonId receiverPersonId, I18nService i18nService) {
		// The locale can be null when the receiver has no language set, because the locales map
		// omits such persons.
		final String locale = _locales.get(receiverPersonId);

		if (_message instanceof TextChatMessage) {
			return ((TextChatMessage) _message).getMessage();
		} else if (_message instanceof AttachmentChatMessage) {
			final AttachmentChatMessage attachmentChatMessage = (AttachmentChatMessage) _message;
			final PushMessages pushMessages = i18nService.createProxy(PushMessages.class, locale);

			// Attachments are described by a localized "new image" or "new document" text carrying
			// the file name, chosen by the attachment content type.
			return attachmentChatMessage.getAttachment().isImageContentType()
				? pushMessages.newImage(attachmentChatMessage.getAttachment().getFilename())
				: pushMessages.newDocument(attachmentChatMessage.getAttachment().getFilename());
		} else {
			// Any other message kind has no push text.
			return "";
		}
	}
}
