package de.braretix;

import static org.awaitility.Awaitility.await;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.security.jwt.JwtService;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.permission.client.kafka.SingleRoleAssignmentProducer;
import de.braretix.permission.client.model.Role;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * Test users: a tenant of its own, a profile made through the internal profile endpoint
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

    @Autowired
    private SingleRoleAssignmentProducer _roleAssignments;

    private boolean _updateProcessesDone;

    /** The server's port is known once it runs, after this bean is made. */
    public String url(final String path) {
        return "http://localhost:" + _environment.getProperty("local.server.port") + "/toro" + path;
    }

    public HttpResponse<String> send(final HttpRequest.Builder request) throws Exception {
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** A request of the user with a JSON body, or none where json is null. */
    public HttpResponse<String> send(final TestUser user, final String method, final String path, final String json) throws Exception {
        return send(HttpRequest.newBuilder(URI.create(url(path))).header("Authorization", user.authorization())
            .header("Content-Type", "application/json")
            .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json)));
    }

    public HttpResponse<String> postJson(final String path, final String json) throws Exception {
        return send(HttpRequest.newBuilder(URI.create(url(path))).header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(json)));
    }

    public TestUser create() throws Exception {
        final TenantId tenantId = TenantId.random();
        _tenantService.createOrUpdateTenant(tenantId, "Tenant " + tenantId, null, null, null, null, false);
        final TestUser user = createIn(tenantId);
        awaitUpdateProcesses(user);
        return user;
    }

    /** The update processes of the start (the core apps among them) are done, as the heartbeat tells. */
    private synchronized void awaitUpdateProcesses(final TestUser user) {
        if (!_updateProcessesDone) {
            await().atMost(Duration.ofSeconds(180)).pollInterval(Duration.ofSeconds(1)).until(() -> send(HttpRequest.newBuilder(
                URI.create(url("/rest/heartbeat/json"))).header("Authorization", user.authorization())).body().contains("\"updateProcesses\":\"OK\""));
            _updateProcessesDone = true;
        }
    }

    /**
     * A system administrator: the permission service knows the user holds the role, and the user
     * then takes the person role.
     */
    public TestUser createAdmin() throws Exception {
        final TestUser admin = create();
        _roleAssignments.addRoleReplacement(Role.SUPERADMIN, Role.profileRole(admin.profileId().asPersonId().getId())).waitForOffsets();
        final HttpResponse<String> roles = send(HttpRequest.newBuilder(URI.create(url("/api/v1/person/" + admin.profileId() + "/roles")))
            .header("Authorization", admin.authorization()).header("Content-Type", "application/json")
            .PUT(HttpRequest.BodyPublishers.ofString("[\"SUPERADMIN\"]")));
        if (roles.statusCode() != 200) {
            throw new IllegalStateException("administrator not made: " + roles.statusCode() + " " + roles.body());
        }
        return admin;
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
