package de.braretix.onx.usergroup.kafka;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.collect.ImmutableSet;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.usergroup.business.impl.UserGroupService;
import de.braretix.onx.usergroup.model.UserGroup;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.time.Duration;
import java.util.Map;
import java.util.UUID;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * User groups follow the people service's user-group topic; their members
 * follow the membership topic ("<group>@<profile>" -> "true"/"false").
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class UserGroupConsumersTest {

    @Autowired
    private UserGroupService _userGroupService;

    @Autowired
    private TestUsers _users;

    @Value("${kafka.bootstrapServers}")
    private String _bootstrapServers;

    @Test
    void groupAndItsMembersFollowTheirTopics() throws Exception {
        final TestUsers.TestUser user = _users.create();
        final UserGroupId groupId = new UserGroupId(UUID.randomUUID());
        final ImmutableSet<UserGroupId> ids = ImmutableSet.of(groupId);
        try (KafkaProducer<String, String> producer = new KafkaProducer<>(
                Map.of("bootstrap.servers", _bootstrapServers), new StringSerializer(), new StringSerializer())) {
            producer.send(new ProducerRecord<>("just.people.userGroup", groupId.toString(), "{\"groupId\":\"" + groupId
                + "\",\"name\":\"Group one\",\"tenantId\":\"" + user.tenantId() + "\",\"isAllTenantUsersGroup\":false}")).get();
            await().atMost(Duration.ofSeconds(90)).until(() -> _userGroupService.getUserGroupsByIds(ids).containsKey(groupId));
            final UserGroup group = _userGroupService.getUserGroupsByIds(ids).get(groupId);
            assertEquals("Group one", group.getName());
            assertEquals(user.tenantId(), group.getTenantId());

            final String membership = groupId + "@" + user.profileId();
            producer.send(new ProducerRecord<>("just.people.userGroupMembers", membership, "true")).get();
            await().atMost(Duration.ofSeconds(90)).until(() ->
                _userGroupService.getUserGroupMembersByIds(ids).get(groupId).contains(user.profileId().asPersonId()));

            producer.send(new ProducerRecord<>("just.people.userGroupMembers", membership, "false")).get();
            await().atMost(Duration.ofSeconds(30)).until(() -> _userGroupService.getUserGroupMembersByIds(ids).get(groupId).isEmpty());

            producer.send(new ProducerRecord<>("just.people.userGroup", groupId.toString(), null)).get();
            await().atMost(Duration.ofSeconds(30)).until(() -> _userGroupService.getUserGroupsByIds(ids).isEmpty());
        }
    }
}
