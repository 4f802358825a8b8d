// Stand-in for the maker's permission client library (not served by any registry): tells whether
// the permission service has consumed the records the application sent to it.
package de.braretix.permission.client;

import de.braretix.permission.client.kafka.WaitForOffsetException;
import de.braretix.permission.client.rest.PermissionRequestConnector;
import de.braretix.permission.client.rest.PermissionRequestFailedExeception;

import java.time.Clock;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import org.apache.kafka.common.TopicPartition;

/**
 * Asks the permission service, through its {@link PermissionRequestConnector}, how far it has
 * consumed each partition, and polls until it has passed the awaited offsets.
 */
public class PermissionOffsetChecker {

    private static final long POLL_INTERVAL_MILLIS = 100;

    private final PermissionRequestConnector _connector;

    public PermissionOffsetChecker(final PermissionRequestConnector connector) {
        _connector = connector;
    }

    /**
     * True when the record at the offset of the partition has been consumed.
     */
    public boolean isConsumed(final TopicPartition partition, final long offset) {
        return _connector.consumedOffset(partition.topic(), partition.partition()) > offset;
    }

    /**
     * Waits until every partition's record at the given offset has been consumed.
     *
     * @throws WaitForOffsetException when the deadline of the clock passes first, the service
     *             cannot be asked or the thread is interrupted
     */
    public void awaitConsumed(final Map<TopicPartition, Long> offsets, final Instant deadline, final Clock clock)
        throws WaitForOffsetException {
        final Map<TopicPartition, Long> pending = new HashMap<>(offsets);
        while (true) {
            try {
                pending.entrySet().removeIf(entry -> isConsumed(entry.getKey(), entry.getValue()));
            } catch (final PermissionRequestFailedExeception e) {
                throw new WaitForOffsetException("Could not ask the permission service for its offsets", e);
            }
            if (pending.isEmpty()) {
                return;
            }
            if (!clock.instant().isBefore(deadline)) {
                throw new WaitForOffsetException("Permission service did not consume " + pending + " until " + deadline);
            }
            try {
                Thread.sleep(POLL_INTERVAL_MILLIS);
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new WaitForOffsetException("Interrupted while waiting for " + pending, e);
            }
        }
    }
}
