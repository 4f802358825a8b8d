/*
 * Tests the translation endpoints over HTTP. isEnabled is false for a new user's tenant and true
 * once a key is stored on that tenant. A POST with one HTML and one plain text returns both in
 * request order, each prefixed with the target language, the HTML stripped of its onclick
 * attribute. The target language becomes the user's preferred one. request builds the base URL
 * with the user's authorization, and get sends it as a GET.
 */
package de.braretix.context.api.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.tenant.business.TenantService;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Texts go to DeepL with the tenant's key (here the DeepL stand-in, which marks each text
 * with the target language), come back in their order, and the language becomes the user's
 * preferred one. Without a key translation is off.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TranslationControllerTest {

    // Creates the user, builds the server's URLs and sends the requests.
    @Autowired
    private TestUsers _users;

    // Stores the translation key on the user's own tenant.
    @Autowired
    private TenantService _tenantService;

    @Test
    void translatesPlainAndHtmlTextsWithTheTenantsKey() throws Exception {
        final TestUsers.TestUser user = _users.create();
        assertEquals("false", get(user, "/isEnabled").body());
        _tenantService.createOrUpdateTenant(user.tenantId(), "Tenant", null, null, null, "test-key:fx", false);
        assertEquals("true", get(user, "/isEnabled").body());

        // request supplies URL and authorization; POST replaces the builder's default GET.
        final HttpResponse<String> translated = _users.send(request(user, "/translate?targetLanguage=PT_BR")
            .header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(
                "[{\"text\":\"<p onclick=\\\"x()\\\">Hallo</p>\",\"html\":true},{\"text\":\"Guten Tag\"}]")));
        assertEquals(200, translated.statusCode(), translated.body());
        // The HTML text <p onclick="x()">Hallo</p> returns as "[PT-BR] <p>Hallo</p>" with the
        // attribute removed; the plain text gets the same prefix. The query says PT_BR, the marker
        // PT-BR.
        assertEquals("[\"[PT-BR] <p>Hallo</p>\",\"[PT-BR] Guten Tag\"]", translated.body());
        // The preference is stored in the form the query used, PT_BR.
        assertEquals("\"PT_BR\"", get(user, "/preferredTranslationLanguage").body());
    }

    private HttpResponse<String> get(final TestUsers.TestUser user, final String path) throws Exception {
        return _users.send(request(user, path));
    }

    private HttpRequest.Builder request(final TestUsers.TestUser user, final String path) {
        return HttpRequest.newBuilder(URI.create(_users.url("/context/api/v1/translation" + path)))
            .header("Authorization", user.authorization());
    }
}
