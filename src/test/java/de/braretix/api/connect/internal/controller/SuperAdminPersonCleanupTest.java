/*
 * Prepares persons straight in the database through JDBC by deactivating them, backdating their
 * modify_date or removing their tenant link. Each test then calls one internal cleanup endpoint
 * and checks the deleted flag. Deletion does not happen within the request, so the expected
 * deletion is polled first, and the persons that must stay are checked after that.
 */
package de.braretix.api.connect.internal.controller;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.common.shared.model.PersonId;

import java.time.Duration;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The internal admin endpoints delete deactivated persons that have been inactive for 30
 * days, and deactivated persons without a tenant; active or recently changed persons stay.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SuperAdminPersonCleanupTest {

    @Autowired
    private TestUsers _users;

    // Built from the injected DataSource in setDataSource, so it is ready before any test runs.
    private JdbcTemplate _jdbc;

    @Autowired
    void setDataSource(final DataSource dataSource) {
        _jdbc = new JdbcTemplate(dataSource);
    }

    @Test
    void deactivatedInactivePersonsAreDeleted() throws Exception {
        // Sixty days back is well past the limit, so this person must be deleted.
        final PersonId longInactive = deactivated(_users.create(), "modify_date = now() - interval '60 days'");
        final PersonId recentlyChanged = deactivated(_users.create(), "modify_date = now()");
        final PersonId active = _users.create().profileId().asPersonId();
        // An active person with the same old date shows that age alone does not lead to deletion.
        _jdbc.update("UPDATE person SET modify_date = now() - interval '60 days' WHERE id = ?", active.getId());

        assertEquals(204, _users.postJson("/internal/admin/person/deleteDeactivatedInactivePersons", "").statusCode());

        // Polls up to 60 seconds for the expected deletion; the other persons are checked only
        // after that has happened.
        await().atMost(Duration.ofSeconds(60)).until(() -> deleted(longInactive));
        assertFalse(deleted(recentlyChanged));
        assertFalse(deleted(active));
    }

    @Test
    void deactivatedPersonsWithoutTenantAreDeleted() throws Exception {
        final PersonId withoutTenant = deactivated(_users.create(), "modify_date = now()");
        // Removing the tenant link is what makes this person a candidate for the second endpoint.
        _jdbc.update("DELETE FROM person_tenant WHERE person_id = ?", withoutTenant.getId());
        final PersonId withTenant = deactivated(_users.create(), "modify_date = now()");

        // Both persons are deactivated and recently changed, so only the missing tenant can
        // separate them.
        assertEquals(204, _users.postJson("/internal/admin/person/deleteDeactivatedPersonsWithoutTenant", "").statusCode());

        await().atMost(Duration.ofSeconds(60)).until(() -> deleted(withoutTenant));
        assertFalse(deleted(withTenant));
    }

    private PersonId deactivated(final TestUsers.TestUser user, final String change) {
        final PersonId personId = user.profileId().asPersonId();
        // change is an SQL fragment added to the SET clause; exactly one updated row shows the
        // person exists.
        assertEquals(1, _jdbc.update("UPDATE person SET active = false, " + change + " WHERE id = ?", personId.getId()));
        return personId;
    }

    private boolean deleted(final PersonId personId) {
        // Reads the deleted flag, so the person row must still exist; queryForObject throws when
        // no row is found, and a null flag counts as not deleted.
        return Boolean.TRUE.equals(_jdbc.queryForObject("SELECT deleted FROM person WHERE id = ?", Boolean.class, personId.getId()));
    }
}
