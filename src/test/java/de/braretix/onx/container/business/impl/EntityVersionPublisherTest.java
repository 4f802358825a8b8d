/*
 * Covers the entity version lifecycle through services, the database and Kafka. The release test
 * inserts four release-process statuses for groups and opens a consumer at the current end of the
 * notifications topic. It then creates a group over HTTP, stages its first version for review,
 * accepts it as the reviewer with a publication date three seconds ahead, and waits for the
 * database to show PUBLISHED and for an archive notice on the topic. A finally block moves
 * versions in the added statuses to the group default and deletes those statuses. Two shorter
 * tests cover overwriting a version through the import path and the length limit on change
 * messages.
 */
package de.braretix.onx.container.business.impl;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.collect.ImmutableSet;

import de.braretix.TestUsers;
import de.braretix.TestUsers.TestUser;
import de.braretix.ToroApplication;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.container.business.EntityStatusReadWriteDataService;
import de.braretix.onx.container.business.EntityVersionReadWriteDataService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.integration.persistence.model.DBEntityStatus;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionReleaseClientModel;
import de.braretix.onx.container.shared.model.EntityVersionType;
import de.braretix.onx.container.shared.model.ReleaseProcessStatus;
import de.braretix.onx.container.shared.model.db.DBEntityVersion;
import de.braretix.onx.validation.shared.model.JucoConstraintViolation;
import de.braretix.onx.validation.shared.model.JucoConstraintViolationException;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.time.Instant;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.json.JsonMapper;

