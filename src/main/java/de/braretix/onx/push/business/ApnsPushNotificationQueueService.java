/*
 * Adapts the shared queue service to APNS. The constructor passes the configured batch, lifetime
 * and retry settings, plus the APNS protocol tag, to the base class. Each batch the base class
 * sends goes to the APNS REST client, and the token and id are read from the queued notification.
 */
package de.braretix.onx.push.business;

import de.braretix.onx.push.business.model.PushNotificationQueueEntry;
import de.braretix.onx.push.shared.model.PushNotificationProtocol;
import de.braretix.pushnotification.client.model.ApnsPushNotification;
import de.braretix.pushnotification.client.model.PushNotificationResults;

import java.time.Clock;
import java.util.List;
import java.util.UUID;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service("apnsPushNotificationQueueService")
@ParametersAreNonnullByDefault
public class ApnsPushNotificationQueueService extends AbstractPushNotificationQueueService<ApnsPushNotification> {

	private final JunoApnsRestClient _junoRestClient;

	@Autowired
	public ApnsPushNotificationQueueService(final JunoApnsRestClient junoRestClient,
			final PushNotificationWriteDataService pushNotificationWriteDataService, final Clock clock,
			@Value("${juco.notification.apns.batchSize:50}") final long batchSize,
			@Value("${juco.notification.maxLifetimeSeconds:7200}") final int maxLifetimeSeconds,
			@Value("${juco.notification.retryInitialIntervalSeconds:30}") final int retryInitialIntervalSeconds,
			@Value("${juco.notification.retryBackoffMultiplier:2}") final double retryBackoffMultiplier) {
		super(pushNotificationWriteDataService, clock, batchSize, maxLifetimeSeconds, retryInitialIntervalSeconds,
				retryBackoffMultiplier, PushNotificationProtocol.APNS);
		_junoRestClient = junoRestClient;
	}

	/**
	 * The whole list goes to the client in one call, and its results are returned as they are.
	 */
	@Override
	protected PushNotificationResults sendPushNotifications(final List<ApnsPushNotification> pushNotifications) {
		return _junoRestClient.send(pushNotifications);
	}

	@Override
	protected String token(final PushNotificationQueueEntry<ApnsPushNotification> queueEntry) {
		return queueEntry.getPushNotification().getToken();
	}

	/**
	 * This returns the wrapped notification's own id, not the queue entry's getId, which
	 * PushNotificationQueue uses as its map key.
	 */
	@Override
	protected UUID pushNotificationId(final PushNotificationQueueEntry<ApnsPushNotification> queueEntry) {
		return queueEntry.getPushNotification().getId();
	}

}
