/*
 * Creates two access tokens for one random document id, moves one token's expiry an hour into the
 * past with plain SQL on mdl_document_access_token, and runs the clean-up directly. It then checks
 * the rows and the service's validity check for both tokens.
 */
package de.braretix.onx.document.business.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.document.business.DocumentService;
import de.braretix.onx.document.server.model.DocumentAccessTokenId;

import java.util.UUID;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The hourly clean-up deletes expired document access tokens and keeps valid ones.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class DocumentAccessTokenCleanupTest {

    @Autowired
    private DocumentService _documentService;

    // Used to backdate one token and to count rows, which the service does not do here.
    private JdbcTemplate _jdbc;

    @Autowired
    void setDataSource(final DataSource dataSource) {
        _jdbc = new JdbcTemplate(dataSource);
    }

    @Test
    void expiredTokensAreDeletedValidOnesStay() {
        // A random document id keeps rows from other runs out of the counts.
        final String documentId = "doc-" + UUID.randomUUID();
        final DocumentAccessTokenId expired = _documentService.createDocumentAccessToken(documentId);
        final DocumentAccessTokenId valid = _documentService.createDocumentAccessToken(documentId);
        // Expecting exactly one updated row confirms the token's string form matches the stored
        // token column.
        assertEquals(1, _jdbc.update("UPDATE mdl_document_access_token SET token_expiry = now() - interval '1 hour' WHERE token = ?",
            expired.toString()));

        // Called directly instead of waiting for the hourly schedule.
        _documentService.deleteExpiredDocumentAccessTokens();

        assertEquals(0, count(expired));
        assertEquals(1, count(valid));
        // The kept token still validates for its document; the deleted one no longer does.
        assertTrue(_documentService.isDocumentAccessTokenValid(valid, documentId));
        assertFalse(_documentService.isDocumentAccessTokenValid(expired, documentId));
    }

    private int count(final DocumentAccessTokenId token) {
        return _jdbc.queryForObject("SELECT count(*) FROM mdl_document_access_token WHERE token = ?", Integer.class, token.toString());
    }
}
