// Stand-in for the maker's permission client library (not served by any registry): the records a
// publish sent, to wait until the permission service has consumed them.
package de.braretix.permission.client.kafka;

import com.google.common.collect.ImmutableList;

import de.braretix.permission.client.PermissionOffsetChecker;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Stream;

import org.apache.kafka.clients.producer.RecordMetadata;
import org.apache.kafka.common.TopicPartition;

/**
 * Holds the futures of the sent records; {@link #waitForOffsets()} waits for the sends to complete
 * and then for the permission service to consume each partition past the highest sent offset. A
 * publish that sent nothing (no Kafka producer) has nothing to wait for.
 */
public final class WaitForOffsets {

    static final Duration TIMEOUT = Duration.ofSeconds(30);

    private final ImmutableList<Sent> _sent;

    /**
     * Combines several publishes into one wait.
     */
    public WaitForOffsets(final Stream<WaitForOffsets> parts) {
        _sent = parts.flatMap(part -> part._sent.stream()).collect(ImmutableList.toImmutableList());
    }

    WaitForOffsets(final List<Future<RecordMetadata>> sent, final PermissionOffsetChecker checker, final Clock clock) {
        _sent = sent.stream().map(future -> new Sent(future, checker, clock)).collect(ImmutableList.toImmutableList());
    }

    public void waitForOffsets() throws WaitForOffsetException {
        if (_sent.isEmpty()) {
            return;
        }
        final Clock clock = _sent.get(0)._clock;
        final Instant deadline = clock.instant().plus(TIMEOUT);
        final Map<PermissionOffsetChecker, Map<TopicPartition, Long>> offsets = new HashMap<>();
        for (final Sent sent : _sent) {
            final RecordMetadata metadata = sent.metadata(deadline);
            offsets.computeIfAbsent(sent._checker, checker -> new HashMap<>())
                .merge(new TopicPartition(metadata.topic(), metadata.partition()), metadata.offset(), Math::max);
        }
        for (final Map.Entry<PermissionOffsetChecker, Map<TopicPartition, Long>> entry : offsets.entrySet()) {
            entry.getKey().awaitConsumed(entry.getValue(), deadline, clock);
        }
    }

    private static final class Sent {
        private final Future<RecordMetadata> _future;
        private final PermissionOffsetChecker _checker;
        private final Clock _clock;

        Sent(final Future<RecordMetadata> future, final PermissionOffsetChecker checker, final Clock clock) {
            _future = future;
            _checker = checker;
            _clock = clock;
        }

        RecordMetadata metadata(final Instant deadline) throws WaitForOffsetException {
            try {
                final long millis = Math.max(0, Duration.between(_clock.instant(), deadline).toMillis());
                return _future.get(millis, TimeUnit.MILLISECONDS);
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new WaitForOffsetException("Interrupted while sending to Kafka", e);
            } catch (final ExecutionException e) {
                throw new WaitForOffsetException("Sending to Kafka failed", e.getCause());
            } catch (final TimeoutException e) {
                throw new WaitForOffsetException("Sending to Kafka did not complete in time", e);
            }
        }
    }
}
