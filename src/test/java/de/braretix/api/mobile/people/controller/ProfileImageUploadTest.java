/*
 * Builds a multipart request carrying an in-memory 400x300 PNG and posts it as the user's profile
 * image. The stored image value is then read straight from the person table. The URLs built for
 * two sizes are fetched without authentication, and the decoded images must measure 400x300 and
 * 64x64.
 */
package de.braretix.api.mobile.people.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageType;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;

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

import javax.imageio.ImageIO;
import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * A profile image uploaded from the mobile app is stored on the storage server (its
 * stand-in) in each size and served back by the URL the program builds for it.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ProfileImageUploadTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    private DataSource dataSource;

    @Test
    void uploadedImageIsServedByItsUrlInEachSize() throws Exception {
        final TestUsers.TestUser user = _users.create();
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 400x300 RGB image gives known dimensions to compare the original against.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", png);
        // The boundary comes from the clock, so it differs from run to run. It must not occur
        // inside the PNG bytes.
        final String boundary = "b" + System.nanoTime();
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Each multipart part starts with "--" plus the boundary, and a blank CRLF line separates
        // its headers from the content. The form field must be named image.
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"me.png\"\r\n"
            + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(png.toByteArray());
        // The closing delimiter is the boundary followed by "--".
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));

        // The upload response is not checked, because the outcome is judged by what was stored and
        // served.
        _users.send(HttpRequest.newBuilder(URI.create(_users.url("/mobile/api/v1/people/" + user.profileId() + "/image")))
            .header("Authorization", user.authorization())
            .header("Content-Type", "multipart/form-data; boundary=" + boundary)
            .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())));

        // queryForObject expects exactly one row for the person id and throws otherwise. The
        // following assertion also fails if the image column is null.
        final String image = new JdbcTemplate(dataSource).queryForObject("SELECT image FROM person WHERE id = ?", String.class,
            user.profileId().asPersonId().getId());
        assertNotNull(image);
        // ORIGINAL keeps the uploaded 400x300 size.
        assertEquals("400x300", served(ImageUrlUtil.getImageUrl(ImageSize.ORIGINAL, ImageType.USER_IMAGE, image)));
        // SMALL comes back as 64x64, square even though the source is not.
        assertEquals("64x64", served(ImageUrlUtil.getImageUrl(ImageSize.SMALL, ImageType.USER_IMAGE, image)));
    }

    private static String served(final String url) throws Exception {
        // The URL is fetched with a fresh client and no Authorization header, so the image must be
        // served without a login.
        final HttpResponse<byte[]> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(),
            HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, response.statusCode(), url);
        // ImageIO.read returns null for bytes it cannot decode, and the next line would then throw
        // a NullPointerException.
        final BufferedImage image = ImageIO.read(new ByteArrayInputStream(response.body()));
        return image.getWidth() + "x" + image.getHeight();
    }
}
