/*
 * Inserts a root NETWORK entity for a fresh user's tenant straight through JDBC and links it to
 * that tenant. The entity gets one edit rule for its members. The test then calls the migration
 * endpoint and compares the privacy rows of that entity; the entity row is deleted in finally.
 */
package de.braretix.api.connect.internal.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;

import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The migration of the cloud privacy settings: the root entity of a tenant becomes readable for every logged-in
 * user, and editable for them where its members may edit it.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CloudPrivacyMigrationTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    private DataSource dataSource;

    @Test
    void rootEntityOpensForLoggedInUsers() throws Exception {
        final TestUsers.TestUser user = _users.create();
        final JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        // RETURNING id hands back the generated key; the insert sits before the try block, so
        // finally always has an id to delete.
        final long entity = jdbc.queryForObject("INSERT INTO entity (type, tenant_id, name, create_date, modify_date)"
            + " VALUES ('NETWORK', ?, 'Root', now(), now()) RETURNING id", Long.class, user.tenantId().getId());
        try {
            jdbc.update("INSERT INTO entity_tenant (tenant_id, entity_id) VALUES (?, ?)", user.tenantId().getId(), entity);
            // The only privacy row before the migration; it must survive it.
            jdbc.update("INSERT INTO entity_privacy (entity_id, privacy_type, authority_name) VALUES (?, 'ENTITY_EDIT', 'ENTITY_MEMBER')", entity);

            // No Authorization header is sent; 204 means the migration ran with no response body.
            assertEquals(204, _users.postJson("/internal/admin/cloud/migratePrivacySettings", "").statusCode());

            // ORDER BY 1 sorts the joined strings, so the list comparison does not depend on row
            // order; the old rule stays and two LOGGED_IN rules are added.
            assertEquals(List.of("ENTITY_EDIT:ENTITY_MEMBER", "ENTITY_EDIT:LOGGED_IN", "VISIBILITY:LOGGED_IN"),
                jdbc.queryForList("SELECT privacy_type || ':' || authority_name FROM entity_privacy WHERE entity_id = ? ORDER BY 1", String.class, entity));
        } finally {
            jdbc.update("DELETE FROM entity WHERE id = ?", entity);
        }
    }
}
