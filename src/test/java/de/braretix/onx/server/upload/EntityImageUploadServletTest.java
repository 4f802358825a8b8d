/*
 * Builds a multipart request by hand from the embedded PNG and posts it to the upload endpoint as
 * a freshly created user. It takes the stored file name from the JSON answer and downloads that
 * file from the storage server without an Authorization header. It then compares the width and the
 * single pixel with the source. A second upload sends the same bytes and the same declared type
 * under an .exe name, so only the file name differs in the upload that must be refused.
 */
package de.braretix.onx.server.upload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * A design image uploaded as multipart is stored on the storage server under the name the
 * answer gives, as the same picture; a file of a type that is no image is refused.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class EntityImageUploadServletTest {

    /** A PNG of one pixel. */
    private static final byte[] PNG = Base64.getDecoder().decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");

    @Autowired
    private TestUsers _users;

    @Value("${storageserver.url}")
    private String _storageServerUrl;

    @Test
    void uploadedImageIsStored() throws Exception {
        final TestUsers.TestUser user = _users.create();
        final HttpResponse<String> uploaded = upload(user, "logo.png");
        assertEquals(200, uploaded.statusCode(), uploaded.body());
        // The whole body must be one JSON object whose name is lowercase hex digits with a .png
        // suffix, because matches needs the entire text to fit.
        final Matcher name = Pattern.compile("\\{\"fileName\":\"([0-9a-f]+\\.png)\"}").matcher(uploaded.body());
        assertTrue(name.matches(), uploaded.body());

        // The path is appended to the configured URL without a separator, so that URL must end
        // with a slash; the emailHeaderLogo folder is where an upload of type EMAIL_HEADER_LOGO is
        // expected to land.
        final HttpResponse<byte[]> stored = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
            URI.create(_storageServerUrl + "images/original/emailHeaderLogo/" + name.group(1))).build(), HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, stored.statusCode());
        // ImageIO returns null for bytes it can't decode, and the next line would then fail.
        final BufferedImage image = ImageIO.read(new ByteArrayInputStream(stored.body()));
        assertEquals(1, image.getWidth());
        // Comparing the one pixel with the decoded source shows the stored file is the same
        // picture, not merely any PNG.
        assertEquals(ImageIO.read(new ByteArrayInputStream(PNG)).getRGB(0, 0), image.getRGB(0, 0));

        // No status code is checked here; the refusal is recognised only by an error field in the
        // body.
        assertTrue(upload(user, "logo.exe").body().contains("\"error\""));
    }

    private HttpResponse<String> upload(final TestUsers.TestUser user, final String filename) throws Exception {
        // The fixed boundary must not occur inside the PNG bytes, or the server would split the
        // file part early.
        final String boundary = "----upload";
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Three parts follow: the image type, saveTheme set to false, and the file part with its
        // name and declared type. Each part header ends with a blank line before its content.
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"type\"\r\n\r\nEMAIL_HEADER_LOGO\r\n"
            + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"saveTheme\"\r\n\r\nfalse\r\n"
            + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + filename + "\"\r\n"
            + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(PNG);
        // The delimiter with two trailing dashes closes the multipart body.
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return _users.send(HttpRequest.newBuilder(URI.create(_users.url("/upload/entity"))).header("Authorization", user.authorization())
            .header("Content-Type", "multipart/form-data; boundary=" + boundary).POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())));
    }
}
