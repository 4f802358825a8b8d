package com.ellebex.toro.server.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenant.business.TenantService;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The host page of the web client, opened by the browser with the login cookie alone (the
 * tenant header set by the gateway), carries the user's context; the tenant theme of that
 * context names the tenant's highlight colour.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class HtmlScaffoldServletTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    private TenantService _tenantService;

    @Test
    void hostPageWithTheLoginCookieCarriesTheUsersContext() throws Exception {
        final TestUsers.TestUser user = userOfTenantWithColour("#12ab34");
        final String jwt = user.authorization().substring("Bearer ".length());
        final HttpResponse<String> page = _users.send(HttpRequest.newBuilder(URI.create(_users.url("/resource/html")))
            .header("Cookie", "just-id=" + jwt).header("X-just-tenantId", user.tenantId().getId().toString()));

        assertEquals(200, page.statusCode(), page.body());
        assertTrue(page.body().contains("\"userId\":\"PERSON," + user.profileId().getId() + "\""), page.body());
        assertTrue(page.body().contains("\"tenantName\":\"Colour tenant\""), page.body());
        assertTrue(page.body().contains("\"HORIZONTAL_NAVIGATION_NOTIFICATION_COUNT_COLOR\":\"#12ab34\""), page.body());
        assertTrue(page.body().contains("<script src=\"/toro/toro/toro.nocache.js\"></script>"), page.body());
        // The page links the design style sheet by the URL of its current bundle.
        final Matcher styleSheet = Pattern.compile("<link rel=\"stylesheet\" href=\"/toro(/assets/juco__\\w+\\.css)\">").matcher(page.body());
        assertTrue(styleSheet.find(), page.body());
        assertEquals(200, _users.send(HttpRequest.newBuilder(URI.create(_users.url(styleSheet.group(1))))).statusCode());
    }

    @Test
    void tenantThemeOfTheContextApi() throws Exception {
        final TestUsers.TestUser user = userOfTenantWithColour("#fe0102");
        final HttpResponse<String> theme = _users.send(HttpRequest.newBuilder(URI.create(_users.url("/context/api/v1/theme/tenant-theme")))
            .header("Authorization", user.authorization()).header("X-just-tenantId", ""));

        assertEquals(200, theme.statusCode(), theme.body());
        assertEquals("{\"appThemeAttributes\":{},\"globalThemeAttributes\":{\"HORIZONTAL_NAVIGATION_NOTIFICATION_COUNT_COLOR\":\"#fe0102\"}}",
            theme.body());
    }

    /** A tenant as its record on the tenant topic makes it: with the highlight colour of its theme. */
    private TestUsers.TestUser userOfTenantWithColour(final String colour) throws Exception {
        final TenantId tenantId = TenantId.random();
        _tenantService.createOrUpdateTenant(tenantId, "Colour tenant", null, null, colour, null, false);
        return _users.createIn(tenantId);
    }
}
