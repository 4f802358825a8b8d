/*
 * Runs the imports of the import tenant in four ways: the queue on a cron set through a setting,
 * the queue started by a GET, the administrator's requests for external persons and user groups,
 * and a failing person import. Input is put into the LDAP directory, the import database or the
 * CSV file at import.csv.file, and removed again after the run. Each test waits or polls as
 * needed, then checks the external-id mapping, the response counts or the result mails. The tenant
 * comes from ImportUsers before each test.
 */
package de.braretix.onx.migration;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.GreenMailInbox;
import de.braretix.TestUsers;
import de.braretix.TestUsers.TestUser;
import de.braretix.ToroApplication;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.ImportServiceQueue;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.person.business.PersonService;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.time.Duration;
import java.util.Map;
import java.util.UUID;

import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.ldap.core.LdapTemplate;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.json.JsonMapper;

/**
 * The imports that run for the import tenant of the customer configuration (import.tenantId): the
 * import queue on the cron of its setting and on the operator's request, and the external
 * persons and user groups an administrator imports, the mails of their results.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ImportQueueTest {

    private static final JsonMapper JSON = JsonMapper.builder().build();

    @Autowired
    private TestUsers _users;

    @Autowired
    private ImportUsers _importUsers;

    @Autowired
    private PersonImportMappingDAO _importMappings;

    @Autowired
    private PersonService _personService;

    @Autowired
    private LdapTemplate _ldapTemplate;

    @Autowired
    private ImportServiceQueue _importQueue;

    // The CSV file read by the external persons import; the tests write and delete it.
    @Value("${import.csv.file}")
    private Path _importFile;

    // Base DN under which the test binds its person entry.
    @Value("${ldap.peopleDn}")
    private String _peopleDn;

    @Value("${importdb.JDBC.ConnectionURL}")
    private String _importDb;

    // Set before each test from ImportUsers.importTenant().
    private TenantId _tenantId;

    @BeforeEach
    void importTenant() {
        _tenantId = _importUsers.importTenant();
    }

    @Test
    void theQueueImportsTheDirectoryOnTheCronOfItsSetting() throws Exception {
        final String uid = "queue-" + UUID.randomUUID();
        final String dn = "uid=" + uid + "," + _peopleDn;
        // Case-insensitive attribute names; an inetOrgPerson entry with cn, sn, givenName and
        // mail.
        final BasicAttributes entry = new BasicAttributes(true);
        entry.put(new BasicAttribute("objectClass", "inetOrgPerson"));
        entry.put("uid", uid);
        entry.put("cn", "Barbara Liskov");
        entry.put("sn", "Liskov");
        entry.put("givenName", "Barbara");
        entry.put("mail", uid + "@example.org");
        _ldapTemplate.bind(dn, null, entry);
        // The seconds field 0/2 fires the queue every two seconds while the handle is open.
        try (AutoCloseable cron = _importUsers.settings(Map.of("import persons enabled", "true",
            "import queue cron job expression ", "0/2 * * * * ?"))) {
            // the external id names the directory's domain (dc=toro,dc=local)
            await().atMost(Duration.ofSeconds(60)).until(() -> _importMappings.getInternalId(uid + "@toro.local", _tenantId) != null);
        } finally {
            // The entry is unbound even when the wait times out.
            _ldapTemplate.unbind(dn);
        }
        assertEquals("Liskov", _personService.getPersonById(_importMappings.getInternalId(uid + "@toro.local", _tenantId)).getLastName());
    }

    @Test
    void startImportRunsTheDatabaseAndUserGroupImports() throws Exception {
        final String externalId = "queue-" + UUID.randomUUID();
        // Both resources close in reverse order: the settings handle first, then the connection.
        try (Connection db = DriverManager.getConnection(_importDb, "toro", "toro");
            AutoCloseable enabled = _importUsers.settings(Map.of("import persons enabled", "true", "import user groups enabled", "true"))) {
            execute(db, "INSERT INTO import_person (external_id, email, first_name, last_name) VALUES (?, ?, 'Edsger', 'Dijkstra')",
                externalId, externalId + "@example.org");
            try {
                // a run on the cron of another test may still go on, and a second run is refused meanwhile
                await().atMost(Duration.ofSeconds(60)).until(() -> !_importQueue.isRunning());
                // The mapping is checked right after the response, with no further waiting.
                assertEquals(200, get("/internal/import/startImport").statusCode());
            } finally {
                execute(db, "DELETE FROM import_person WHERE external_id = ?", externalId);
            }
        }
        assertNotNull(_importMappings.getInternalId(externalId, _tenantId), "not imported: " + externalId);
        // The monitoring endpoint must answer 204 after this run.
        assertEquals(204, get("/monitoring/importQueue/lastImportStatus").statusCode());
    }

    @Test
    void theAdministratorImportsTheExternalPersonsAndUserGroups() throws Exception {
        final TestUser admin = _importUsers.administrator();
        final String externalId = "external-" + UUID.randomUUID();
        // Creates the parent directories so the write succeeds in a fresh workspace.
        Files.createDirectories(_importFile.getParent());
        Files.writeString(_importFile, "externalId;email;firstName;lastName\n" + externalId + ";" + externalId + "@example.org;Frances;Allen\n");
        // A SCIM 2.0 core Group with a display name made unique by the external id, posted with
        // the tenant's client authorization.
        final String group = "{\"schemas\":[\"urn:ietf:params:scim:schemas:core:2.0:Group\"],\"displayName\":\"Compilers " + externalId + "\"}";
        assertEquals(201, _importUsers.send(_importUsers.clientAuthorization(_tenantId), "POST", "/api/scim/v2/Groups", group).statusCode());
        try (AutoCloseable enabled = _importUsers.settings(Map.of("import persons enabled", "true", "import user groups enabled", "true"))) {
            // A plain member may not start the external persons import.
            assertEquals(403, _importUsers.send(_users.create(), "POST", "/internal/import/externalPersons", null).statusCode());

            final HttpResponse<String> persons = _importUsers.send(admin, "POST", "/internal/import/externalPersons", null);
            assertEquals(200, persons.statusCode(), persons.body());
            // The file has one data row, so one person must be inserted and the mail must say
            // "Inserted: 1".
            assertEquals(1, JSON.readTree(persons.body()).get("insertedCount").asInt(), persons.body());
            assertEquals("Allen", _personService.getPersonById(_importMappings.getInternalId(externalId, _tenantId)).getLastName());
            assertTrue(GreenMailInbox.await(admin.email()).get(0).text().contains("Inserted: 1"));
            // The file is removed once the person import has read it.
            Files.delete(_importFile);

            final HttpResponse<String> groups = _importUsers.send(admin, "POST", "/internal/import/externalUserGroups", null);
            assertEquals(200, groups.statusCode(), groups.body());
            final JsonNode result = JSON.readTree(groups.body());
            // At least the group posted above must be inserted, with no failed imports.
            assertTrue(result.get("insertedCount").asInt() >= 1 && result.get("failedImports").asInt() == 0, groups.body());
        }
    }

    @Test
    void aFailedImportIsMailedToTheFailureRecipient() throws Exception {
        final String recipient = "import-failures-" + UUID.randomUUID() + "@example.org";
        // With the file missing, the person import fails and reports one failed import.
        Files.deleteIfExists(_importFile);
        try (AutoCloseable enabled = _importUsers.settings(Map.of("import persons enabled", "true",
            "failed import result recipient", recipient))) {
            final HttpResponse<String> persons = _importUsers.send(_importUsers.administrator(), "POST", "/internal/import/externalPersons", null);
            assertEquals(1, JSON.readTree(persons.body()).get("failedImports").asInt(), persons.body());
        }
        final GreenMailInbox.Mail mail = GreenMailInbox.await(recipient).get(0);
        assertEquals("Import failed.", mail.subject());
        // The mail must name the tenant, by name and id, and the path of the missing file.
        assertTrue(mail.text().contains("Tenant Import tenant (" + _tenantId + ")") && mail.text().contains(_importFile.toString()),
            mail.text());
    }

    private HttpResponse<String> get(final String path) throws Exception {
        return _users.send(HttpRequest.newBuilder(URI.create(_users.url(path))));
    }

    // Binds each value as a string to placeholders 1 to n in order, then runs the update.
    private static void execute(final Connection db, final String sql, final String... values) throws Exception {
        try (PreparedStatement statement = db.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setString(i + 1, values[i]);
            }
            statement.executeUpdate();
        }
    }
}
