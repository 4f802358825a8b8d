package com.ellebex.toro.server.resource;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;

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
 * The host page tells the web client whether the user's tenant has a language model, as
 * the AI service (its stand-in) answers from the LLM settings the administration service publishes
 * with the tenant.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class HostPageAiAvailabilityTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    private DataSource dataSource;

    @Value("${kafka.bootstrapServers}")
    private String _bootstrapServers;

    @Value("${just-ai.internalApi.url}")
    private String _aiUrl;

    @Test
    void hostPageShowsTheTenantsLanguageModel() throws Exception {
        final TestUsers.TestUser user = _users.create();
        try (KafkaProducer<String, String> producer = new KafkaProducer<>(
                Map.of("bootstrap.servers", _bootstrapServers), new StringSerializer(), new StringSerializer())) {
            producer.send(new ProducerRecord<>("just.tenants", user.tenantId().toString(), "{\"id\":\"" + user.tenantId()
                + "\",\"name\":\"AI tenant\",\"theme\":{\"GLOBAL_HIGHLIGHT_COLOR\":\"#336699\"},\"llmSettings\":{\"model\":\"in-house\"}}")).get();
        }
        // The tenant's colours come with it from the administration service; the host page needs them.
        await().atMost(Duration.ofSeconds(30)).until(() -> "#336699".equals(new JdbcTemplate(dataSource).queryForObject(
            "SELECT global_highlight_color FROM tenant WHERE id = ?", String.class, user.tenantId().getId())));
        // The program keeps an answer of the AI service for a minute; ask it once the service knows the tenant.
        await().atMost(Duration.ofSeconds(30)).until(() -> _users.send(HttpRequest.newBuilder(
            URI.create(_aiUrl + "/llm/available?tenantId=" + user.tenantId().toString().replace(",", "%2C")))).body().equals("true"));

        final HttpResponse<String> page = _users.send(HttpRequest.newBuilder(URI.create(_users.url("/resource/html")))
            .header("Authorization", user.authorization()).header("X-just-tenantId", user.tenantId().getId().toString())
            .header("Accept", "text/html"));

        assertEquals(200, page.statusCode(), page.body());
        assertTrue(page.body().contains("\"aiSettingsEnabled\":true"), page.body());
    }
}
