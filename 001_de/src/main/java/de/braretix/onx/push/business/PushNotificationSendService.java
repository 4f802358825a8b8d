package de.braretix.onx.push.business;

import de.braretix.mobilepush.model.PushNotification;
import de.braretix.onx.notificationpush.business.NotificationPushFactory;
import de.braretix.onx.push.model.PushNotifications;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * A service which sends push notification messages to mobile clients.
 */
@Service
@ParametersAreNonnullByDefault
public class PushNotificationSendService {

	private final ApnsPushNotificationQueueService _apnsPushNotificationQueueService;
	private final FcmPushNotificationQueueService _fcmPushNotificationQueueService;
	private final NotificationPushFactory _notificationPushFactory;

	@Autowired
	public PushNotificationSendService(
			final ApnsPushNotificationQueueService apnsPushNotificationQueueService,
			final FcmPushNotificationQueueService fcmPushNotificationQueueService,
			final NotificationPushFactory notificationPushFactory) {
		_apnsPushNotificationQueueService = apnsPushNotificationQueueService;
		_fcmPushNotificationQueueService = fcmPushNotificationQueueService;
		_notificationPushFactory = notificationPushFactory;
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
