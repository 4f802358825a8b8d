package de.braretix.onx.push.business;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import de.braretix.mobilepush.model.PushNotification;
import de.braretix.onx.chat.model.ChatMessage;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.message.business.ChatMessagePushFactory;
import de.braretix.onx.message.business.ChatUpdatePushFactory;
import de.braretix.onx.message.business.model.ChatMessagePushNotifications;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.notificationpush.business.NotificationPushFactory;
import de.braretix.onx.push.model.PushNotifications;
import de.braretix.pushnotification.client.model.ApnsPushNotification;

import jakarta.annotation.PreDestroy;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * A service which sends push notification messages to mobile clients.
 */
@Service
@ParametersAreNonnullByDefault
public class PushNotificationSendService {

	private static final Logger LOG = LoggerFactory.getLogger(PushNotificationSendService.class);

	private final ApnsPushNotificationQueueService _apnsPushNotificationQueueService;
	private final FcmPushNotificationQueueService _fcmPushNotificationQueueService;
	private final NotificationPushFactory _notificationPushFactory;
	private final ChatMessagePushFactory _chatMessagePushFactory;
	private final ChatUpdatePushFactory _chatUpdatePushFactory;

	/**
	 * How long loud APNS pushes to receivers who are online are held back, so that they can still
	 * be turned silent when the receiver reads the message meanwhile.
	 */
	private final long _apnsDelaySeconds;

	private final ScheduledExecutorService _delayedPushExecutor = Executors.newSingleThreadScheduledExecutor(
			new ThreadFactoryBuilder().setNameFormat("DelayedApnsPush-%d").setDaemon(true).build());

	@Autowired
	public PushNotificationSendService(
			final ApnsPushNotificationQueueService apnsPushNotificationQueueService,
			final FcmPushNotificationQueueService fcmPushNotificationQueueService,
			final NotificationPushFactory notificationPushFactory,
			final ChatMessagePushFactory chatMessagePushFactory,
			final ChatUpdatePushFactory chatUpdatePushFactory,
			@Value("${juco.notification.apns.chatMessageDelaySeconds:10}") final long apnsDelaySeconds) {
		_apnsPushNotificationQueueService = apnsPushNotificationQueueService;
		_fcmPushNotificationQueueService = fcmPushNotificationQueueService;
		_notificationPushFactory = notificationPushFactory;
		_chatMessagePushFactory = chatMessagePushFactory;
		_chatUpdatePushFactory = chatUpdatePushFactory;
		_apnsDelaySeconds = apnsDelaySeconds;
	}

	/**
	 * Queues the pushes for a new chat message. Immediate APNS and all FCM pushes are queued at
	 * once; the delayed APNS pushes are queued after the delay, each turned silent if its receiver
	 * has read the message by then.
	 */
	public void sendChatMessage(final ChatMessage message) {
		final ChatMessagePushNotifications pushNotifications = _chatMessagePushFactory.createPushNotifications(message);
		_apnsPushNotificationQueueService.add(pushNotifications.getImmediateApnsPushNotifications());
		_fcmPushNotificationQueueService.add(pushNotifications.getFcmPushNotifications());

		final ImmutableListMultimap<PersonId, ApnsPushNotification> delayed =
				pushNotifications.getDelayedApnsPushNotifications();
		if (!delayed.isEmpty()) {
			_delayedPushExecutor.schedule(() -> sendDelayedApnsPushNotifications(delayed, message), _apnsDelaySeconds,
					TimeUnit.SECONDS);
		}
	}

	private void sendDelayedApnsPushNotifications(final ImmutableListMultimap<PersonId, ApnsPushNotification> delayed,
			final ChatMessage message) {
		try {
			_apnsPushNotificationQueueService
				.add(_chatMessagePushFactory.silenceDelayedApnsPushNotificationsIfMessageRead(delayed, message));
		} catch (final RuntimeException e) {
			// The delayed pushes are dropped; a failure must not kill the scheduler thread.
			LOG.error("Error while sending delayed push notifications for chat message {}", message.getId(), e);
		}
	}

	/**
	 * Queues silent sync pushes telling the recipients' chat apps that the conversation changed.
	 */
	public void sendChatUpdate(final ConversationId conversationId, final ImmutableSet<PersonId> recipients) {
		if (recipients.isEmpty()) {
			return;
		}
		final PushNotifications pushNotifications = _chatUpdatePushFactory.createPushNotifications(conversationId,
				recipients);
		_apnsPushNotificationQueueService.add(pushNotifications.getApnsPushNotifications());
		_fcmPushNotificationQueueService.add(pushNotifications.getFcmPushNotifications());
	}

	@PreDestroy
	void shutdownDelayedPushExecutor() {
		MoreExecutors.shutdownAndAwaitTermination(_delayedPushExecutor, 10, TimeUnit.SECONDS);
	}

	/**
	 * Sends the given {@link PushNotification} to its {@link PushNotification#getReceivers() receivers}.
	 * 
	 * @param pushNotification
	 *            the notification push
	 */
	public void sendNotificationsPushNotification(final PushNotification pushNotification) {
		// With no receivers, the factory is never called and neither queue is touched.
		if (pushNotification.getReceivers().isEmpty()) {
			return;
		}

		final PushNotifications pushNotifications = _notificationPushFactory.createPushNotifications(pushNotification);
		// APNS entries are queued before FCM entries. If this call throws, the FCM notifications
		// are not queued.
		_apnsPushNotificationQueueService.add(pushNotifications.getApnsPushNotifications());
		_fcmPushNotificationQueueService.add(pushNotifications.getFcmPushNotifications());
	}

}
