/*
 * Integration tests of the profile import endpoint, sending bodies built by profile() through
 * ImportUsers as its administrator. The first test imports an external id, imports it again with
 * another last name, and checks the result types and the greeting mail. It finds the stored person
 * through the external-id mapping, then shows that a plain member is refused and leaves no
 * mapping. The second test plants a mapping to a person id with no person and expects an ERROR
 * result, with the mapping left as it was.
 */
package de.braretix.api.profilemigration.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.GreenMailInbox;
import de.braretix.TestUsers;
import de.braretix.TestUsers.TestUser;
import de.braretix.ToroApplication;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.migration.ImportUsers;
import de.braretix.onx.migration.business.model.ImportMethod;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.person.business.PersonService;

import java.net.http.HttpResponse;
import java.util.Date;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import tools.jackson.databind.json.JsonMapper;

/**
 * An outside system imports a profile, as the administrator, into the administrator's
 * tenant, greeting the new person by mail, and updates it by sending it again.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ProfileImportTest {

    private static final String IMPORT = "/profile-migration/api/v1/import";

    @Autowired
    private TestUsers _users;

    @Autowired
    private ImportUsers _importUsers;

    @Autowired
    private PersonImportMappingDAO _importMappings;

    @Autowired
    private PersonService _personService;

    @Test
    void aProfileIsImportedAndUpdated() throws Exception {
        final TestUser admin = _importUsers.administrator();
        final String externalId = "profile-" + UUID.randomUUID();

        // replaceFirst on "^\{" puts the mail flag first in the outer object on the insert only,
        // e.g. {"profile":...} becomes {"sendMailToNewUser":true,"profile":...}.
        final HttpResponse<String> inserted = _importUsers.send(admin, "POST", IMPORT,
            profile(externalId, "Lamarr").replaceFirst("^\\{", "{\"sendMailToNewUser\":true,"));
        assertEquals(200, inserted.statusCode(), inserted.body());
        // A new external id must give resultType INSERTED.
        assertEquals("INSERTED", JsonMapper.builder().build().readTree(inserted.body()).get("resultType").asString(), inserted.body());
        // The same external id with the last name "Markey" must give UPDATED rather than a second
        // person.
        final HttpResponse<String> updated = _importUsers.send(admin, "POST", IMPORT, profile(externalId, "Markey"));
        assertEquals("UPDATED", JsonMapper.builder().build().readTree(updated.body()).get("resultType").asString(), updated.body());
        // The mail goes to the address profile() derives from the external id, and its first mail
        // greets with the inserted name, Lamarr, not the updated one.
        assertTrue(GreenMailInbox.await(externalId + "@example.org").get(0).text().contains("Hello Hedy Lamarr"));
        // The mapping of external id and administrator's tenant leads to the internal person,
        // whose last name must be the one from the second import.
        assertEquals("Markey", _personService.getPersonById(_importMappings.getInternalId(externalId, admin.tenantId())).getLastName());

        final TestUser member = _users.create();
        final String refused = "profile-" + UUID.randomUUID();
        // A plain member gets 403, and afterwards no mapping exists for that external id in the
        // member's tenant.
        assertEquals(403, _importUsers.send(member, "POST", IMPORT, profile(refused, "Other")).statusCode());
        assertNull(_importMappings.getInternalId(refused, member.tenantId()));
    }

    @Test
    void aProfileMappedToAMissingPersonIsNotImported() throws Exception {
        final TestUser admin = _importUsers.administrator();
        final String externalId = "profile-" + UUID.randomUUID();
        // Long.MAX_VALUE is used as a person id the test expects no person to have.
        final PersonId missing = new PersonId(Long.MAX_VALUE);
        // The mapping is written straight through the DAO, so the import finds this external id
        // already mapped.
        _importMappings.insertIdMapping(missing, externalId, new Date(), ImportMethod.REST, admin.tenantId());

        final HttpResponse<String> response = _importUsers.send(admin, "POST", IMPORT, profile(externalId, "Lamarr"));
        // A failed import still answers 200; the failure is reported in the body.
        assertEquals(200, response.statusCode(), response.body());
        final var result = JsonMapper.builder().build().readTree(response.body());
        assertEquals("ERROR", result.get("resultType").asString(), response.body());
        assertEquals("INVALID_INTERNAL_ID", result.get("reason").asString(), response.body());
        // The mapping still points at the missing id after the failed import.
        assertEquals(missing, _importMappings.getInternalId(externalId, admin.tenantId()));
    }

    // The email is the external id at example.org, so each fresh external id also gives a fresh
    // address.
    private static String profile(final String externalId, final String lastName) {
        return "{\"profile\":{\"externalId\":\"" + externalId + "\",\"baseAttributes\":{\"email\":\"" + externalId
            + "@example.org\",\"firstname\":\"Hedy\",\"lastname\":\"" + lastName + "\"}}}";
    }
}
