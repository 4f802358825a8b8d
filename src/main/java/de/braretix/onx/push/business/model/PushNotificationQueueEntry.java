/*
 * Immutable wrapper that pairs a push notification with retry bookkeeping: a random id, the entry
 * time, a retry count and the next retry time. A new entry starts with count 0 and a next retry
 * time equal to its entry time. Changes go through buildUpon. The Builder copies id, notification
 * and entry time from the original, lets only the retry count and next retry time change, and
 * builds a new instance while leaving the original untouched.
 */
package de.braretix.onx.push.business.model;

import com.google.common.base.MoreObjects;

import java.time.Instant;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * This class encapsulates a push notification with meta-details used by the sender service (e.g. retry count)
 * @param <T> the type of the encapsulated push notification.
 */
@ParametersAreNonnullByDefault
public class PushNotificationQueueEntry<T> {

    /**
     * Kept unchanged by every Builder copy, so one notification keeps the same id across all its
     * retries.
     */
    private final UUID _id;
    private final T _pushNotification;
    private final Instant _entryTime;
    private final int _retryCount;
    private final Instant _nextRetry;

    /**
     * Constructor for new push notification
     */
    public PushNotificationQueueEntry(T pushNotification, Instant entryTime) {
        // The next retry starts equal to the entry time, and backoff delays are added on top of it
        // through the Builder.
        this(UUID.randomUUID(), pushNotification, entryTime, 0, entryTime);
    }

    /**
     * Private, so the retry fields can only be set through the Builder.
     */
    private PushNotificationQueueEntry(UUID id, T pushNotification, Instant entryTime, int retryCount, Instant nextRetry) {
        _id = id;
        _pushNotification = pushNotification;
        _entryTime = entryTime;
        _retryCount = retryCount;
        _nextRetry = nextRetry;
    }

    /**
     * @return the id of the entry
     */
    @Nonnull
    public UUID getId() {
        return _id;
    }

    @Nonnull
    public T getPushNotification() {
        return _pushNotification;
    }

    @Nonnull
    public Instant getEntryTime() {
        return _entryTime;
    }

    public int getRetryCount() {
        return _retryCount;
    }

    @Nonnull
    public Instant getNextRetry() {
        return _nextRetry;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("id", _id)
                          .add("entryTime", _entryTime)
                          .add("retryCount", _retryCount)
                          .add("nextRetry", _nextRetry)
                          .add("pushNotification", _pushNotification)
                          .toString();
    }

    /**
     * @return a builder
     */
    @Nonnull
    public Builder<T> buildUpon() {
        return new Builder<>(this);
    }

    /**
     * Builder for {@link PushNotificationQueueEntry}
     * @param <T> the type of the entry
     */

    @ParametersAreNonnullByDefault
    public static class Builder<T> {

        private final PushNotificationQueueEntry<T> _original;
        /**
         * Both fields are seeded from the original, so builder changes accumulate on top of its
         * current values.
         */
        private int _retryCount;
        private Instant _nextRetry;

        Builder(PushNotificationQueueEntry<T> original) {
            _original = original;
            _retryCount = original.getRetryCount();
            _nextRetry = original.getNextRetry();
        }

        @Nonnull
        public Builder<T> increaseRetryCount() {
            // Adds exactly one per call; calls can be chained to add more.
            _retryCount++;
            return this;
        }

        @Nonnull
        public Builder<T> addToNextRetry(long ms) {
            // Shifts the current next retry time, not the entry time. For example, an entry at T
            // with addToNextRetry(1000) then addToNextRetry(2000) ends at T plus 3000 ms.
            _nextRetry = _nextRetry.plusMillis(ms);
            return this;
        }

        /**
         * @return created {@link PushNotificationQueueEntry} entry
         */
        @Nonnull
        public PushNotificationQueueEntry<T> build() {
            // Id, notification and entry time come from the original, so only the retry count and
            // next retry time can differ.
            return new PushNotificationQueueEntry<>(
                _original.getId(),
                _original.getPushNotification(),
                _original.getEntryTime(),
                _retryCount,
                _nextRetry);
        }
    }
}
