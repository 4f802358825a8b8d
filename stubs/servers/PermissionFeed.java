// Stand-in for the maker's internal permission service (just-permission): reads the permission topics
// that the program's producers (de.braretix.permission.client.kafka) write into the model, and
// notes how far it has consumed each partition.

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringDeserializer;

/**
 * Topics and records (keys and values are strings, values JSON, a null value a tombstone):
 * <ul>
 * <li>permission.config: key item type, value {"itemType": ..., "permissions": {name: [granting
 * name, ...]}}</li>
 * <li>permission.items: key item id, value {"id": ..., "parentId": ... or null, "markers": [...]}</li>
 * <li>permission.single-role-assignments: key [role, replacement], value {"role": ...,
 * "replacement": ...}</li>
 * <li>permission.multi-role-assignments: key role, value [replacement, ...]</li>
 * </ul>
 * Every start reads all topics from the beginning (a fresh consumer group, nothing committed), as
 * the model is kept in memory only.
 */
final class PermissionFeed implements Runnable {

    static final String CONFIG = "permission.config";
    static final String ITEMS = "permission.items";
    static final String SINGLE = "permission.single-role-assignments";
    static final String MULTI = "permission.multi-role-assignments";
    /** The tenants of each profile, which the program publishes (PersonTenantPublisherImpl). */
    static final String PERSON_TENANTS = "just.persons.tenantIds";

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final Duration POLL = Duration.ofMillis(200);

    private final String _bootstrapServers;
    private final PermissionModel _model;
    private final Map<TopicPartition, Long> _offsets = new ConcurrentHashMap<>();
    private volatile boolean _assigned;

    PermissionFeed(final String bootstrapServers, final PermissionModel model) {
        _bootstrapServers = bootstrapServers;
        _model = model;
    }

    /** The next offset to consume from the partition: every record below it is in the model. */
    long consumedOffset(final String topic, final int partition) {
        return _offsets.getOrDefault(new TopicPartition(topic, partition), 0L);
    }

    /** True while the consumer runs and holds the topics' partitions. */
    boolean isAssigned() {
        return _assigned;
    }

    @Override
    public void run() {
        final Properties properties = new Properties();
        properties.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, _bootstrapServers);
        properties.put(ConsumerConfig.GROUP_ID_CONFIG, "permission-stand-in-" + UUID.randomUUID());
        properties.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
        properties.put(ConsumerConfig.ENABLE_AUTO_COMMIT_CONFIG, "false");
        // Topics the program creates later are picked up within seconds.
        properties.put(ConsumerConfig.METADATA_MAX_AGE_CONFIG, "5000");
        try (KafkaConsumer<String, String> consumer =
                 new KafkaConsumer<>(properties, new StringDeserializer(), new StringDeserializer())) {
            consumer.subscribe(List.of(CONFIG, ITEMS, SINGLE, MULTI, PERSON_TENANTS));
            while (!Thread.currentThread().isInterrupted()) {
                for (final ConsumerRecord<String, String> record : consumer.poll(POLL)) {
                    try {
                        apply(record);
                    } catch (final RuntimeException | java.io.IOException e) {
                        System.err.printf("permission: skipped %s-%d@%d (%s): %s%n", record.topic(), record.partition(),
                            record.offset(), record.key(), e);
                    }
                }
                final Set<TopicPartition> assignment = consumer.assignment();
                for (final TopicPartition partition : assignment) {
                    _offsets.put(partition, consumer.position(partition));
                }
                _assigned = !assignment.isEmpty();
            }
        } catch (final RuntimeException e) {
            System.err.println("permission: the Kafka feed stopped: " + e);
            e.printStackTrace();
        } finally {
            _assigned = false;
        }
    }

    /**
     * Reads the permission configs of the item types whose own services don't run here (a JSON
     * array of configs in the form the program publishes), as if they had been published.
     */
    static void loadConfigs(final PermissionModel model, final java.nio.file.Path file) throws java.io.IOException {
        for (final JsonNode config : JSON.readTree(file.toFile())) {
            putConfig(model, config, config.path("itemType").asText());
        }
    }

    private static void putConfig(final PermissionModel model, final JsonNode config, final String key) {
        final Map<String, Set<String>> permissions = new HashMap<>();
        config.path("permissions").properties().forEach(entry -> {
            final Set<String> granting = new HashSet<>();
            entry.getValue().forEach(name -> granting.add(name.asText()));
            permissions.put(entry.getKey(), granting);
        });
        model.putConfig(config.path("itemType").asText(key), permissions);
    }

    private void apply(final ConsumerRecord<String, String> record) throws java.io.IOException {
        final String key = record.key();
        final String value = record.value();
        if (key == null) {
            throw new IllegalArgumentException("record without key");
        }
        switch (record.topic()) {
            case CONFIG -> {
                if (value == null) {
                    _model.removeConfig(key);
                } else {
                    putConfig(_model, JSON.readTree(value), key);
                }
            }
            case ITEMS -> {
                if (value == null) {
                    _model.removeItem(key);
                } else {
                    final JsonNode item = JSON.readTree(value);
                    final JsonNode parent = item.path("parentId");
                    _model.putItem(item.path("id").asText(key), parent.isTextual() ? parent.asText() : null);
                }
            }
            case SINGLE -> {
                final List<String> pair = JSON.readValue(key, new TypeReference<List<String>>() {});
                if (pair.size() != 2) {
                    throw new IllegalArgumentException("key is no [role, replacement] pair");
                }
                if (value == null) {
                    _model.deleteReplacement(pair.get(0), pair.get(1));
                } else {
                    final JsonNode assignment = JSON.readTree(value);
                    _model.addReplacement(assignment.path("role").asText(pair.get(0)),
                        assignment.path("replacement").asText(pair.get(1)));
                }
            }
            case MULTI -> _model.setReplacements(key,
                value == null ? List.of() : JSON.readValue(value, new TypeReference<List<String>>() {}));
            case PERSON_TENANTS -> _model.setTenants(key,
                value == null ? Set.of() : JSON.readValue(value, new TypeReference<Set<String>>() {}));
            default -> throw new IllegalArgumentException("unexpected topic");
        }
    }
}
