package de.braretix.connect.api.document.controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers.TestUser;
import de.braretix.connect.api.SocialApiTest;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import tools.jackson.databind.JsonNode;

/**
 * SOC-11: a picture posted to a group's workstream becomes a drive document of the posting; the
 * group's readers get it, its download link and its thumbnail. A person of another tenant is
 * refused. (The listing of an entity's documents searches what drive indexes into Solr, which the
 * drive stand-in does not.)
 */
class DocumentControllerTest extends SocialApiTest {

    @Test
    void readersOfTheGroupGetItsDocuments() throws Exception {
        final TestUser admin = _users.create();
        final TestUser colleague = _users.createIn(admin.tenantId());
        final String group = createGroup(admin, "Photos");
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", png);
        final String message = ok(postWithFile(admin, group, "beach.png", png.toByteArray())).asString();

        // the document arrives from drive over its topic
        final JsonNode attachment = await(colleague, "/api/v1/workstream/message/" + message, a -> !a.get("attachments").isEmpty())
            .get("attachments").get(0);
        final String document = attachment.get("id").asString();
        final JsonNode read = ok(send(colleague, "GET", "/api/v1/document/" + document, null));
        assertEquals("beach.png", read.get("name").asString());
        assertEquals(png.size(), read.get("fileSize").asInt());

        final String link = ok(send(colleague, "GET", "/api/v1/document/url/" + document, null)).asString();
        final String download = link.substring(link.indexOf("/api/v1/"));
        assertArrayEquals(png.toByteArray(), get(colleague, download).body());
        final HttpResponse<byte[]> thumbnail = get(colleague, download.replace("download/" + document.replace(",", "%2C"), document.replace(",", "%2C") + "/thumbnail")
            .replace("&inline=false", ""));
        assertEquals(200, thumbnail.statusCode());
        assertTrue(ImageIO.read(new java.io.ByteArrayInputStream(thumbnail.body())).getWidth() < 640);

        final TestUser stranger = _users.create();
        assertEquals(403, send(stranger, "GET", "/api/v1/document/" + document, null).statusCode());
        assertEquals(403, send(stranger, "GET", "/api/v1/document/url/" + document, null).statusCode());
    }

    private HttpResponse<String> postWithFile(final TestUser user, final String group, final String name, final byte[] content)
        throws Exception {
        final String boundary = "posting";
        final String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"text\"\r\n\r\nOur day\r\n--" + boundary
            + "\r\nContent-Disposition: form-data; name=\"quillDelta\"\r\n\r\n{}\r\n--" + boundary
            + "\r\nContent-Disposition: form-data; name=\"attachment\"; filename=\"" + name + "\"\r\nContent-Type: image/png\r\n\r\n";
        final String tail = "\r\n--" + boundary + "--\r\n";
        return _users.send(HttpRequest.newBuilder(URI.create(_users.url("/api/v1/workstream/" + group)))
            .header("Authorization", user.authorization()).header("Content-Type", "multipart/form-data; boundary=" + boundary)
            .POST(HttpRequest.BodyPublishers.ofByteArrays(List.of(head.getBytes(StandardCharsets.UTF_8), content,
                tail.getBytes(StandardCharsets.UTF_8)))));
    }

    /** The token links ask for no rights beyond their token, but for a login. */
    private HttpResponse<byte[]> get(final TestUser user, final String path) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(_users.url(path)))
            .header("Authorization", user.authorization()).build(), HttpResponse.BodyHandlers.ofByteArray());
    }
}
