package de.braretix.connect.api.document.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.common.service.UrlService;
import de.braretix.onx.document.business.DocumentService;
import de.braretix.onx.document.server.model.DocumentAccessTokenId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The download and thumbnail links the program hands out for a drive document (token
 * links) open only the document their token was issued for. The content itself comes from the
 * drive service, which does not run here, so only the token gate is checked.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class DocumentTokenDownloadTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    private DocumentService _documentService;

    @Autowired
    private UrlService _urlService;

    @Test
    void tokenLinkOpensOnlyItsOwnDocument() throws Exception {
        final TestUsers.TestUser user = _users.create();
        final DriveDocumentId document = DriveDocumentId.random();
        final DocumentAccessTokenId token = _documentService.createDocumentAccessToken(document);
        assertNotNull(token);

        // past the gate the program looks the document up in drive, which does not know it
        final HttpResponse<String> own = get(user, _urlService.getDocumentThumbnailUrl(document, token));
        assertEquals(404, own.statusCode(), own.body());
        assertTrue(own.body().contains("\"NOT_FOUND\""), own.body());

        final DriveDocumentId other = DriveDocumentId.random();
        final HttpResponse<String> download = get(user, _urlService.getDocumentDownloadUrl(other, token, false));
        assertEquals(401, download.statusCode(), download.body());
        final HttpResponse<String> thumbnail = get(user, _urlService.getDocumentThumbnailUrl(other, token));
        assertEquals(401, thumbnail.statusCode(), thumbnail.body());
    }

    private HttpResponse<String> get(final TestUsers.TestUser user, final String link) throws Exception {
        final String path = link.substring(link.indexOf("/api/v1/"));
        return _users.send(HttpRequest.newBuilder(URI.create(_users.url(path))).header("Authorization", user.authorization()));
    }
}
