// Stand-in for the maker's permission client library (not served by any registry): sends role
// replacement lists to the permission service over Kafka.
package de.braretix.permission.client.kafka;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.permission.client.PermissionOffsetChecker;
import de.braretix.permission.client.model.Role;

import java.time.Clock;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jspecify.annotations.Nullable;

/**
 * Topic {@value #TOPIC}; key: the role; value: the JSON array of its replacement roles, a
 * tombstone when there are none.
 */
public class MultiRoleAssignmentKafkaProducer extends PermissionKafkaPublisher implements MultiRoleAssignmentProducer {

    public static final String TOPIC = "permission.multi-role-assignments";

    public MultiRoleAssignmentKafkaProducer(final @Nullable KafkaCleaningProducer<String, String> producer,
                                            final PermissionOffsetChecker offsetChecker,
                                            final Clock clock) {
        super(producer, offsetChecker, clock, TOPIC);
    }

    @Override
    public WaitForOffsets publishRoleReplacements(final Map<Role, List<Role>> roleReplacements) {
        return new WaitForOffsets(roleReplacements.entrySet().stream().map(entry -> send(entry.getKey().asString(),
            entry.getValue().isEmpty()
                ? null
                : JSON.writeValueAsString(entry.getValue().stream().map(Role::asString).distinct().toList()))));
    }

    @Override
    public void republishForItemRoles(final String itemType, final Set<String> roleNames, final Runnable republishAction) {
        refill(key -> {
            try {
                return Role.create(key).isItemRoleOf(itemType, roleNames);
            } catch (final IllegalArgumentException e) {
                return false;
            }
        }, republishAction);
    }
}
