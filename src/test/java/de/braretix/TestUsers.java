package de.braretix;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.security.jwt.JwtService;
import de.braretix.onx.tenant.business.TenantService;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * Test users: a tenant of its own, a profile made through the internal profile endpoint (ACCT-07)
 * and the login token the program's JWT service issues for it.
 */
@Component
public class TestUsers {

    public record TestUser(TenantId tenantId, ProfileId profileId, String email, String password, String authorization) {
    }

    @Autowired
    private TenantService _tenantService;

    @Autowired
    private JwtService _jwtService;

    @Autowired
    private Environment _environment;

    /** The server's port is known once it runs, after this bean is made. */
    public String url(final String path) {
        return "http://localhost:" + _environment.getProperty("local.server.port") + "/toro" + path;
    }

    public HttpResponse<String> send(final HttpRequest.Builder request) throws Exception {
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    public HttpResponse<String> postJson(final String path, final String json) throws Exception {
        return send(HttpRequest.newBuilder(URI.create(url(path))).header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(json)));
    }

    public TestUser create() throws Exception {
        final TenantId tenantId = TenantId.random();
        _tenantService.createOrUpdateTenant(tenantId, "Tenant " + tenantId, null, null, null, null, false);
        return createIn(tenantId);
    }

    /** A further user in the tenant of another. */
    public TestUser createIn(final TenantId tenantId) throws Exception {
        final String email = UUID.randomUUID() + "@example.org";
        final String password = "Secret-" + UUID.randomUUID();
        final HttpResponse<String> created = postJson("/rest/internal/profile/createprofile",
            "{\"firstName\":\"Test\",\"lastName\":\"User\",\"email\":\"" + email + "\",\"tenantId\":\"" + tenantId
                + "\",\"password\":\"" + password + "\",\"termsAccepted\":true}");
        if (created.statusCode() != 200) {
            throw new IllegalStateException("profile not created: " + created.statusCode() + " " + created.body());
        }
        final ProfileId profileId = ProfileId.parseNonnull(created.body().replace("\"", ""));
        final String jwt = _jwtService.createLoginJWT(profileId.asPersonId(), tenantId, 60);
        return new TestUser(tenantId, profileId, email, password, "Bearer " + jwt);
    }
}
