/*
 * Requests /config/ twice. The first response must set JUST_ADMIN_SESSION with Path=/toro/config
 * and must not set JUST_SESSION. A second request that sends the admin cookie back must not
 * receive a new JUST_ADMIN_SESSION, which shows the session was found in the store again.
 */
package de.braretix.session.configuration;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;

import java.net.URI;
import java.net.http.HttpRequest;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The configuration admin under /config keeps its sessions in a store of its own, under a
 * cookie that the browser sends only there.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SessionFilterTest {

    @Autowired
    private TestUsers _users;

    @Test
    void configAdminSessionHasItsOwnCookieAndIsKept() throws Exception {
        final List<String> cookies = _users.send(HttpRequest.newBuilder(URI.create(_users.url("/config/")))).headers().allValues("Set-Cookie");
        // orElseThrow fails the test when no admin session cookie was set.
        final String cookie = cookies.stream().filter(c -> c.startsWith("JUST_ADMIN_SESSION=")).findFirst().orElseThrow();
        assertTrue(cookie.contains("Path=/toro/config"), cookie);
        assertTrue(cookies.stream().noneMatch(c -> c.startsWith("JUST_SESSION=")), cookies.toString());

        // The text up to the first ';' keeps only name=value and drops the attributes. For
        // example, "JUST_ADMIN_SESSION=abc; Path=/toro/config" is sent back as
        // "JUST_ADMIN_SESSION=abc".
        final List<String> again = _users.send(HttpRequest.newBuilder(URI.create(_users.url("/config/")))
            .header("Cookie", cookie.substring(0, cookie.indexOf(';')))).headers().allValues("Set-Cookie");
        assertTrue(again.stream().noneMatch(c -> c.startsWith("JUST_ADMIN_SESSION=")), "session not kept: " + again);
    }
}
