/*
 * Sets up input in the LDAP directory or the import database, runs the import queue through the
 * /internal/import/startImport endpoint, and checks the results in the application database with
 * JdbcTemplate. Both tests use the import tenant that ImportUsers supplies before each test, and
 * look persons up through the external-id mapping of that tenant. Directory entries are bound
 * through the helper below, which records each DN so the finally block can unbind them. runQueue
 * waits for any running queue to end before starting a run, inside the scope of the import
 * setting. New persons are also checked for their greeting mail.
 */
package de.braretix.onx.migration;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.GreenMailInbox;
import de.braretix.TestUsers;
import de.braretix.TestUsers.TestUser;
import de.braretix.ToroApplication;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.ImportServiceQueue;
import de.braretix.onx.migration.integration.persistence.EntityImportDAO;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;

import java.net.URI;
import java.net.http.HttpRequest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.ldap.core.LdapTemplate;

import tools.jackson.databind.json.JsonMapper;

/**
 * The LDAP and database imports as the import queue's trigger runs them for the import tenant: the
 * directory's entities, their co-admins, and the static roles, memberships and subscriptions its groups name; the memberships and
 * subscriptions of the import database; the greeting of each new person.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class DirectoryAndDatabaseImportTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    private ImportUsers _importUsers;

    @Autowired
    private ImportServiceQueue _importQueue;

    @Autowired
    private PersonImportMappingDAO _importMappings;

    // Maps the string external ids of imported entities, here the cn of the directory entry, to
    // entity ids.
    @Autowired
    private EntityImportDAO<String> _entityImports;

    @Autowired
    private EntityService _entityService;

    @Autowired
    private LdapTemplate _ldap;

    // The application's own database, where roles, memberships and subscriptions are checked.
    @Autowired
    @Qualifier("dataSource")
    private DataSource _dataSource;

    @Value("${importdb.JDBC.ConnectionURL}")
    private String _importDb;

    // Set before each test from ImportUsers.importTenant().
    private TenantId _tenantId;

    @BeforeEach
    void importTenant() {
        _tenantId = _importUsers.importTenant();
    }

    @Test
    void theDirectorysEntitiesAndGroupsAreImported() throws Exception {
        _users.create(); // the entities' default admin, the first person
        // One random id prefixes the entity's cn, the person uids, the group names and the mail
        // addresses, so entries from earlier runs don't match.
        final String id = "dir-" + UUID.randomUUID();
        final String groups = ",ou=groups,dc=toro,dc=local";
        final String ada = "uid=" + id + "-ada,ou=people,dc=toro,dc=local";
        final String alan = "uid=" + id + "-alan,ou=people,dc=toro,dc=local";
        // Every bound DN is collected so the finally block can remove exactly what was entered.
        final List<String> dns = new ArrayList<>();
        try {
            // The entity's cn is its external id and its description becomes the entity name
            // checked below.
            bind(dns, "cn=" + id + ",ou=entities,dc=toro,dc=local", "organizationalRole", "cn", id, "description", "Chess " + id);
            bind(dns, ada, "inetOrgPerson", "uid", id + "-ada", "cn", "Ada", "givenName", "Ada", "sn", "Lovelace", "mail", id + "-ada@example.org");
            bind(dns, alan, "inetOrgPerson", "uid", id + "-alan", "cn", "Alan", "givenName", "Alan", "sn", "Turing", "mail", id + "-alan@example.org",
                "businessCategory", id);
            // a role the program doesn't know is skipped, the other one given
            bind(dns, "cn=" + id + ",ou=roles" + groups, "groupOfNames", "cn", id, "cn", "SUPERADMIN", "member", ada);
            // The members group names the entity through businessCategory and lists both persons;
            // the co-admins group lists alan only, and the checks below expect alan to end up as
            // CO_ADMIN and ada as MEMBER.
            bind(dns, "cn=" + id + "-members,ou=memberships" + groups, "groupOfNames", "cn", id + "-members", "businessCategory", id,
                "member", ada, "member", alan);
            bind(dns, "cn=" + id + "-coadmins,ou=memberships" + groups, "groupOfNames", "cn", id + "-coadmins", "businessCategory", id, "member", alan);
            // Only ada is listed in the subscriptions group; the checks below expect ada PASSIVE
            // and alan RECOMMENDED.
            bind(dns, "cn=" + id + ",ou=subscriptions" + groups, "groupOfNames", "cn", id, "businessCategory", id, "member", ada);
            runQueue();
        } finally {
            // Entries are unbound in reverse order, so the groups go before the persons and entity
            // they reference.
            dns.reversed().forEach(_ldap::unbind);
        }
        final EntityId entity = _entityImports.getInternalId(id);
        assertEquals("Chess " + id, _entityService.getByIdNotNull(entity).getName());
        final long adaId = person(id + "-ada@toro.local");
        final long alanId = person(id + "-alan@toro.local");
        final JdbcTemplate db = new JdbcTemplate(_dataSource);
        // Only SUPERADMIN is assigned; the role group's other cn value, the random id, is not a
        // known role.
        assertEquals(List.of("SUPERADMIN"), db.queryForList("SELECT role_name FROM person_role_assignment WHERE person_id = ?", String.class, adaId));
        // Rows are ordered by person_id, so the expected list requires ada's id to be lower than
        // alan's.
        assertEquals(List.of(Map.of("person_id", adaId, "role", "MEMBER"), Map.of("person_id", alanId, "role", "CO_ADMIN")), db.queryForList(
            "SELECT person_id, role FROM entity_member_role WHERE entity_id = ? AND person_id IN (?, ?) ORDER BY person_id", entity.getId(), adaId, alanId));
        assertEquals(List.of(Map.of("subscriber_id", adaId, "subscription_type", "PASSIVE"), Map.of("subscriber_id", alanId, "subscription_type", "RECOMMENDED")),
            db.queryForList("SELECT subscriber_id, subscription_type FROM subscription WHERE item_id = ? AND subscriber_id IN (?, ?) ORDER BY subscriber_id",
                entity.toString(), adaId, alanId));
        // Each newly imported person gets a greeting mail.
        assertTrue(GreenMailInbox.await(id + "-ada@example.org").get(0).text().contains("Please activate your account"));

        // the directory's administrator, who has no language of its own, is told of a blocked person
        assertEquals(200, _importUsers.send(_importUsers.administrator(), "PUT", "/api/v1/person/PROFILE," + alanId + "/block", null).statusCode());
        // Polls ada's inbox for up to 30 seconds until a second mail arrives after the greeting,
        // and reads that mail's subject.
        assertEquals("Alan Turing has been blocked.", await().atMost(Duration.ofSeconds(30))
            .until(() -> GreenMailInbox.read(id + "-ada@example.org"), mails -> mails.size() == 2).get(1).subject());
    }

    @Test
    void theDatabasesMembershipsAndSubscriptionsAreImported() throws Exception {
        _users.create();
        final TestUser owner = _users.createIn(_tenantId);
        // The entity is created through the API with the owner as admin; the body is a JSON string
        // id that EntityId.parse turns into the numeric id.
        final long entity = EntityId.parse(JsonMapper.builder().build().readTree(_importUsers.send(owner, "POST", "/api/v1/entity",
            "{\"name\":\"Databases\",\"entityType\":\"GROUP\",\"adminId\":\"" + owner.profileId() + "\"}").body()).asString()).getId();
        final String id = "db-" + UUID.randomUUID();
        // Connects to the import database with fixed credentials.
        final JdbcTemplate importDb = new JdbcTemplate(new DriverManagerDataSource(_importDb, "toro", "toro"));
        importDb.update("INSERT INTO import_person (external_id, email, first_name, last_name) VALUES (?, ?, 'Edgar', 'Codd')", id, id + "@example.org");
        // Columns go by position: the person's external id, then the entity id.
        importDb.update("INSERT INTO import_membership VALUES (?, ?)", id, entity);
        // an entity that doesn't exist is skipped, the other one subscribed
        importDb.update("INSERT INTO import_subscription VALUES (?, ?), (?, ?)", id, entity, id, Long.MAX_VALUE);
        try {
            runQueue();
        } finally {
            importDb.update("DELETE FROM import_person WHERE external_id = ?", id);
        }
        final long person = person(id);
        final JdbcTemplate db = new JdbcTemplate(_dataSource);
        assertEquals(List.of("MEMBER"), db.queryForList("SELECT role FROM entity_member_role WHERE entity_id = ? AND person_id = ?", String.class, entity, person));
        // Subscription items are stored as "ENTITY," followed by the entity id.
        assertEquals(List.of("ENTITY," + entity), db.queryForList("SELECT item_id FROM subscription WHERE subscriber_id = ? AND subscription_type = 'PASSIVE'",
            String.class, person));
        assertTrue(GreenMailInbox.await(id + "@example.org").get(0).text().contains("Please activate your account"));
    }

    private void runQueue() throws Exception {
        // The run happens while the import setting is on; the handle is closed once the request
        // has returned.
        try (AutoCloseable enabled = _importUsers.settings(Map.of("import persons enabled", "true"))) {
            // a run on the cron of another test may still go on, and a second run is refused meanwhile
            await().atMost(Duration.ofSeconds(60)).until(() -> !_importQueue.isRunning());
            // The request is a plain GET with no authorization header.
            assertEquals(200, _users.send(HttpRequest.newBuilder(URI.create(_users.url("/internal/import/startImport")))).statusCode());
        }
    }

    private long person(final String externalId) {
        final PersonId person = _importMappings.getInternalId(externalId, _tenantId);
        // Fails with the external id in the message rather than with a NullPointerException on
        // getId.
        assertTrue(person != null, "not imported: " + externalId);
        return person.getId();
    }

    /** Enters a directory entry of the object class with the attributes given as name, value pairs. */
    private void bind(final List<String> dns, final String dn, final String objectClass, final String... attributes) {
        // true makes attribute names case-insensitive, so the get calls below find an attribute
        // whatever case it was entered in.
        final BasicAttributes entry = new BasicAttributes(true);
        entry.put(new BasicAttribute("objectClass", objectClass));
        // Attributes come as name, value pairs; a repeated name adds a value to the same
        // attribute, so "cn", id, "cn", "SUPERADMIN" gives one cn with two values.
        for (int i = 0; i < attributes.length; i += 2) {
            if (entry.get(attributes[i]) == null) {
                entry.put(new BasicAttribute(attributes[i]));
            }
            entry.get(attributes[i]).add(attributes[i + 1]);
        }
        // The DN is recorded only after bind returns, so an entry that failed to bind is not
        // unbound.
        _ldap.bind(dn, null, entry);
        dns.add(dn);
    }
}
