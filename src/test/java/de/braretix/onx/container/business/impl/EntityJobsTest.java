/*
 * Drives the entity consumers and the scheduled post publisher end to end against the running
 * application, the Kafka broker at kafka.bootstrapServers and the database. Each test creates a
 * fresh user and a group through the REST API. It then either writes raw JSON records to
 * just.drive.changes with a producer of its own or calls a service, and polls DAOs and data
 * services with Awaitility until the asynchronous result shows. Random change ids, document ids
 * and users keep runs independent of each other and of older data. The scheduled-post test instead
 * calls the publishing job itself once the scheduled time has passed.
 */
package de.braretix.onx.container.business.impl;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.collect.ImmutableSet;

import de.braretix.TestUsers;
import de.braretix.TestUsers.TestUser;
import de.braretix.ToroApplication;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.integration.persistence.EntityAnchorDAO;
import de.braretix.onx.container.integration.persistence.EntityVersionDriveChangeDAO;
import de.braretix.onx.container.shared.model.DriveChangeId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.workstream.business.WorkstreamDataService;
import de.braretix.onx.workstream.business.WorkstreamService;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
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

import tools.jackson.databind.json.JsonMapper;

/**
 * The consumers of entity records: a new file in the drive folder of an entity, as the drive
 * publishes it on just.drive.changes, gives the entity a new version bound to the change
 * and its workstream a message of the new document; a changed description is published
 * on just.entity.anchor and its anchors are indexed; a post scheduled in the workstream
 * of an entity is published by the schedule once its time has come.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class EntityJobsTest {

    // Creates users and sends their authorized requests to the application's random port.
    @Autowired
    private TestUsers _users;



    @Autowired
    private AuthorizationContextProvider _authorizationContexts;

    @Autowired
    private EntityVersionService _entityVersions;

    @Autowired
    private EntityVersionDriveChangeDAO _versionDriveChanges;

    @Autowired
    private WorkstreamDataService _workstream;

    @Autowired
    private EntityService _entities;

    @Autowired
    private WorkstreamService _workstreamService;

    @Autowired
    private EntityAnchorDAO _anchors;

    // The same broker address the application reads, so records written here reach its consumers.
    @Value("${kafka.bootstrapServers}")
    private String _bootstrapServers;

    @Test
    void aNewFileOfAnEntityMakesAVersionAndAWorkstreamMessage() throws Exception {
        final TestUser owner = _users.create();
        final EntityId entityId = createGroup(owner);
        // The newest version right after creation is the baseline; the drive change must add
        // exactly one minor version on top of it.
        final EntityVersion first = _entityVersions.getNewestVersion(ImmutableSet.of(entityId)).get(entityId);
        final DriveDocumentId document = DriveDocumentId.random();
        // Used as the record key, which becomes the DriveChangeId looked up below, so it must be
        // unique for each run.
        final String changeId = UUID.randomUUID().toString();
        // Calling get on the send blocks until the broker acknowledges the record, so the waiting
        // below starts only after the record is stored.
        try (KafkaProducer<String, String> producer = new KafkaProducer<>(
                Map.of("bootstrap.servers", _bootstrapServers), new StringSerializer(), new StringSerializer())) {
            // itemId names the group, executedBy and ownerId are the owner's numeric person id,
            // and the single NEW_FILE trigger carries the random document id and the name plan.txt
            // that the message must show later.
            producer.send(new ProducerRecord<>("just.drive.changes", changeId, "{\"itemId\":\"" + entityId
                + "\",\"version\":1,\"executedBy\":\"" + owner.profileId().asPersonId().getId()
                + "\",\"changeDate\":\"2026-12-01T10:00:00.000Z\",\"triggers\":[{\"documentId\":\""
                + document.getId() + "\",\"type\":\"NEW_FILE\",\"version\":1,\"name\":\"plan.txt\",\"ownerId\":\""
                + owner.profileId().asPersonId().getId() + "\"}]}")).get();
        }
        // Consumption is asynchronous; up to 90 seconds are allowed for a version bound to this
        // change id to appear.
        await().atMost(Duration.ofSeconds(90)).until(() -> !_versionDriveChanges
            .getEntityVersionsForDriveChanges(ImmutableSet.of(new DriveChangeId(changeId))).isEmpty());
        final EntityVersion newest = _entityVersions.getNewestVersion(ImmutableSet.of(entityId)).get(entityId);
        // If the group starts at minor version 0, the single NEW_FILE change must leave the newest
        // version at minor 1; an extra version or none fails here.
        assertEquals(first.getMinorVersion() + 1, newest.getMinorVersion());
        assertEquals(owner.profileId().asPersonId(), newest.getAuthorId());
        // The set of versions bound to the change must be just the newest version's id.
        assertEquals(ImmutableSet.of(newest.getId()), ImmutableSet.copyOf(_versionDriveChanges
            .getEntityVersionsForDriveChanges(ImmutableSet.of(new DriveChangeId(changeId))).values()));

        // The workstream message is checked with its own wait, since it is not tied to the version
        // lookup above; it is found by type DRIVE_DOCUMENT_NEW_VERSION with the document as
        // subject.
        await().atMost(Duration.ofSeconds(90)).until(() -> !messages(document).isEmpty());
        final DBWorkstreamMessage message = messages(document).values().iterator().next();
        assertEquals(entityId, message.getOriginItemId());
        // The document_name attribute carries the trigger's name field.
        assertEquals("plan.txt", message.getAttribute("document_name"));
    }

    @Test
    void aChangeThatNamesNoItemDoesNotHoldUpTheNextChange() throws Exception {
        final TestUser owner = _users.create();
        final EntityId entityId = createGroup(owner);
        final String person = Long.toString(owner.profileId().asPersonId().getId());
        final String changeId = UUID.randomUUID().toString();
        try (KafkaProducer<String, String> producer = new KafkaProducer<>(
                Map.of("bootstrap.servers", _bootstrapServers), new StringSerializer(), new StringSerializer())) {
            // a change of a file in the person's own drive belongs to no item
            producer.send(new ProducerRecord<>("just.drive.changes", UUID.randomUUID().toString(),
                "{\"version\":1,\"executedBy\":\"" + person + "\"}")).get();
            // The itemless record is sent first; the version awaited for this second record shows
            // that the consumer went on past the first one.
            producer.send(new ProducerRecord<>("just.drive.changes", changeId, "{\"itemId\":\"" + entityId
                + "\",\"version\":1,\"executedBy\":\"" + person + "\"}")).get();
        }
        // Only this change id is checked, as the itemless record leaves nothing to look up.
        await().atMost(Duration.ofSeconds(90)).until(() -> !_versionDriveChanges
            .getEntityVersionsForDriveChanges(ImmutableSet.of(new DriveChangeId(changeId))).isEmpty());
    }

    @Test
    void theAnchorsOfAChangedDescriptionAreIndexed() throws Exception {
        final TestUser owner = _users.create();
        final EntityId entityId = createGroup(owner);
        // the description editor's service call: the program's anchor publisher puts the record on
        // the topic
        _entities.updateEntityDescription(_authorizationContexts.getAuthorizationContext(owner.profileId().asPersonId(),
            owner.tenantId(), null), entityId, "<p><a name=\"goals\">Goals</a> and <a name=\"team\">team</a></p>", false);
        // Indexing happens after the record passes through the topic, so the test waits up to 90
        // seconds for the first anchors.
        await().atMost(Duration.ofSeconds(90)).until(() -> !_anchors.getAnchorsByEntityIds(ImmutableSet.of(entityId)).isEmpty());
        // The expected set holds the two name attributes, goals and team, and not the link texts.
        assertEquals(ImmutableSet.of("goals", "team"), _anchors.getAnchorsByEntityIds(ImmutableSet.of(entityId)).get(entityId));
    }

    @Test
    void aScheduledPostIsPublishedWhenItsTimeHasCome() throws Exception {
        final TestUser author = _users.create();
        final EntityId entityId = createGroup(author);
        // scheduledPublishDate is epoch milliseconds two seconds ahead; quillDelta is a JSON
        // string nested in the JSON body, hence the doubly escaped quotes.
        final HttpResponse<String> posted = send(author, "POST", "/api/v1/workstream/" + entityId,
            "{\"text\":\"Meeting moved to Friday\",\"quillDelta\":\"{\\\"ops\\\":[{\\\"insert\\\":\\\"Meeting moved to Friday\\\"}]}\","
                + "\"scheduledPublishDate\":" + (System.currentTimeMillis() + 2000) + "}");
        assertEquals(200, posted.statusCode(), posted.body());
        // The response body is a JSON string that holds the new message id.
        final WorkstreamMessageId post = WorkstreamMessageId.parse(JsonMapper.builder().build().readTree(posted.body()).asString());
        // Before its time the post is stored but not published.
        assertEquals(false, _workstream.getEntries(ImmutableSet.of(post)).get(post).isPublished());

        // With the post created at T and scheduled for T plus 2000 ms, sleeping 2500 ms puts the
        // clock at least half a second past the scheduled time.
        Thread.sleep(2500);
        // The job is called directly, so the test does not depend on the schedule's interval.
        _workstreamService.publishScheduledMicroblogPostings();
        assertEquals(true, _workstream.getEntries(ImmutableSet.of(post)).get(post).isPublished());
        // Once published, the message has no scheduled publish date left.
        assertEquals(ImmutableSet.of(), _workstreamService.getScheduledPublishDatesForMessages(ImmutableSet.of(post)).keySet());
    }

    // The key type is a wildcard because only the values are used.
    private Map<?, DBWorkstreamMessage> messages(final DriveDocumentId document) {
        return _workstream.getMessagesForTypeAndSubject(ImmutableSet.of(WorkstreamMessageType.DRIVE_DOCUMENT_NEW_VERSION),
            ImmutableSet.of(document));
    }

    /** A group of the user, after an administrator has set up the entity statuses. */
    private EntityId createGroup(final TestUser user) throws Exception {
        // adminId takes the profile id in its string form; the response body is a JSON string with
        // the new entity id.
        final HttpResponse<String> created = send(user, "POST", "/api/v1/entity",
            "{\"name\":\"Group\",\"entityType\":\"GROUP\",\"adminId\":\"" + user.profileId() + "\"}");
        assertEquals(200, created.statusCode(), created.body());
        return EntityId.parse(JsonMapper.builder().build().readTree(created.body()).asString());
    }

    private HttpResponse<String> send(final TestUser user, final String method, final String path, final String json)
        throws Exception {
        // Each request carries the user's Authorization header and a JSON body; the method is
        // passed by name so one helper serves every verb.
        return _users.send(HttpRequest.newBuilder(URI.create(_users.url(path)))
            .header("Authorization", user.authorization()).header("Content-Type", "application/json")
            .method(method, HttpRequest.BodyPublishers.ofString(json)));
    }
}
