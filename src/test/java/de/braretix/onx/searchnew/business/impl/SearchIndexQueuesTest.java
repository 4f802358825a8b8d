/*
 * Integration tests of the paths that write into the Solr index, each triggered its own way.
 * Conversations, chat messages and groups are created through the REST API, drive documents and
 * visibility updates arrive as raw Kafka records, and the optimisation is started by calling its
 * scheduler. Indexing runs after the triggering call returns, so every check polls the write Solr
 * client through awaitDocument. Kafka records go out through send(topic, key, value), and REST
 * calls through send(user, ...), which adds the user's Authorization header.
 */
package de.braretix.onx.searchnew.business.impl;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.TestUsers.TestUser;
import de.braretix.ToroApplication;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.request.LukeRequest;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrInputDocument;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The queues that index into Solr (search, conversation and chat index)
 * and the index optimisation, each on its own trigger.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SearchIndexQueuesTest {

    @Autowired
    private TestUsers _users;

    // The qualifier picks the writing Solr client; the tests also add, delete and commit documents
    // directly through it.
    @Autowired
    @Qualifier("writeSolrServer")
    private SolrClient _solr;

    @Autowired
    private SolrIndexOptimizeScheduler _optimizeScheduler;

    @Value("${kafka.bootstrapServers}")
    private String _bootstrapServers;

    @Test
    void chatMessagesAreFoundInTheirConversationAndIndexedWithIt() throws Exception {
        final TestUser member = _users.create();
        final TestUser colleague = _users.createIn(member.tenantId());
        // The outsider is in the same tenant, so the 403 at the end comes from not taking part in
        // the conversation and not from the tenant.
        final TestUser outsider = _users.createIn(member.tenantId());
        // The random suffix makes the word unique to this run, so exactly one result is expected.
        final String word = "wombat" + UUID.randomUUID().toString().substring(0, 8);
        final HttpResponse<String> created = send(member, "POST", "/api/v1/conversation", "{\"participantIds\":[\""
            + colleague.profileId() + "\"]}");
        assertEquals(200, created.statusCode(), created.body());
        // The regex keeps the first "id" value that starts with "CONVERSATION," and drops the rest
        // of the body; if nothing matches, replaceAll returns the body unchanged.
        final String conversation = created.body().replaceAll(".*?\"id\":\"(CONVERSATION,[^\"]+)\".*", "$1");
        // a conversation without messages is indexed too, its last message date being its creation
        awaitDocument(conversation);
        assertEquals(200, send(member, "POST", "/api/v1/conversation/" + conversation + "/message",
            "{\"message\":\"Hello " + word + " friends\"}").statusCode());

        final String messages = "/api/v1/conversation/" + conversation + "/message?query=" + word;
        // Polls the colleague's search inside the conversation every second and returns the body
        // once it reports exactly one result.
        final String found = await().atMost(Duration.ofSeconds(90)).pollInterval(Duration.ofSeconds(1))
            .until(() -> get(colleague, messages).body(), body -> body.contains("\"numberOfResults\":1"));
        // The highlighter wraps the matched word in em tags inside the message text.
        assertTrue(found.contains("\"messageHighlighted\":[\"Hello <em>" + word + "</em> friends\"]"), found);
        // the conversation index adds the message to the conversation's document
        final SolrDocument indexed = await().atMost(Duration.ofSeconds(60)).pollInterval(Duration.ofSeconds(1))
            .until(() -> awaitDocument(conversation), document -> String.valueOf(document.getFieldValues("content")).contains(word));
        assertEquals("ONE_ON_ONE", indexed.getFieldValue("conversation_type"));
        // Two persons can see it: the member who created the conversation and the colleague.
        assertEquals(2, indexed.getFieldValues("visible_for_persons").size());

        assertEquals(403, get(outsider, messages).statusCode());
    }

    @Test
    void driveDocumentIsIndexedFromItsRecord() throws Exception {
        final TestUser owner = _users.create();
        final DriveDocumentId documentId = DriveDocumentId.random();
        send("just.drive.documents", documentId.getId() + ";PUBLIC", "{\"itemId\":\"" + owner.profileId().asString()
            + "\",\"name\":\"report.pdf\",\"changeDate\":\"2026-01-02T03:04:05.000Z\",\"fileSize\":1234,\"mimeType\":\"application/pdf\"}");
        final SolrDocument document = awaitDocument(documentId.asString());
        assertEquals("DRIVE_DOCUMENT", document.getFieldValue("type"));
        // Neither type nor app id is in the record; both are set by the indexer.
        assertEquals("DRIVE", document.getFieldValue("just_app_id"));
    }

    @Test
    void searchIndexRecordUpdatesTheDocumentOfItsItem() throws Exception {
        final TestUser member = _users.create();
        final HttpResponse<String> created = send(member, "POST", "/api/v1/entity",
            "{\"name\":\"Group\",\"entityType\":\"GROUP\",\"adminId\":\"" + member.profileId() + "\"}");
        // The endpoint answers with the new id as a JSON string; removing the quotes leaves the
        // bare id.
        final String group = created.body().replace("\"", "");
        awaitDocument(group);
        // Deleting and committing makes the next document found one that was rebuilt from the
        // visibilities record; without this, awaitDocument would return the old one right away.
        _solr.deleteById(group);
        _solr.commit();

        // The record has the group id as key and an empty value; the key alone leads to the
        // group's document being indexed again.
        send("just.search.index.visibilities", group, "");
        // LOGGED_IN on a group: the members of its tenant
        assertEquals(de.braretix.permission.client.model.Role.tenantRole(member.tenantId().getId()).asString(),
            awaitDocument(group).getFirstValue("visible_for_roles"));
    }

    @Test
    void optimisationMergesTheIndex() throws Exception {
        final LukeRequest index = new LukeRequest();
        // With zero terms requested, the Luke request returns only the index info that holds
        // segmentCount.
        index.setNumTerms(0);
        // two commits, two segments at least
        for (final String id : new String[] {"optimise-1", "optimise-2"}) {
            _solr.add(new SolrInputDocument("id", id));
            // Committing after each add writes each document into a segment of its own.
            _solr.commit();
        }
        // Precondition: with only one segment there would be nothing to merge, and the check below
        // would prove nothing.
        assertTrue((Integer) index.process(_solr).getIndexInfo().get("segmentCount") > 1);

        _optimizeScheduler.optimizeIndex();
        // Polls every 200 ms until segmentCount is exactly 1.
        await().atMost(Duration.ofSeconds(60)).pollInterval(Duration.ofMillis(200))
            .until(() -> index.process(_solr).getIndexInfo().get("segmentCount"), Integer.valueOf(1)::equals);
        _solr.deleteById(List.of("optimise-1", "optimise-2"));
    }

    private SolrDocument awaitDocument(final String id) {
        // escapeQueryChars escapes query syntax characters in the id, such as the hyphens of
        // UUIDs. The poll waits until exactly one document matches and returns it; zero or several
        // matches keep polling until the 90 seconds run out.
        return await().atMost(Duration.ofSeconds(90)).pollInterval(Duration.ofSeconds(1)).until(() ->
            _solr.query(new SolrQuery("id:" + ClientUtils.escapeQueryChars(id))).getResults(), found -> found.size() == 1).get(0);
    }

    private void send(final String topic, final String key, final String value) throws Exception {
        // Each record gets its own producer, closed by try-with-resources; get() waits for the
        // broker's acknowledgement before returning.
        try (KafkaProducer<String, String> producer = new KafkaProducer<>(
                Map.of("bootstrap.servers", _bootstrapServers), new StringSerializer(), new StringSerializer())) {
            producer.send(new ProducerRecord<>(topic, key, value)).get();
        }
    }

    private HttpResponse<String> get(final TestUser user, final String path) throws Exception {
        return send(user, "GET", path, null);
    }

    private HttpResponse<String> send(final TestUser user, final String method, final String path, final String json) throws Exception {
        // A null json sends no body; the JSON Content-Type header is sent in either case.
        return _users.send(HttpRequest.newBuilder(URI.create(_users.url(path)))
            .header("Authorization", user.authorization()).header("Content-Type", "application/json")
            .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json)));
    }
}
