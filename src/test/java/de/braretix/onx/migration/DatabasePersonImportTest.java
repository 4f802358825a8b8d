/*
 * Writes one row into the import database over a plain JDBC connection, runs the database person
 * import for a new user's tenant, and removes the row again in a finally block. The imported
 * person is then looked up through the external-id mapping of that tenant, and its email and names
 * are compared with the row's columns.
 */
package de.braretix.onx.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * A person written into the customer's import database (scripts/importdb.sh) is imported
 * with the values of its columns.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class DatabasePersonImportTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    @Qualifier("databasePersonImportService")
    private PersonImportService _databaseImport;

    @Autowired
    private PersonImportMappingDAO _importMappings;

    @Autowired
    private PersonService _personService;

    // The connection settings of the import database, separate from the application's own data
    // source.
    @Value("${importdb.JDBC.ConnectionURL}")
    private String _url;

    @Value("${importdb.JDBC.Username}")
    private String _username;

    @Value("${importdb.JDBC.Password}")
    private String _password;

    @Test
    void importsAPersonFromTheCustomerDatabase() throws Exception {
        final TestUsers.TestUser admin = _users.create();
        // A random external id avoids clashes with rows or mappings left by other runs; it also
        // forms the email.
        final String externalId = "db-" + UUID.randomUUID();
        try (Connection db = DriverManager.getConnection(_url, _username, _password)) {
            try (PreparedStatement insert = db.prepareStatement(
                "INSERT INTO import_person (external_id, email, first_name, last_name, title) VALUES (?, ?, 'Ada', 'Lovelace', 'Countess')")) {
                insert.setString(1, externalId);
                insert.setString(2, externalId + "@example.org");
                insert.executeUpdate();
            }
            // The row is deleted in finally so it doesn't stay in the import database for later
            // runs even when the import throws.
            try {
                // The import targets the admin's tenant, the same tenant used for the mapping
                // lookup below.
                _databaseImport.importPersons(new ImportSettings(admin.tenantId()));
            } finally {
                try (PreparedStatement delete = db.prepareStatement("DELETE FROM import_person WHERE external_id = ?")) {
                    delete.setString(1, externalId);
                    delete.executeUpdate();
                }
            }
        }

        // Maps the external id to the person created for it in that tenant.
        final PersonId personId = _importMappings.getInternalId(externalId, admin.tenantId());
        assertNotNull(personId, "no person imported for " + externalId);
        final DBPerson person = _personService.getPersonById(personId);
        assertEquals(externalId + "@example.org", person.getEmail());
        assertEquals("Ada", person.getFirstName());
        assertEquals("Lovelace", person.getLastName());
    }
}
