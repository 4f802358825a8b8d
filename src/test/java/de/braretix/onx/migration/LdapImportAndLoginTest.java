/*
 * Each directory test binds a fresh inetOrgPerson entry under the configured people DN, runs the
 * LDAP person import for the tenant of a newly created user, and then drives the login endpoint
 * over HTTP. The entry is unbound in a finally block, so the directory keeps nothing from a run
 * whatever the asserts do. A random uid keeps each run's entry apart from entries left by earlier
 * runs. The health test only asks the actuator for the ldap indicator, with a fresh user's
 * authorization.
 */
package de.braretix.onx.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.impl.DomainResolver;
import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.business.model.ImportStatistics;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.UUID;

import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.ldap.LdapName;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.ldap.core.LdapTemplate;

/**
 * The directory of scripts/slapd.sh: a person entered there is imported and then logs in
 * with the directory's password (through the credential check), and wrong passwords for the
 * login name the import keeps lock the account as they do for the email; the LDAP health
 * check reaches it.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class LdapImportAndLoginTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    private LdapTemplate _ldapTemplate;

    @Autowired
    @Qualifier("ldapPersonImportService")
    private PersonImportService _ldapImport;

    @Autowired
    private DomainResolver _domainResolver;

    // Base of every bound entry: the entry DN is "uid=<uid>," followed by this value, and the
    // domain resolver derives the login domain from that same DN.
    @Value("${ldap.peopleDn}")
    private String _peopleDn;

    @Test
    void importsAPersonFromTheDirectoryWhoThenLogsInWithTheDirectoryPassword() throws Exception {
        // The created user only supplies a tenant: its tenantId goes into the ImportSettings the
        // import runs with.
        final TestUsers.TestUser admin = _users.create();
        final String uid = "ldap-" + UUID.randomUUID();
        final String dn = "uid=" + uid + "," + _peopleDn;
        // true makes attribute ids case-insensitive, so the directory sees "uid" and "UID" as the
        // same attribute.
        final BasicAttributes entry = new BasicAttributes(true);
        final BasicAttribute objectClass = new BasicAttribute("objectClass");
        objectClass.add("inetOrgPerson");
        entry.put(objectClass);
        entry.put("uid", uid);
        entry.put("cn", "Grace Hopper");
        entry.put("givenName", "Grace");
        entry.put("sn", "Hopper");
        entry.put("mail", uid + "@example.org");
        entry.put("userPassword", "Directory-Secret-1");
        // A null object with these attributes creates the entry itself; it has to exist before
        // importPersons runs, or the import has nothing new to insert.
        _ldapTemplate.bind(dn, null, entry);
        try {
            // The check allows more inserts than this one entry, because the import reads the
            // whole people base; the statistics message becomes the failure text.
            final ImportStatistics statistics = _ldapImport.importPersons(new ImportSettings(admin.tenantId()));
            assertTrue(statistics.getInsertCount() >= 1, statistics.getStatMessage());

            // The bare uid is accepted as login name here, checked against the directory's
            // password through the credential check.
            final HttpResponse<String> login = login(uid, "Directory-Secret-1");
            assertEquals(200, login.statusCode(), login.body());
            // The body carrying the mail and the surname shows that the logged-in account is the
            // imported person.
            assertTrue(login.body().contains(uid + "@example.org"), login.body());
            assertTrue(login.body().contains("Hopper"), login.body());
            // A single wrong attempt only has to fail; it stays well below the six attempts that
            // lock the account in the next test.
            assertNotEquals(200, login(uid, "wrong-password").statusCode());
        } finally {
            // Runs even after a failed assert, so a broken run leaves no entry behind.
            _ldapTemplate.unbind(dn);
        }
    }

    @Test
    void sixthWrongPasswordForTheLoginNameLocksTheAccountForThatLoginName() throws Exception {
        final TestUsers.TestUser admin = _users.create();
        final String uid = "ldap-" + UUID.randomUUID();
        final String dn = "uid=" + uid + "," + _peopleDn;
        final BasicAttributes entry = new BasicAttributes(true);
        final BasicAttribute objectClass = new BasicAttribute("objectClass");
        objectClass.add("inetOrgPerson");
        entry.put(objectClass);
        entry.put("uid", uid);
        entry.put("cn", "Ada Lovelace");
        entry.put("givenName", "Ada");
        entry.put("sn", "Lovelace");
        entry.put("mail", uid + "@example.org");
        entry.put("userPassword", "Directory-Secret-1");
        _ldapTemplate.bind(dn, null, entry);
        try {
            final ImportStatistics statistics = _ldapImport.importPersons(new ImportSettings(admin.tenantId()));
            assertTrue(statistics.getInsertCount() >= 1, statistics.getStatMessage());
            // The login name the import keeps for the person: the uid with the directory's domain.
            final String loginName = uid + "@" + _domainResolver.getDomain(new LdapName(dn)).getName();

            // Six wrong passwords for the uid-with-domain login name, each answered 401.
            for (int attempt = 1; attempt <= 6; attempt++) {
                assertEquals(401, login(loginName, "wrong-password").statusCode());
            }

            // After the sixth failure even the directory's right password gets 401, and the body
            // names the account as blocked, so the lock holds for this login name.
            final HttpResponse<String> locked = login(loginName, "Directory-Secret-1");
            assertEquals(401, locked.statusCode(), locked.body());
            assertTrue(locked.body().contains("blocked"), locked.body());
        } finally {
            _ldapTemplate.unbind(dn);
        }
    }

    @Test
    void healthCheckReachesTheDirectory() throws Exception {
        // The health endpoint is called with a freshly created user's bearer token.
        final HttpResponse<String> health = _users.send(HttpRequest.newBuilder(URI.create(_users.url("/actuator/health/ldap")))
            .header("Authorization", _users.create().authorization()));

        assertEquals(200, health.statusCode(), health.body());
        // The quotes are part of the match, so only a JSON string value "UP" counts.
        assertTrue(health.body().contains("\"UP\""), health.body());
    }

    // The JSON is built by concatenation without escaping, so username and password must hold no
    // quote or backslash; the uids and passwords used here have none.
    private HttpResponse<String> login(final String username, final String password) throws Exception {
        return _users.postJson("/internal/auth/login", "{\"username\":\"" + username + "\",\"password\":\"" + password + "\"}");
    }
}
