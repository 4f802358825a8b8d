/*
 * Forwards user group records to UserGroupService. A record with a UserGroup payload goes to
 * addOrUpdateUserGroup, and a record without a payload asks for removal of the group whose id is
 * the record key. Keys that are not valid group ids are logged and the message is skipped.
 */
package de.braretix.onx.usergroup.kafka;

import de.braretix.onx.container.shared.model.IdParseException;
import de.braretix.onx.usergroup.business.impl.UserGroupService;
import de.braretix.onx.usergroup.model.UserGroup;
import de.braretix.onx.usergroup.model.UserGroupId;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.kafka.support.KafkaHeaders;
import org.springframework.messaging.handler.annotation.Header;
import org.springframework.messaging.handler.annotation.Payload;
import org.springframework.stereotype.Component;

@Component
public class KafkaUsergroupConsumer {

  private static final Logger LOG = LoggerFactory.getLogger(KafkaUsergroupConsumer.class);

  private final UserGroupService _userGroupService;

  KafkaUsergroupConsumer(final UserGroupService userGroupService) {
    _userGroupService = userGroupService;
  }

  /**
   * The payload is optional so that records with a null value, which UserGroupDeserializer returns
   * for null data, reach the method.
   */
  @KafkaListener(
    id = "just.toro.userGroupConsumer",
    topics = "just.people.userGroup",
    containerFactory = "userGroupListenerContainerFactory"
  )
  public void listen(@Header(KafkaHeaders.RECEIVED_KEY) final String key,
                     @Payload(required = false) final UserGroup json) {
    try {
      // A missing payload (tombstone) means the user group was deleted
      if (json == null) {
        // Only deletions read the key; for updates the group id travels inside the payload. An
        // unparseable key raises IdParseException, which is caught below.
        final UserGroupId groupId = UserGroupId.parse(key).orElseThrow(IdParseException::new);
        _userGroupService.removeUserGroup(groupId);
      } else {
        _userGroupService.addOrUpdateUserGroup(json);
      }
    } catch (final IdParseException e) {
      LOG.error("Skipping message because key: {} is not a valid UserGroupId.", key);
    }
  }
}
