/*
 * Turns each poll of membership records into add and remove sets. Each record key names a user
 * group and a profile, and the value says whether that profile's person belongs to the group;
 * records that cannot be parsed are logged and skipped. Records are first folded into a table
 * keyed by group and person, then split into members to add and members to remove. Both sets go to
 * UserGroupService with one shared event collector, whose events are fired on the event bus after
 * both calls.
 */
package de.braretix.onx.usergroup.kafka;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Table;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.IdParseException;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.util.CollectingServerEventCollector;
import de.braretix.onx.usergroup.business.impl.UserGroupService;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.Optional;

import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.stereotype.Component;

@Component
public class KafkaUserGroupMemberConsumer {

  private static final Logger LOG = LoggerFactory.getLogger(KafkaUserGroupMemberConsumer.class);

  private final UserGroupService _userGroupService;

  @Autowired
  private final JCEventBus _eventBus;

  public KafkaUserGroupMemberConsumer(final UserGroupService userGroupService, final JCEventBus eventBus) {
    _userGroupService = userGroupService;
    _eventBus = eventBus;
  }

  @KafkaListener(
    id = "just.toro.userGroupMemberConsumer",
    topics = "just.people.userGroupMembers",
    containerFactory = "userGroupMemberListenerContainerFactory"
  )
  public void listen(final ConsumerRecords<String, String> records) {
    // Keyed by (group, person), so a later record for the same pair in iteration order replaces an
    // earlier one and only the last value counts.
    final Table<UserGroupId, PersonId, Boolean> userGroupMemberships = HashBasedTable.create();

    records.forEach(record -> {
      try {
        // Record keys have the form "<userGroupId>@<profileId>"
        final String key = record.key();
        // The first '@' splits the key: "g1@p1" gives group text "g1" and profile text "p1".
        final int indexOfAt = key.indexOf('@');
        if (indexOfAt == -1) {
          LOG.warn(String.format("Unable to parse record key '%s'. This might be okay as the key format has been " +
                             "changed. Skip this record.", key));
          return;
        }

        // UserGroupId.parse reports failure as an empty Optional and ProfileId.parse as null. Both
        // cases become an IdParseException below, so the catch logs and skips the record.
        final Optional<UserGroupId> groupId = UserGroupId.parse(key.substring(0, indexOfAt));
        final ProfileId profileId = ProfileId.parse(key.substring(indexOfAt + 1));

        if ((profileId == null) || groupId.isEmpty()) {
          throw new IdParseException(String.format("Unable to parse record key '%s'", key));
        }

        final PersonId personId = profileId.asPersonId();
        // Only a value that Boolean.parseBoolean reads as true, such as "true" or "TRUE", marks
        // membership. A null value, "false" or any other text marks removal.
        userGroupMemberships.put(groupId.get(), personId,
                                 (record.value() != null) && Boolean.parseBoolean(record.value()));
      } catch (final IdParseException exp) {
        LOG.error(String.format("Failed to update user group membership with key '%s' and value '%s'. Skip this " +
                                "record.", record.key(), record.value()), exp);
      }
    });

    final ImmutableSetMultimap.Builder<UserGroupId, PersonId> membersToAdd = ImmutableSetMultimap.builder();
    final ImmutableSetMultimap.Builder<UserGroupId, PersonId> membersToRemove = ImmutableSetMultimap.builder();

    userGroupMemberships.cellSet().forEach(cell -> {
      final UserGroupId userGroupId = cell.getRowKey();
      final PersonId personId = cell.getColumnKey();

      if (userGroupId == null || personId == null) {
        return;
      }

      // Add member(s) belonging to user group
      if (cell.getValue() != null && cell.getValue()) {
        membersToAdd.put(userGroupId, personId);
      } else {
        // Remove member(s) not belonging to user group anymore
        membersToRemove.put(userGroupId, personId);
      }
    });

    // Events from both service calls are gathered first and fired only after the adds and removes
    // have been passed on.
    final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();
    _userGroupService.addUserGroupMemberships(membersToAdd.build(), eventCollector);
    _userGroupService.removeUserGroupMemberships(membersToRemove.build(), eventCollector);
    eventCollector.fireEvents(_eventBus);
  }
}
