/*
 * Holds push notifications of type T in memory and delivers them in batches with retries. add
 * stamps each notification with the current instant. processQueue repeatedly takes due entries,
 * removes them, hands their payloads to the subclass's sendPushNotifications and then reads the
 * per-notification results. Receivers whose tokens are reported invalid are deleted through the
 * write data service, and skipped and failed notifications are queued again with exponential
 * backoff. Every other result drops the entry, entries past the maximum lifetime are never queued
 * again, and the server's reported per-request maximum becomes the next batch size.
 */
package de.braretix.onx.push.business;

import de.braretix.onx.push.business.model.PushNotificationQueueEntry;
import de.braretix.onx.push.business.util.ExponentialBackoff;
import de.braretix.onx.push.shared.model.PushNotificationProtocol;
import de.braretix.onx.push.shared.model.PushTargetApp;
import de.braretix.pushnotification.client.model.PushNotificationResult;
import de.braretix.pushnotification.client.model.PushNotificationResults;

import java.time.Clock;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Queue implementation for push notifications
 *
 * @param <T> Type of the push notification
 */
@ParametersAreNonnullByDefault
public abstract class AbstractPushNotificationQueueService<T> {

    private final PushNotificationQueue<T> _queue = new PushNotificationQueue<>();

    private final PushNotificationWriteDataService _pushNotificationWriteDataService;

    private final Clock _clock;

    /**
     * Seconds an entry may live, counted from its entry time; once older, it is no longer queued
     * again after a failure.
     */
    private final int _maxLifetimeSeconds;

    private final ExponentialBackoff _backoff;

    private final PushNotificationProtocol _pushNotificationProtocol;

    /**
     * The number of push notifications that are sent together at once.
     */
    private long _batchSize;

    public AbstractPushNotificationQueueService(final PushNotificationWriteDataService pushNotificationWriteDataService,
                                                final Clock clock,
                                                final long batchSize,
                                                final int maxLifetimeSeconds, final int retryInitialIntervalSeconds,
                                                final double retryBackoffMultiplier,
                                                final PushNotificationProtocol pushNotificationProtocol) {
        this._pushNotificationWriteDataService = pushNotificationWriteDataService;
        this._clock = clock;
        this._batchSize = batchSize;
        this._maxLifetimeSeconds = maxLifetimeSeconds;
        // The backoff works in milliseconds. The long literal makes the product long, e.g. 30
        // seconds becomes 30000 ms, and keeps large values from overflowing int.
        this._backoff = new ExponentialBackoff(retryInitialIntervalSeconds * 1000L, retryBackoffMultiplier);
        this._pushNotificationProtocol = pushNotificationProtocol;
    }

    public void add(final List<T> pushNotifications) {
        // Read once, so every notification in one call gets the same entry time.
        final Instant now = _clock.instant();

        pushNotifications //
                .stream() //
                .map(pushNotification -> new PushNotificationQueueEntry<>(pushNotification, now)) //
                .forEach(_queue::add);

    }

    public int queueSize() {
        return _queue.size();
    }

    /**
     * Loops until no due entry is left, so a re-queued entry whose next retry time has already
     * passed is polled again within the same call.
     */
    public synchronized void processQueue() {
        while (true) {
            final List<PushNotificationQueueEntry<T>> batch = pollQueue();

            if (batch.isEmpty()) {
                return;
            }

            // Removed before sending so the same entries are not polled again; entries to retry
            // are added back as updated copies.
            _queue.remove(batch);

            try {
                final PushNotificationResults results = sendQueueEntries(batch);

                processResults(results, batch);
            } catch (final RuntimeException e) {
                addNotificationsForRetry(batch.stream());
            }
        }
    }

    @Nonnull
    private List<PushNotificationQueueEntry<T>> pollQueue() {
        // Takes due entries in the queue's stream order, at most _batchSize of them. A batch size
        // of 0 yields an empty list, which ends processQueue without sending.
        return _queue //
                .stream() //
                .filter(this::shouldBeProcessedNow) //
                .limit(_batchSize) //
                .collect(Collectors.toList());
    }

    private boolean shouldBeProcessedNow(final PushNotificationQueueEntry<T> queueEntry) {
        // New entries have retry count 0 and are due at once. Retried and skipped entries are due
        // only when nextRetry is strictly in the past.
        return queueEntry.getRetryCount() == 0 || queueEntry.getNextRetry().isBefore(_clock.instant());
    }

