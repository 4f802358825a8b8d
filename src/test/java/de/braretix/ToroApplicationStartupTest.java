package de.braretix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;

/**
 * Starts the whole program against the services of scripts/services.sh and asks it over HTTP.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ToroApplicationStartupTest {

    @LocalServerPort
    private int _port;

    /**
     * The platform version is not public: without a login the program's security sends the
     * browser to the start page, where the login begins.
     */
    @Test
    void sendsAnAnonymousRequestToTheStartPage() throws Exception {
        final HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + _port + "/toro/platformVersion")).build();

        final HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());

        assertEquals(302, response.statusCode());
        assertEquals("/toro/", response.headers().firstValue("Location").orElse(""));
    }
}
