/*
 * Checks, against the running application, that user groups and their members follow records on
 * two Kafka topics, and that removing a member holds up against another database writer. The first
 * test sends a group, then its membership as "true" and "false", then a null value for the group,
 * and waits after each send until UserGroupService shows the change. The second test opens a
 * transaction that updates the group's row and starts a removal on another thread. It waits until
 * PostgreSQL reports the removal blocked by that transaction, inserts the same member and commits,
 * and then expects the group to have no members.
 */
package de.braretix.onx.usergroup.kafka;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.common.business.events.util.CollectingServerEventCollector;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.usergroup.business.impl.UserGroupService;
import de.braretix.onx.usergroup.model.UserGroup;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.Duration;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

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

    // The producer below connects to the brokers named by this property, so it writes where the
    // application is configured to read.
    @Value("${kafka.bootstrapServers}")
    private String _bootstrapServers;

    // Set through the setter below. It backs both the raw connection that holds a transaction open
    // and the JdbcTemplate that polls PostgreSQL from the test thread.
    private DataSource _dataSource;

    @Autowired
    void setDataSource(final DataSource dataSource) {
        _dataSource = dataSource;
    }

    @Test
    void groupAndItsMembersFollowTheirTopics() throws Exception {
        // A fresh user and a random group id give each run its own tenant, profile and group, so
        // earlier runs' records don't match.
        final TestUsers.TestUser user = _users.create();
        final UserGroupId groupId = new UserGroupId(UUID.randomUUID());
        final ImmutableSet<UserGroupId> ids = ImmutableSet.of(groupId);
        // The producer only knows the brokers and writes String keys and values.
        // Try-with-resources closes it after the last send.
        try (KafkaProducer<String, String> producer = new KafkaProducer<>(
                Map.of("bootstrap.servers", _bootstrapServers), new StringSerializer(), new StringSerializer())) {
            // The key is the group id and the value is the group as JSON. The get() blocks until
            // the broker acknowledges, so each await below times only how long the application
            // takes to consume.
            producer.send(new ProducerRecord<>("just.people.userGroup", groupId.toString(), "{\"groupId\":\"" + groupId
                + "\",\"name\":\"Group one\",\"tenantId\":\"" + user.tenantId() + "\",\"isAllTenantUsersGroup\":false}")).get();
            await().atMost(Duration.ofSeconds(90)).until(() -> _userGroupService.getUserGroupsByIds(ids).containsKey(groupId));
            final UserGroup group = _userGroupService.getUserGroupsByIds(ids).get(groupId);
            assertEquals("Group one", group.getName());
            assertEquals(user.tenantId(), group.getTenantId());

            // The membership key is "<groupId>@<profileId>". A "true" value adds the member and
            // "false" removes it.
            final String membership = groupId + "@" + user.profileId();
            producer.send(new ProducerRecord<>("just.people.userGroupMembers", membership, "true")).get();
            await().atMost(Duration.ofSeconds(90)).until(() ->
                _userGroupService.getUserGroupMembersByIds(ids).get(groupId).contains(user.profileId().asPersonId()));

            producer.send(new ProducerRecord<>("just.people.userGroupMembers", membership, "false")).get();
            // This condition reads the group's entry and checks that it is empty. So after "false"
            // the group itself must still be returned, with an empty member set.
            await().atMost(Duration.ofSeconds(30)).until(() -> _userGroupService.getUserGroupMembersByIds(ids).get(groupId).isEmpty());

            // A null value is a delete record. The group counts as gone once looking up its id
            // gives an empty map.
            producer.send(new ProducerRecord<>("just.people.userGroup", groupId.toString(), null)).get();
            await().atMost(Duration.ofSeconds(30)).until(() -> _userGroupService.getUserGroupsByIds(ids).isEmpty());
        }
    }

    @Test
    void aMemberIsRemovedWhileAnotherWriterHoldsTheGroupAndAddsTheSameMember() throws Exception {
        final TestUsers.TestUser user = _users.create();
        final UserGroupId groupId = new UserGroupId(UUID.randomUUID());
        final ImmutableSetMultimap<UserGroupId, PersonId> membership = ImmutableSetMultimap.of(groupId, user.profileId().asPersonId());
        // Group and member are set up through the service directly, without Kafka, so the member
        // exists before the race below.
        _userGroupService.addOrUpdateUserGroup(new UserGroup(groupId, "Group two", user.tenantId(), false));
        _userGroupService.addUserGroupMemberships(membership, new CollectingServerEventCollector());
        final JdbcTemplate jdbc = new JdbcTemplate(_dataSource);
        // The removal runs on this single worker thread so the test thread can go on while the
        // removal waits for the lock.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        // With auto-commit off, the row lock taken by the UPDATE below is held until the commit,
        // while the removal is waiting.
        try (Connection writer = _dataSource.getConnection()) {
            writer.setAutoCommit(false);
            final int writerPid;
            // pg_backend_pid is this connection's server process id. The poll below uses it to
            // find sessions that wait on this transaction.
            try (ResultSet pid = writer.createStatement().executeQuery("SELECT pg_backend_pid()")) {
                pid.next();
                writerPid = pid.getInt(1);
            }
            // the other writer takes the group's row first and then adds the member, as the add path does
            try (PreparedStatement touchGroup = writer.prepareStatement("UPDATE user_group SET modified_at = now() WHERE id = ?")) {
                touchGroup.setObject(1, groupId.getId());
                touchGroup.executeUpdate();
            }
            final Future<?> removal = executor.submit(() ->
                _userGroupService.removeUserGroupMemberships(membership, new CollectingServerEventCollector()));
            // pg_blocking_pids(pid) lists the processes that block a session. A count above zero
            // means the removal is parked behind the writer, so the insert below happens while it
            // waits. If it never blocks, the await fails after 30 seconds.
            await().atMost(Duration.ofSeconds(30)).until(() -> jdbc.queryForObject(
                "SELECT count(*) FROM pg_stat_activity WHERE ? = ANY(pg_blocking_pids(pid))", Integer.class, writerPid) > 0);
            // The member added through the service still exists, because the removal has not run
            // yet. So ON CONFLICT DO NOTHING makes this insert a no-op rather than an error.
            try (PreparedStatement addMember = writer.prepareStatement("INSERT INTO user_group_member (user_group_id, person_id, created_at)"
                    + " VALUES (?, ?, now()) ON CONFLICT (user_group_id, person_id) DO NOTHING")) {
                addMember.setObject(1, groupId.getId());
                addMember.setLong(2, user.profileId().asPersonId().getId());
                addMember.executeUpdate();
            }
            // The commit releases the group row, and the blocked removal proceeds.
            writer.commit();
            // get rethrows any exception from the removal, wrapped in an ExecutionException. If
            // the removal doesn't finish within 30 seconds it throws a TimeoutException, which
            // fails the test.
            removal.get(30, TimeUnit.SECONDS);
        } finally {
            // shutdownNow interrupts the worker if the removal is still running after a failure.
            executor.shutdownNow();
        }
        assertEquals(ImmutableSet.of(), _userGroupService.getUserGroupMembersByIds(ImmutableSet.of(groupId)).get(groupId));
        // The group is only removed when the assertion above passes.
        _userGroupService.removeUserGroup(groupId);
    }
}