/**
 * A version whose reviewer accepts it with a publication date a few seconds ahead stays
 * released until the publisher's task publishes it at that date; expiring 30 days and a few
 * seconds later, its entity's admin gets the archive notice once the notice is due. No entity type
 * of the program has the statuses of a release process (a customer's process configuration sets
 * them up), so the test gives groups those statuses and removes them afterwards, its versions back
 * in the default status that the start set up.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class EntityVersionPublisherTest {

    // One shared mapper parses both HTTP response bodies and notification values; it is only used
    // for reading.
    private static final JsonMapper JSON = JsonMapper.builder().build();

    @Autowired
    private TestUsers _users;

    @Autowired
    private EntityStatusReadWriteDataService _statuses;

    @Autowired
    private EntityVersionService _versions;

    @Autowired
    private EntityVersionReadWriteDataService _versionData;

    @Autowired
    private AuthorizationContextProvider _authorizationContexts;

    @Value("${kafka.bootstrapServers}")
    private String _bootstrapServers;

    // Built from the DataSource below so the test can read a version's status name with plain SQL.
    private JdbcTemplate _jdbc;

    // Spring calls this injection method before the tests run, so the template exists in every
    // test.
    @Autowired
    void setDataSource(final DataSource dataSource) {
        _jdbc = new JdbcTemplate(dataSource);
    }

    @Test
    void aReleasedVersionIsPublishedAndItsArchiveNoticeSentWhenDue() throws Exception {
        // Collects the ids of inserted statuses so the finally block can undo them even when a
        // later step fails.
        final Set<EntityStatusId> added = new HashSet<>();
        try (KafkaConsumer<String, String> notifications = new KafkaConsumer<>(Map.of("bootstrap.servers", _bootstrapServers),
                new StringDeserializer(), new StringDeserializer())) {
            // Only PUBLISHED and ARCHIVED are flagged as published, and only ARCHIVED as archived;
            // each status's order is its enum ordinal.
            added.add(addStatus(ReleaseProcessStatus.IN_REVIEW, false, false));
            added.add(addStatus(ReleaseProcessStatus.RELEASED, false, false));
            added.add(addStatus(ReleaseProcessStatus.PUBLISHED, true, false));
            added.add(addStatus(ReleaseProcessStatus.ARCHIVED, true, true));
            // Assigning partitions directly needs no consumer group; seekToEnd is lazy, and
            // calling position resolves it now, so only notifications produced after this point
            // are read.
            final List<TopicPartition> partitions = notifications.partitionsFor("notifications").stream()
                .map(info -> new TopicPartition(info.topic(), info.partition())).toList();
            notifications.assign(partitions);
            notifications.seekToEnd(partitions);
            partitions.forEach(notifications::position);

            final TestUser owner = _users.create();
            final HttpResponse<String> created = _users.send(HttpRequest.newBuilder(URI.create(_users.url("/api/v1/entity")))
                .header("Authorization", owner.authorization()).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"name\":\"Handbook\",\"entityType\":\"GROUP\",\"adminId\":\""
                    + owner.profileId() + "\"}")));
            assertEquals(200, created.statusCode(), created.body());
            final EntityId entityId = EntityId.parse(JSON.readTree(created.body()).asString());
            // The newest version of a new group is the draft that gets released.
            final EntityVersion draft = _versions.getNewestVersion(ImmutableSet.of(entityId)).get(entityId);

            // the release needs a review (the default reviewer range starts at one); the reviewer
            // accepts with the publication and archive dates
            final TestUser reviewer = _users.createIn(owner.tenantId());
            final EntityVersionReleaseClientModel release = new EntityVersionReleaseClientModel();
            release.setVersionId(draft.getId());
            release.setVersionType(EntityVersionType.MINOR);
            release.setChangeMessage("First edition");
            // A single reviewer, a second user in the owner's tenant.
            release.setReviewer(List.of(reviewer.profileId().asPersonId()));
            final EntityVersion inReview = _versions.stageVersionForReview(release, _authorizationContexts
                .getAuthorizationContext(owner.profileId().asPersonId(), owner.tenantId(), null));
            // Both dates come from one now. With now at N ms, publication falls at N+3000 and
            // archiving at N+2,592,006,000, which is 30 days (2,592,000,000 ms) plus 6 seconds.
            final long now = System.currentTimeMillis();
            // Acceptance runs in the reviewer's authorization context, not the owner's.
            final EntityVersion released = _versions.acceptVersion(inReview.getId(), new DateWithoutTimezone(now + 3000),
                new DateWithoutTimezone(now + TimeUnit.DAYS.toMillis(30) + 6000), _authorizationContexts
                    .getAuthorizationContext(reviewer.profileId().asPersonId(), reviewer.tenantId(), null));
            // Accepting with a future publication date leaves the version RELEASED, not yet
            // PUBLISHED.
            assertEquals(ReleaseProcessStatus.RELEASED.getName(), released.getStatus().getName());

            // The status is compared by name through a join of entity_version to entity_status,
            // since the status rows are the ones inserted in this test; the publisher's task gets
            // up to 30 seconds.
            await().atMost(Duration.ofSeconds(30)).until(() -> ReleaseProcessStatus.PUBLISHED.getName().equals(_jdbc.queryForObject(
                "SELECT s.status_name FROM entity_version v JOIN entity_status s ON s.id = v.status_id WHERE v.id = ?",
                String.class, released.getId().getId())));

            // The consumer was positioned before the group existed, so this notice belongs to this
            // run.
            final JsonNode notice = archiveNotice(notifications, entityId);
            // Receivers must be exactly the owner, who was set as adminId when the group was
            // created; the reviewer is not among them.
            assertEquals("[\"" + owner.profileId() + "\"]", notice.get("receivers").toString());
        } finally {
            // Versions left in any added status, including the one published here, go back to the
            // group's default status first, so that no version still refers to a status when it is
            // deleted. orElseThrow fails if groups have no default status.
            _versionData.updateStatusOfVersionsWithStatus(added, _statuses.getStatusForEntityType(EntityType.GROUP).stream()
                .filter(EntityStatus::isDefault).findFirst().orElseThrow());
            _statuses.deleteStatus(added);
        }
    }

    @Test
    void aVersionReadByIdShowsTheImportedData() throws Exception {
        final TestUser owner = _users.create();
        final HttpResponse<String> created = _users.send(HttpRequest.newBuilder(URI.create(_users.url("/api/v1/entity")))
            .header("Authorization", owner.authorization()).header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString("{\"name\":\"Minutes\",\"entityType\":\"GROUP\",\"adminId\":\""
                + owner.profileId() + "\"}")));
        assertEquals(200, created.statusCode(), created.body());
        final EntityId entityId = EntityId.parse(JSON.readTree(created.body()).asString());
        final EntityVersion version = _versions.getNewestVersion(ImmutableSet.of(entityId)).get(entityId);
        _versionData.getById(version.getId());

        // Builds a database copy of the version, changes only its change message and writes it
        // back through the import path.
        final DBEntityVersion imported = new DBEntityVersion(version);
        imported.setChangeMessage("Imported edition");
        _versionData.updateForImport(imported);

        // Reading by id again must show the imported message.
        assertEquals("Imported edition", _versionData.getById(version.getId()).getChangeMessage());
    }

    @Test
    void aTooLongChangeMessageIsReportedAsTooLong() throws Exception {
        final TestUser owner = _users.create();
        final HttpResponse<String> created = _users.send(HttpRequest.newBuilder(URI.create(_users.url("/api/v1/entity")))
            .header("Authorization", owner.authorization()).header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString("{\"name\":\"Notes\",\"entityType\":\"GROUP\",\"adminId\":\""
                + owner.profileId() + "\"}")));
        assertEquals(200, created.statusCode(), created.body());
        final EntityId entityId = EntityId.parse(JSON.readTree(created.body()).asString());
        final EntityVersionReleaseClientModel release = new EntityVersionReleaseClientModel();
        release.setVersionId(_versions.getNewestVersion(ImmutableSet.of(entityId)).get(entityId).getId());
        release.setVersionType(EntityVersionType.MINOR);
        // 501 characters, one more than the limit of 500 that the expected message states.
        release.setChangeMessage("x".repeat(501));
        // A reviewer is given as in the release test, so the length is the only violation
        // expected.
        release.setReviewer(List.of(_users.createIn(owner.tenantId()).profileId().asPersonId()));

        final JucoConstraintViolationException refused = assertThrows(JucoConstraintViolationException.class,
            () -> _versions.stageVersionForReview(release, _authorizationContexts
                .getAuthorizationContext(owner.profileId().asPersonId(), owner.tenantId(), null)));
        // Exactly one violation, with this text, must be reported.
        assertEquals(List.of("the maximum size of this message is 500 characters"),
            refused.getConstraintViolations().stream().map(JucoConstraintViolation::getMessage).toList());
    }

    // Inserts a GROUP status with a fixed icon, the two flags and the enum ordinal as its order,
    // and returns the new id.
    private EntityStatusId addStatus(final ReleaseProcessStatus status, final boolean published, final boolean archived) {
        final DBEntityStatus dbStatus = new DBEntityStatus();
        dbStatus.setEntityType(EntityType.GROUP);
        dbStatus.setStatusName(status.getName());
        dbStatus.setIconType("ok");
        dbStatus.setPublishedStatus(published);
        dbStatus.setArchivedStatus(archived);
        dbStatus.setOrder(status.ordinal());
        return _statuses.insertStatus(dbStatus);
    }

    // Polls one second at a time from the consumer's current position for up to 60 seconds; the
    // deadline is checked only between polls, so the wait can run slightly over.
    private static JsonNode archiveNotice(final KafkaConsumer<String, String> notifications, final EntityId entityId)
        throws Exception {
        final Instant until = Instant.now().plusSeconds(60);
        while (Instant.now().isBefore(until)) {
            for (final ConsumerRecord<String, String> record : notifications.poll(Duration.ofSeconds(1))) {
                final JsonNode notification = JSON.readTree(record.value());
                // Both the target and the type must match; any other notification on the topic is
                // skipped.
                if (entityId.toString().equals(notification.path("targetId").asString(null))
                    && "ENTITY_WILL_GET_ARCHIVED".equals(notification.path("type").asString(null))) {
                    return notification;
                }
            }
        }
        // Reaching the deadline fails the test and names the entity.
        throw new AssertionError("no archive notice for " + entityId);
    }
}
