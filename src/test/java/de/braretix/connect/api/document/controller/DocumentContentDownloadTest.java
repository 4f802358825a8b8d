/*
 * Uploads a text file straight to the drive service's internal API as multipart form data owned by
 * a fresh user. It reads the new document id from drive's JSON answer, then has DocumentService
 * issue an access token and UrlService build the download link from it. The link is fetched from
 * the program with the user's login token. The download must answer 200, and its body must equal
 * the uploaded text exactly.
 */
package de.braretix.connect.api.document.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.common.service.UrlService;
import de.braretix.onx.document.business.DocumentService;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

import tools.jackson.databind.json.JsonMapper;

/**
 * A token download link hands out the content that the drive service (its stand-in) keeps
 * for the document, as uploaded to a person's drive.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class DocumentContentDownloadTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    private DocumentService _documentService;

    @Autowired
    private UrlService _urlService;

    // Base URL of drive's internal API; the upload goes there directly and not through the
    // program.
    @Value("${just-drive.internalApi.url}")
    private String _driveUrl;

    @Test
    void tokenLinkDeliversTheDriveContent() throws Exception {
        final TestUsers.TestUser user = _users.create();
        // nanoTime makes the content unique for each run, so content left over from an earlier
        // upload cannot match.
        final String content = "Minutes of " + System.nanoTime();
        // The boundary must not occur inside the content; the content holds no letter b, so a b
        // followed by digits never appears in it.
        final String boundary = "b" + System.nanoTime();
        final ByteArrayOutputStream upload = new ByteArrayOutputStream();
        // Two parts: ownerId carrying the profile's raw id, then the file. Multipart needs CRLF
        // line ends and the closing --boundary-- with trailing dashes.
        upload.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"ownerId\"\r\n\r\n" + user.profileId().getId()
            + "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"minutes.txt\"\r\n"
            + "Content-Type: text/plain\r\n\r\n" + content + "\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        final HttpResponse<String> uploaded = _users.send(HttpRequest.newBuilder(URI.create(_driveUrl + "/item/" + user.profileId() + "/upload"))
            .header("Content-Type", "multipart/form-data; boundary=" + boundary)
            .POST(HttpRequest.BodyPublishers.ofByteArray(upload.toByteArray())));
        // The id field of drive's answer becomes the document id used for both the token and the
        // link.
        final DriveDocumentId document = new DriveDocumentId(JsonMapper.builder().build().readTree(uploaded.body()).path("id").asString());

        final String link = _urlService.getDocumentDownloadUrl(document, _documentService.createDocumentAccessToken(document), false);
        // The link may carry a host of its own, so only the part from /api/v1/ onward is kept and
        // resolved against this test's server.
        final HttpResponse<String> download = _users.send(HttpRequest.newBuilder(URI.create(_users.url(link.substring(link.indexOf("/api/v1/")))))
            .header("Authorization", user.authorization()));

        assertEquals(200, download.statusCode(), download.body());
        assertEquals(content, download.body());
    }
}