    @Nonnull
    private PushNotificationResults sendQueueEntries(final List<PushNotificationQueueEntry<T>> batch) {
        // Unwraps the payloads in batch order for the subclass to send.
        final List<T> pushNotifications = batch //
                .stream() //
                .map(PushNotificationQueueEntry::getPushNotification) //
                .collect(Collectors.toList());

        return sendPushNotifications(pushNotifications);
    }

    @Nonnull
    protected abstract PushNotificationResults sendPushNotifications(final List<T> pushNotifications);

    private void processResults(final PushNotificationResults results,
                                final List<PushNotificationQueueEntry<T>> batch) {
        // Adopts the server's limit for later polls, including the next loop pass; e.g. a batch of
        // 100 answered with a limit of 50 makes the next poll take at most 50.
        _batchSize = results.getMaxNotificationCountPerRequest();

        // Each step filters the whole batch by its own result value, so an entry whose id has no
        // result, or a different result, matches none of them and is dropped.
        deleteInvalidTokens(results.getNotificationResults(), batch);
        addSkippedNotifications(results.getNotificationResults(), batch);
        addFailedNotifications(results.getNotificationResults(), batch);
    }

    private void deleteInvalidTokens(final Map<UUID, PushNotificationResult> notificationResults,
                                     final List<PushNotificationQueueEntry<T>> batch) {
        // Rebuilds each receiver from the subclass-supplied token and this service's protocol.
        final List<PushTargetApp.Receiver> invalidReceivers = batch //
                .stream() //
                .filter(queueEntry -> hasResult(queueEntry, notificationResults, PushNotificationResult.INVALID_TOKEN)) //
                .map(queueEntry -> new PushTargetApp.Receiver(token(queueEntry), _pushNotificationProtocol)) //
                .collect(Collectors.toList());

        // Avoids calling the write data service when no token was invalid.
        if (invalidReceivers.isEmpty()) {
            return;
        }

        _pushNotificationWriteDataService.removePushTargetAppsByReceivers(invalidReceivers);
    }

    @Nonnull
    protected abstract String token(final PushNotificationQueueEntry<T> queueEntry);

    private boolean hasResult(final PushNotificationQueueEntry<T> queueEntry,
                              final Map<UUID, PushNotificationResult> notificationResults,
                              final PushNotificationResult result) {
        // Enum results compare by identity; an id missing from the map gives null and therefore
        // false.
        return notificationResults.get(pushNotificationId(queueEntry)) == result;
    }

    @Nonnull
    protected abstract UUID pushNotificationId(final PushNotificationQueueEntry<T> queueEntry);

    private void addSkippedNotifications(final Map<UUID, PushNotificationResult> notificationResults,
                                         final List<PushNotificationQueueEntry<T>> batch) {
        addNotificationsForRetry(batch //
                .stream() //
                .filter(queueEntry -> hasResult(queueEntry, notificationResults, PushNotificationResult.SKIPPED)));
    }

    private void addFailedNotifications(final Map<UUID, PushNotificationResult> notificationResults,
                                        final List<PushNotificationQueueEntry<T>> batch) {
        final Stream<PushNotificationQueueEntry<T>> failedQueueEntryStream = batch //
                .stream() //
                .filter(queueEntry -> hasResult(queueEntry, notificationResults, PushNotificationResult.ERROR));

        addNotificationsForRetry(failedQueueEntryStream);
    }

    private void addNotificationsForRetry(final Stream<PushNotificationQueueEntry<T>> queueEntryStream) {
        // Lifetime is checked before the retry update, so expired entries are dropped without
        // being updated.
        queueEntryStream //
                .filter(this::shouldBeProcessedAgain) //
                .map(this::updateRetryInformation) //
                .forEach(_queue::add);
    }

    @Nonnull
    private PushNotificationQueueEntry<T> updateRetryInformation(final PushNotificationQueueEntry<T> queueEntry) {
        // The backoff interval is chosen from the count before it is incremented, so the first
        // retry uses nextInterval(0).
        final int currentRetryCount = queueEntry.getRetryCount();

        return queueEntry //
                .buildUpon() //
                .increaseRetryCount() //
                .addToNextRetry(_backoff.nextInterval(currentRetryCount)) //
                .build();
    }

    private boolean shouldBeProcessedAgain(final PushNotificationQueueEntry<T> queueEntry) {
        // Keeps only entries whose entry time is strictly after now minus the lifetime; with a
        // lifetime of 3600 seconds, an entry exactly 3600 seconds old is dropped.
        final Instant oldestTimeToLive = _clock.instant().minusSeconds(_maxLifetimeSeconds);

        return queueEntry.getEntryTime().isAfter(oldestTimeToLive);
    }

}
