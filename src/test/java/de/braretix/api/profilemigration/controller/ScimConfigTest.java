/*
 * Integration tests of the SCIM configuration endpoints, run by the tenant manager and
 * administrator that ImportUsers provides. The first test adds a section with a text attribute to
 * the profile attribute configuration and makes the enterprise department field available. It maps
 * that field onto the attribute and reads the combined view. It then sends an import record on
 * Kafka until the value appears in the profile_attribute table, and a finally block puts the
 * earlier configuration back. The second test renames two available fields into each other and
 * reads the stored mapping through ScimConfigService to see that their targets swapped.
 */
package de.braretix.api.profilemigration.controller;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.TestUsers.TestUser;
import de.braretix.ToroApplication;
import de.braretix.onx.migration.ImportUsers;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.scim.business.ScimConfigService;

import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.json.JsonMapper;
import tools.jackson.databind.node.ArrayNode;
import tools.jackson.databind.node.ObjectNode;

/**
 * The SCIM field mapping of a tenant's manager: the available fields and the mapping of SCIM
 * attributes onto profile attributes; the attributes the import service maps with it reach
 * the profile over Kafka.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ScimConfigTest {

    // One mapper parses every answer and the configuration tree.
    private static final JsonMapper JSON = JsonMapper.builder().build();
    private static final String ATTRIBUTES_CONFIGURATION = "/profile/api/v1/attributes/configuration";

    @Autowired
    private TestUsers _users;

    @Autowired
    private ImportUsers _importUsers;

    @Autowired
    private PersonService _personService;

    @Autowired
    private ScimConfigService _scimConfigService;

    @Autowired
    @Qualifier("dataSource")
    private DataSource _dataSource;

    @Value("${kafka.bootstrapServers}")
    private String _bootstrapServers;

    @Test
    void theManagerMapsScimFieldsWhoseImportedValuesReachTheProfile() throws Exception {
        final TestUser admin = _importUsers.administrator();
        // The current configuration is kept in before, so it can be extended now and restored at
        // the end.
        final HttpResponse<String> stored = _importUsers.send(admin, "GET", ATTRIBUTES_CONFIGURATION, null);
        // a program that has none yet answers with an error
        final String before = stored.statusCode() == 200 ? stored.body() : "{\"modules\":[],\"sections\":[]}";
        // Both the real answer and the fallback have a sections array, so the cast to ArrayNode
        // and addObject work either way.
        final ObjectNode configuration = (ObjectNode) JSON.readTree(before);
        ((ArrayNode) configuration.get("sections")).addObject().put("type", "DEFAULT").put("name", "scimTestWork")
            .putArray("attributes").addObject().put("type", "TEXT").put("name", "scimTestDepartment");
        // The extended configuration must be stored before the manager maps a SCIM field onto
        // scimTestDepartment.
        assertEquals(200, _importUsers.send(admin, "PUT", ATTRIBUTES_CONFIGURATION, configuration.toString()).statusCode());
        // Whatever fails below, finally stores before again.
        try {
            final TestUser manager = _importUsers.manager();
            // The enterprise department attribute is made available before the mapping request
            // names it.
            assertEquals(200, _importUsers.send(manager, "PUT", "/scim/config/available-fields",
                "{\"fields\":[\"urn:ietf:params:scim:schemas:extension:enterprise:2.0:User:department\"]}").statusCode());
            // The mapping body maps a SCIM attribute name to a list of profile attribute names.
            final HttpResponse<String> mapping = _importUsers.send(manager, "POST", "/scim/config/field-mapping",
                "{\"urn:ietf:params:scim:schemas:extension:enterprise:2.0:User:department\":[\"scimTestDepartment\"]}");
            assertEquals(200, mapping.statusCode(), mapping.body());
            // The version the mapping answer returns is sent back in the Kafka record as
            // fieldMappingVersion.
            final int version = JSON.readTree(mapping.body()).get("version").asInt();
            // A plain user created in the manager's tenant must get 403 reading the mapping.
            assertEquals(403, _importUsers.send(_users.createIn(manager.tenantId()), "GET", "/scim/config/field-mapping", null)
                .statusCode());

            // The combined view must list the available field, the new profile attribute and the
            // current mapping.
            final JsonNode data = JSON.readTree(_importUsers.send(manager, "GET", "/scim/config?lang=en", null).body());
            assertTrue(data.get("availableScimFields").toString().contains("enterprise:2.0:User:department"), data.toString());
            assertTrue(data.get("profileAttributes").toString().contains("scimTestDepartment"), data.toString());
            assertTrue(data.get("currentMapping").toString().contains("scimTestDepartment"), data.toString());

            // The record key is the manager's person uid, not the profile id.
            final String uid = _personService.getPersonById(manager.profileId().asPersonId()).getUid().toString();
            // The value carries the mapping version, the tenant's id and the mapped attribute
            // values, e.g. {"fieldMappingVersion":3,...,"attribute":{"scimTestDepartment":"Flight
            // Research"}}.
            final String attributes = "{\"fieldMappingVersion\":" + version + ",\"tenantId\":\"" + manager.tenantId().getId()
                + "\",\"attribute\":{\"scimTestDepartment\":\"Flight Research\"}}";
            // Plain string keys and values; try-with-resources closes the producer after the wait.
            try (KafkaProducer<String, String> producer = new KafkaProducer<>(Map.of("bootstrap.servers", _bootstrapServers),
                new StringSerializer(), new StringSerializer())) {
                // the consumer group is shared by every running copy of the program: sent again until this one took it
                await().atMost(Duration.ofSeconds(60)).pollInterval(Duration.ofSeconds(3)).until(() -> {
                    // Each poll resends the record and blocks on get() for the broker's
                    // acknowledgement, then checks the table; at 3 seconds over 60 that is about
                    // 20 sends.
                    producer.send(new ProducerRecord<>("just.import.user.attributes", uid, attributes)).get();
                    return departments(manager).contains("Flight Research");
                });
            }
        } finally {
            // If no configuration existed at the start, this stores the empty fallback rather than
            // nothing.
            _importUsers.send(admin, "PUT", ATTRIBUTES_CONFIGURATION, before);
        }
    }

    @Test
    void swappingTwoFieldNamesSwapsTheirMappings() throws Exception {
        final TestUser manager = _importUsers.manager();
        // Two test field names are made available, then each is mapped onto its own profile
        // attribute.
        assertEquals(200, _importUsers.send(manager, "PUT", "/scim/config/available-fields",
            "{\"fields\":[\"scimTestA\",\"scimTestB\"]}").statusCode());
        assertEquals(200, _importUsers.send(manager, "POST", "/scim/config/field-mapping",
            "{\"scimTestA\":[\"scimTestX\"],\"scimTestB\":[\"scimTestY\"]}").statusCode());
        // renamedFields maps old name to new name, here A to B and B to A in one request, with the
        // field list itself unchanged.
        final HttpResponse<String> swapped = _importUsers.send(manager, "PUT", "/scim/config/available-fields",
            "{\"fields\":[\"scimTestA\",\"scimTestB\"],\"renamedFields\":{\"scimTestA\":\"scimTestB\",\"scimTestB\":\"scimTestA\"}}");
        assertEquals(200, swapped.statusCode(), swapped.body());

        // The mapping is read through the service, not over HTTP.
        final var mapping = _scimConfigService.getFieldMapping(manager.tenantId()).getMapping();
        // Set.copyOf ignores order, so A must now carry exactly Y, which was B's target, and B
        // exactly X.
        assertEquals(Set.of("scimTestY"), Set.copyOf(mapping.get("scimTestA")), mapping.toString());
        assertEquals(Set.of("scimTestX"), Set.copyOf(mapping.get("scimTestB")), mapping.toString());
    }

    // A new JdbcTemplate per call reads every stored value of scimTestDepartment for the user's
    // person id; the list stays empty until the import has been applied.
    private List<String> departments(final TestUser user) {
        return new JdbcTemplate(_dataSource).queryForList("SELECT value FROM profile_attribute WHERE person_id = ? AND name = ?",
            String.class, user.profileId().asPersonId().getId(), "scimTestDepartment");
    }
}
