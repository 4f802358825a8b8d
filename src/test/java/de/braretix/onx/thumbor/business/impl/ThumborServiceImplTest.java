package de.braretix.onx.thumbor.business.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sun.net.httpserver.HttpServer;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.thumbor.business.ThumborService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URI;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The Thumbor health check and the thumbnails of documents and chat attachments: the periodic
 * health check has found Thumbor (here its stand-in), and the thumbnail URL the program builds for
 * an image gives it back at the thumbnail size. The test serves the image, which the program
 * would take from the drive service.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ThumborServiceImplTest {

    @Autowired
    private ThumborService _thumborService;

    @Test
    void thumbnailUrlGivesTheImageAtTheThumbnailSize() throws Exception {
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB), "png", png);
        final HttpServer drive = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        drive.createContext("/file/1/download", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        drive.start();
        try {
            final String image = "http://localhost:" + drive.getAddress().getPort() + "/file/1/download";
            final BufferedImage thumbnail = ImageIO.read(URI.create(
                _thumborService.getThumbnailUrl(image, "image/png", 480, 240)).toURL());
            assertEquals(480, thumbnail.getWidth());
            assertEquals(240, thumbnail.getHeight());
            assertNull(_thumborService.getThumbnailUrl(image, "image/svg+xml", 480, 240));
        } finally {
            drive.stop(0);
        }
    }
}
