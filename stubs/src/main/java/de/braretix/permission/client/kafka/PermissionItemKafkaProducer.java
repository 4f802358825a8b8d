// Stand-in for the maker's permission client library (not served by any registry): sends items to
// the permission service over Kafka.
package de.braretix.permission.client.kafka;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.permission.client.PermissionOffsetChecker;

import java.time.Clock;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

/**
 * Topic {@value #TOPIC}; key: the item id ("TYPE,id"); value: {"id": ..., "parentId": ... or null,
 * "markers": [...]}, a tombstone for a deleted item.
 */
public class PermissionItemKafkaProducer extends PermissionKafkaPublisher implements PermissionItemProducer {

    public static final String TOPIC = "permission.items";

    public PermissionItemKafkaProducer(final @Nullable KafkaCleaningProducer<String, String> producer,
                                       final PermissionOffsetChecker offsetChecker,
                                       final Clock clock) {
        super(producer, offsetChecker, clock, TOPIC);
    }

    @Override
    public WaitForOffsets publishItem(final String itemId, final Optional<String> parentId, final String... markers) {
        final Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", itemId);
        item.put("parentId", parentId.orElse(null));
        item.put("markers", Arrays.stream(markers).filter(Objects::nonNull).distinct().toList());
        return send(itemId, JSON.writeValueAsString(item));
    }

    @Override
    public WaitForOffsets publishDeletedItem(final String itemId) {
        return send(itemId, null);
    }

    @Override
    public void republish(final String itemType, final Runnable republishAction) {
        refill(key -> key.startsWith(itemType + ","), republishAction);
    }
}
