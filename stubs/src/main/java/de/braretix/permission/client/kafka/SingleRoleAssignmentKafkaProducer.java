// Stand-in for the maker's permission client library (not served by any registry): sends single
// role replacements to the permission service over Kafka.
package de.braretix.permission.client.kafka;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.permission.client.PermissionOffsetChecker;
import de.braretix.permission.client.model.Role;

import java.time.Clock;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.jspecify.annotations.Nullable;

import tools.jackson.core.JacksonException;
import tools.jackson.core.type.TypeReference;

/**
 * Topic {@value #TOPIC}; key: the JSON array [role, replacement]; value: {"role": ...,
 * "replacement": ...}, a tombstone when the replacement is deleted.
 */
public class SingleRoleAssignmentKafkaProducer extends PermissionKafkaPublisher implements SingleRoleAssignmentProducer {

    public static final String TOPIC = "permission.single-role-assignments";

    public SingleRoleAssignmentKafkaProducer(final @Nullable KafkaCleaningProducer<String, String> producer,
                                             final PermissionOffsetChecker offsetChecker,
                                             final Clock clock) {
        super(producer, offsetChecker, clock, TOPIC);
    }

    @Override
    public WaitForOffsets addRoleReplacement(final Role role, final Role replacement) {
        return send(key(role, replacement),
            JSON.writeValueAsString(Map.of("role", role.asString(), "replacement", replacement.asString())));
    }

    @Override
    public WaitForOffsets deleteRoleReplacement(final Role role, final Role replacement) {
        return send(key(role, replacement), null);
    }

    @Override
    public void republish(final Predicate<Role> republishedRoles, final Runnable republishAction) {
        refill(key -> {
            final Role role = roleOfKey(key);
            return role != null && republishedRoles.test(role);
        }, republishAction);
    }

    private static String key(final Role role, final Role replacement) {
        return JSON.writeValueAsString(List.of(role.asString(), replacement.asString()));
    }

    private static @Nullable Role roleOfKey(final String key) {
        try {
            final List<String> parts = JSON.readValue(key, new TypeReference<List<String>>() {});
            return parts.size() == 2 ? Role.create(parts.get(0)) : null;
        } catch (final JacksonException | IllegalArgumentException e) {
            return null;
        }
    }
}
