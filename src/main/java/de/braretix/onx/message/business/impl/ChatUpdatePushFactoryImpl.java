/*
 * Builds chat-update push notifications for one conversation. The push target apps of the given
 * persons are looked up and only the chat app's targets are kept. Each APNS target then gets a
 * silent sync and each FCM target an FCM chat update, both naming only the conversation. Targets
 * from all persons are merged into a single set, so the notifications no longer say which person
 * they are for. A runtime failure is logged and gives EMPTY instead of an exception.
 */
package de.braretix.onx.message.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Multimaps;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.message.business.ChatUpdatePushFactory;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.push.business.PushNotificationService;
import de.braretix.onx.push.model.PushNotificationField;
import de.braretix.onx.push.model.PushNotificationType;
import de.braretix.onx.push.model.PushNotifications;
import de.braretix.onx.push.shared.model.PushAppName;
import de.braretix.onx.push.shared.model.PushTargetApp;
import de.braretix.onx.push.util.ApnsPushNotifications;
import de.braretix.onx.push.util.FcmPushNotifications;
import de.braretix.onx.push.util.PushTargetApps;
import de.braretix.pushnotification.client.model.ApnsPushNotification;
import de.braretix.pushnotification.client.model.FcmPushNotification;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class ChatUpdatePushFactoryImpl implements ChatUpdatePushFactory {

	private static final PushNotificationType NOTIFICATION_TYPE = PushNotificationType.CHAT_UPDATES;

	@SuppressWarnings("HardCodedStringLiteral")
	private static final Logger LOG = LoggerFactory.getLogger(ChatUpdatePushFactoryImpl.class);

	private final PushNotificationService _pushNotificationService;

	@Autowired
	public ChatUpdatePushFactoryImpl(PushNotificationService pushNotificationService) {
		_pushNotificationService = pushNotificationService;
	}

	/**
	 * Any RuntimeException is logged and swallowed, so the caller receives EMPTY rather than an
	 * exception.
	 */
	@Override
	public PushNotifications createPushNotifications(ConversationId conversationId, Set<PersonId> recipients) {
		try {
			return internalCreatePushNotifications(conversationId, recipients);
		} catch (RuntimeException e) {
			LOG.error("Error while sending a push notification", e);
			return PushNotifications.EMPTY;
		}
	}

	@Nonnull
	private PushNotifications internalCreatePushNotifications(ConversationId conversationId,
		Set<PersonId> potentialRecipients) {
		ImmutableSetMultimap<PersonId, PushTargetApp> appsByPersonId = appsByPersonIds(potentialRecipients);
		// values() flattens the targets of all persons, and copyOf drops equal targets, so a
		// target listed under two persons yields one notification, not two.
		ImmutableSet<PushTargetApp> actualPushTargets =
			ImmutableSet.copyOf(Multimaps.filterValues(appsByPersonId, this::isChatApp).values());

		return new PushNotifications(apnsPushNotificationsForChatUpdate(conversationId, actualPushTargets),
			fcmPushNotificationsForChatUpdate(conversationId, actualPushTargets));
	}

	@Nonnull
	private List<ApnsPushNotification> apnsPushNotificationsForChatUpdate(ConversationId conversationId,
		Set<PushTargetApp> pushTargets) {
		// Shortcut only; streaming an empty set would also give an empty list.
		if (pushTargets.isEmpty()) {
			return Collections.emptyList();
		}
		// Only APNS targets get a silent sync here, with the conversation id as a custom field;
		// FCM targets are handled separately below.
		return pushTargets
			.stream()
			.filter(PushTargetApps::isApns)
			.map(pushTarget -> ApnsPushNotifications.silentSync(pushTarget.getToken(),
				pushTarget.getPushNotificationApp(),
				NOTIFICATION_TYPE,
				Map.of(PushNotificationField.CONVERSATION_ID.getFieldName(), conversationId.toString())))
			.collect(Collectors.toList());
	}

	@Nonnull
	private List<FcmPushNotification> fcmPushNotificationsForChatUpdate(ConversationId conversationId,
		Set<PushTargetApp> pushTargets) {
		if (pushTargets.isEmpty()) {
			return Collections.emptyList();
		}
		// The FCM chat update receives the ConversationId itself rather than a field map.
		return pushTargets.stream()
			.filter(PushTargetApps::isFcm)
			.map(pushTarget -> FcmPushNotifications.chatUpdate(pushTarget.getToken(),
				pushTarget.getPushNotificationApp(), conversationId))
			.collect(Collectors.toList());
	}

	/**
	 * Tolerates a null app, and the enum is compared by identity, so only apps named CHAT pass.
	 */
	private boolean isChatApp(@Nullable PushTargetApp app) {
		return app != null && app.getAppName() == PushAppName.CHAT;
	}

	@Nonnull
	private ImmutableSetMultimap<PersonId, PushTargetApp> appsByPersonIds(Set<PersonId> personIds) {
		return _pushNotificationService.getPushTargetAppsByPersonIds(personIds);
	}

}
