/*
 * Drives the CSV import through HTTP as a tenant manager from ImportUsers: a multipart upload,
 * then checks of the imported persons, the result mail, and the two download endpoints. The second
 * test creates a field mapping through the REST API, uploads a file whose columns only that
 * mapping names, and deletes the mapping again. Settings are switched on through the AutoCloseable
 * handles of ImportUsers.settings, scoped by try-with-resources around the uploads. Persons are
 * found through the import mapping of external id and the manager's tenant.
 */
package de.braretix.onx.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.GreenMailInbox;
import de.braretix.TestUsers;
import de.braretix.TestUsers.TestUser;
import de.braretix.ToroApplication;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import tools.jackson.databind.json.JsonMapper;

/**
 * The CSV import of a tenant's manager: the uploaded file's persons are imported and the
 * result mailed to the manager; the file and the created accounts with their passwords are
 * downloaded again; a field mapping of the tenant maps the columns of the next file.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CsvImportTest {

    // Reads the JSON bodies of the import and mapping responses.
    private static final JsonMapper JSON = JsonMapper.builder().build();

    @Autowired
    private TestUsers _users;

    @Autowired
    private ImportUsers _importUsers;

    @Autowired
    private PersonImportMappingDAO _importMappings;

    @Autowired
    private PersonService _personService;

    @Test
    void uploadedPersonsAreImportedMailedAndTheirAccountsDownloaded() throws Exception {
        final TestUser manager = _importUsers.manager();
        // Random external ids keep repeated runs and other tests from meeting existing mappings;
        // each id also forms the local part of the email.
        final String ada = "csv-" + UUID.randomUUID();
        final String alan = "csv-" + UUID.randomUUID();
        // Semicolon-separated with a header row; two data rows, so insertedCount must be 2 and the
        // mail must report "Inserted: 2".
        final String file = "externalId;email;firstName;lastName\n" + ada + ";" + ada + "@example.org;Ada;Lovelace\n"
            + alan + ";" + alan + "@example.org;Alan;Turing\n";
        // The upload is sent inside the scope of the settings handle, which is closed when the
        // block ends.
        try (AutoCloseable enabled = _importUsers.settings(Map.of("import persons enabled", "true"))) {
            final HttpResponse<String> upload = upload(manager, "persons.csv", file);
            assertEquals(200, upload.statusCode(), upload.body());
            assertEquals(2, JSON.readTree(upload.body()).get("result").get("insertedCount").asInt(), upload.body());
        }
        final DBPerson person = imported(alan, manager);
        assertEquals("Alan", person.getFirstName());
        assertEquals("Turing", person.getLastName());
        assertEquals(manager.tenantId(), person.getTenantId());

        final GreenMailInbox.Mail mail = GreenMailInbox.await(manager.email()).get(0);
        assertEquals("Import finished.", mail.subject());
        assertTrue(mail.text().contains("Inserted: 2"), mail.text());

        // The download must return the uploaded text unchanged, compared as a whole string.
        assertEquals(file, get(manager, "/import/csv-download").body());
        final String accounts = get(manager, "/import/csv-accounts-download").body();
        assertTrue(accounts.startsWith("id;givenname;surname;email;password;created"), accounts);
        // Picks the accounts line holding alan's external id; by the header, column 0 is the
        // profile id and column 4 the password.
        final String[] account = accounts.lines().filter(line -> line.contains(alan)).findFirst().orElseThrow().split(";");
        assertEquals(person.getId().asProfileId().toString(), account[0]);
        // Logging in with the downloaded password shows the account was created with that
        // password.
        final HttpResponse<String> login = _users.postJson("/internal/auth/login",
            "{\"username\":\"" + alan + "@example.org\",\"password\":\"" + account[4] + "\"}");
        assertEquals(200, login.statusCode(), login.body());
    }

    @Test
    void theTenantsFieldMappingMapsTheColumnsOfTheUploadedFile() throws Exception {
        final TestUser manager = _importUsers.manager();
        // The entries map the source columns Mail, Vorname and Nachname onto person attributes;
        // the upload below uses these headers instead of email, firstName and lastName.
        final HttpResponse<String> created = _importUsers.send(manager, "POST", "/api/v1/import/fieldmappings",
            "{\"importKey\":\"csvPersonImportDataProvider\",\"importMethod\":\"CSV\",\"entries\":["
                + "{\"sourceAttribute\":\"Mail\",\"profileAttributes\":[\"person.email\"]},"
                + "{\"sourceAttribute\":\"Vorname\",\"profileAttributes\":[\"person.firstname\"]},"
                + "{\"sourceAttribute\":\"Nachname\",\"profileAttributes\":[\"person.lastname\"]}]}");
        assertEquals(201, created.statusCode(), created.body());
        // The id from the creation response builds the path used later for the GET and DELETE of
        // this mapping.
        final String mapping = "/api/v1/import/fieldmappings/" + JSON.readTree(created.body()).get("id").asString();
        assertTrue(get(manager, "/api/v1/import/fieldmappings").body().contains("Vorname"));
        // A plain member created in the manager's tenant may not list mappings.
        assertEquals(403, get(_users.createIn(manager.tenantId()), "/api/v1/import/fieldmappings").statusCode());

        final String grace = "csv-" + UUID.randomUUID();
        // Both settings are needed: the import itself and reading field mappings from the
        // database.
        try (AutoCloseable enabled = _importUsers.settings(Map.of("import persons enabled", "true",
            "person import field mappings from database enabled", "true"))) {
            final HttpResponse<String> upload = upload(manager, "personen.csv",
                "externalId;Mail;Vorname;Nachname\n" + grace + ";" + grace + "@example.org;Grace;Hopper\n");
            assertEquals(200, upload.statusCode(), upload.body());
        }
        // The last name can only come from the Nachname column, so this shows the mapping was
        // applied.
        assertEquals("Hopper", imported(grace, manager).getLastName());

        // After the delete returns 204, the same path must answer 404.
        assertEquals(204, _importUsers.send(manager, "DELETE", mapping, null).statusCode());
        assertEquals(404, get(manager, mapping).statusCode());
    }

    @Test
    void aMemberWhoDoesNotManageTheTenantMayNotUpload() throws Exception {
        try (AutoCloseable enabled = _importUsers.settings(Map.of("import persons enabled", "true"))) {
            // _users.create() gives a user who does not manage a tenant; the upload must fail with
            // 400 and an errorMessage but no result object.
            final HttpResponse<String> upload = upload(_users.create(), "persons.csv", "externalId;email\n");
            assertEquals(400, upload.statusCode(), upload.body());
            assertTrue(upload.body().contains("errorMessage") && !upload.body().contains("\"result\":{"), upload.body());
        }
    }

    // The null check comes first so a missing import fails with the external id in the message.
    private DBPerson imported(final String externalId, final TestUser manager) {
        final PersonId personId = _importMappings.getInternalId(externalId, manager.tenantId());
        assertNotNull(personId, "not imported: " + externalId);
        return _personService.getPersonById(personId);
    }

    // Builds a multipart/form-data body by hand: a random boundary, one part named "file" with the
    // given filename and text/csv type, and the closing boundary ending in "--".
    private HttpResponse<String> upload(final TestUser user, final String name, final String csv) throws Exception {
        final String boundary = UUID.randomUUID().toString();
        final String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
            + "\"\r\nContent-Type: text/csv\r\n\r\n" + csv + "\r\n--" + boundary + "--\r\n";
        return _users.send(HttpRequest.newBuilder(URI.create(_users.url("/import/csv-upload")))
            .header("Authorization", user.authorization()).header("Content-Type", "multipart/form-data; boundary=" + boundary)
            .POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8)));
    }

    // A GET with no body, sent with the user's authorization by ImportUsers.send.
    private HttpResponse<String> get(final TestUser user, final String path) throws Exception {
        return _importUsers.send(user, "GET", path, null);
    }
}
