/*
 * Exercises documents that enter through a workstream post. postWithFiles sends a multipart body
 * with the text, an empty quill model and one attachment part per file. Documents show up only
 * after drive reports them, so await polls until they appear. The first test checks the metadata,
 * the byte-exact download and a smaller thumbnail of a 640 by 480 PNG, plus a 403 for a user of
 * another tenant. The second lists two files, compares their name, extension and size, and removes
 * one by editing the post.
 */
package de.braretix.connect.api.document.controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers.TestUser;
import de.braretix.connect.api.SocialApiTest;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URLConnection;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import tools.jackson.databind.JsonNode;

/**
 * A picture posted to a group's workstream becomes a drive document of the posting; the
 * group's readers get it, its download link and its thumbnail. A person of another tenant is
 * refused. The listing of a group's documents finds what drive indexed in the search.
 */
class DocumentControllerTest extends SocialApiTest {

    @Test
    void readersOfTheGroupGetItsDocuments() throws Exception {
        final TestUser admin = _users.create();
        final TestUser colleague = _users.createIn(admin.tenantId());
        final String group = createGroup(admin, "Photos");
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 640 by 480 image: its PNG bytes are what the download must return, and its width
        // is what the thumbnail must stay below.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", png);
        final String message = ok(postWithFiles(admin, group, Map.of("beach.png", png.toByteArray()))).asString();

        // the document arrives from drive over its topic
        final JsonNode attachment = await(colleague, "/api/v1/workstream/message/" + message, a -> !a.get("attachments").isEmpty())
            .get("attachments").get(0);
        // The id may contain commas, which is why the thumbnail path below writes them as %2C.
        final String document = attachment.get("id").asString();
        final JsonNode read = ok(send(colleague, "GET", "/api/v1/document/" + document, null));
        assertEquals("beach.png", read.get("name").asString());
        // The reported fileSize must equal the byte count of the PNG that was sent.
        assertEquals(png.size(), read.get("fileSize").asInt());

        final String link = ok(send(colleague, "GET", "/api/v1/document/url/" + document, null)).asString();
        // Drops the host of the link and keeps the path from /api/v1/ onward, with its query.
        final String download = link.substring(link.indexOf("/api/v1/"));
        // Compared byte for byte, which is why this request goes through the byte-array get
        // helper.
        assertArrayEquals(png.toByteArray(), get(colleague, download).body());
        // Derives the thumbnail path from the download path. The segment download/<id> becomes
        // <id>/thumbnail, with commas in the id written as %2C as they appear in the link, and
        // &inline=false is removed. For example, .../download/a%2Cb?...&inline=false becomes
        // .../a%2Cb/thumbnail?...
        final HttpResponse<byte[]> thumbnail = get(colleague, download.replace("download/" + document.replace(",", "%2C"), document.replace(",", "%2C") + "/thumbnail")
            .replace("&inline=false", ""));
        assertEquals(200, thumbnail.statusCode());
        // The decoded thumbnail must be narrower than the 640-pixel original.
        assertTrue(ImageIO.read(new java.io.ByteArrayInputStream(thumbnail.body())).getWidth() < 640);

        final TestUser stranger = _users.create();
        // The stranger belongs to another tenant, so both the metadata and the link request must
        // be refused.
        assertEquals(403, send(stranger, "GET", "/api/v1/document/" + document, null).statusCode());
        assertEquals(403, send(stranger, "GET", "/api/v1/document/url/" + document, null).statusCode());
    }

    @Test
    void aGroupsDocumentsAreListedForItsReaders() throws Exception {
        final TestUser admin = _users.create();
        final TestUser colleague = _users.createIn(admin.tenantId());
        final String group = createGroup(admin, "Files");
        // Map.of has no fixed order, so the parts may arrive in either order; the listing below is
        // sorted by name before it is compared.
        final String message = ok(postWithFiles(admin, group, Map.of("notes.txt", "Our notes".getBytes(StandardCharsets.UTF_8),
            "plan.pdf", "%PDF-1.4 plan".getBytes(StandardCharsets.UTF_8)))).asString();

        final String listing = "/api/v1/document/documents/" + group;
        final JsonNode listed = await(colleague, listing, documents -> documents.size() == 2);
        // Sizes are the UTF-8 byte counts of the contents sent: "Our notes" has 9 bytes and
        // "%PDF-1.4 plan" has 13. The extension is the part of the name after the dot.
        assertEquals("[notes.txt txt 9, plan.pdf pdf 13]", listed.valueStream().sorted(Comparator.comparing(d -> d.get("name").asString()))
            .map(d -> d.get("name").asString() + " " + d.get("extension").asString() + " " + d.get("fileSize").asInt()).toList().toString());
        // The admin must get exactly the same listing as the colleague.
        assertEquals(listed, ok(send(admin, "GET", listing, null)));
        final HttpResponse<String> foreign = send(_users.create(), "GET", listing, null);
        // A user of another tenant is either refused or gets an empty listing. ok(foreign) runs
        // only when the status is not 403, and then it also demands 200.
        assertTrue(foreign.statusCode() == 403 || ok(foreign).isEmpty(), foreign.body());

        final String notes = listed.valueStream().filter(d -> d.get("name").asString().equals("notes.txt")).findFirst().get().get("id").asString();
        // Editing the post with the notes document id in filesToDelete removes that attachment.
        // The text and quill model are sent again with the edit.
        ok(send(admin, "PUT", "/api/v1/workstream/message/" + message, "{\"text\":\"Our day\",\"quillDelta\":\"{}\",\"filesToDelete\":[\"" + notes + "\"]}"));
        // The listing shrinks to the PDF only once the change has been indexed, hence the polling.
        assertEquals("plan.pdf", await(colleague, listing, documents -> documents.size() == 1).get(0).get("name").asString());
    }

    private HttpResponse<String> postWithFiles(final TestUser user, final String group, final Map<String, byte[]> files) throws Exception {
        // A fixed boundary; none of the file contents sent by these tests contain it.
        final String boundary = "posting";
        final List<byte[]> body = new ArrayList<>(List.of(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"text\"\r\n\r\nOur day\r\n--"
            + boundary + "\r\nContent-Disposition: form-data; name=\"quillDelta\"\r\n\r\n{}\r\n").getBytes(StandardCharsets.UTF_8)));
        files.forEach((name, content) -> {
            // Each attachment part takes its content type from the file name's extension.
            body.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"attachment\"; filename=\"" + name + "\"\r\nContent-Type: "
                + URLConnection.guessContentTypeFromName(name) + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.add(content);
            // The CRLF ends the binary content before the next boundary line.
            body.add("\r\n".getBytes(StandardCharsets.UTF_8));
        });
        // The closing boundary with trailing dashes ends the multipart body.
        body.add(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return _users.send(HttpRequest.newBuilder(URI.create(_users.url("/api/v1/workstream/" + group)))
            .header("Authorization", user.authorization()).header("Content-Type", "multipart/form-data; boundary=" + boundary)
            .POST(HttpRequest.BodyPublishers.ofByteArrays(body)));
    }

    /** The token links ask for no rights beyond their token, but for a login. */
    private HttpResponse<byte[]> get(final TestUser user, final String path) throws Exception {
        // Uses a separate HttpClient that returns the body as bytes, which the byte-exact
        // comparison and the image decoding need.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(_users.url(path)))
            .header("Authorization", user.authorization()).build(), HttpResponse.BodyHandlers.ofByteArray());
    }
}
