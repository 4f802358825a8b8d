package de.braretix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;

/**
 * Starts the whole program against the services of scripts/services.sh and asks it over HTTP.
 * Until the program's own security configuration compiles, Spring Boot's default login guards
 * every path; the test gives that login a known password.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = { "spring.security.user.name=starter", "spring.security.user.password=startup-test" })
class ToroApplicationStartupTest {

    @LocalServerPort
    private int _port;

    @Value("${justconnect.version}")
    private String _version;

    @Test
    void answersWithThePlatformVersion() throws Exception {
        final String login = Base64.getEncoder().encodeToString("starter:startup-test".getBytes(StandardCharsets.UTF_8));
        final HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + _port + "/toro/platformVersion"))
                .header("Authorization", "Basic " + login)
                .build();

        final HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());

        assertEquals(200, response.statusCode());
        assertEquals(_version, response.body());
    }
}
