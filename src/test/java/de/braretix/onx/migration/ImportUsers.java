package de.braretix.onx.migration;

import com.ellebex.superoperty.Property;
import com.ellebex.superoperty.SuperopertyContainer;

import de.braretix.TestUsers;
import de.braretix.TestUsers.TestUser;
import de.braretix.jwtfilter.generator.JwtClaimsBuilder;
import de.braretix.jwtfilter.generator.JwtGenerator;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.permission.client.kafka.SingleRoleAssignmentProducer;
import de.braretix.permission.client.model.Role;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The users of the import and export jobs: the manager of a tenant and the system administrator, as the
 * permission service knows them from a role assignment on its topic; the import settings switched on for
 * the time of a test.
 */
@Component
public class ImportUsers {

    @Autowired
    private TestUsers _users;

    @Autowired
    private SingleRoleAssignmentProducer _roleAssignments;

    @Autowired
    @Qualifier("encryptedJwtGenerator")
    private JwtGenerator _jwtGenerator;

    @Autowired
    @Qualifier("settingsSuperopertyContainer")
    private SuperopertyContainer _settings;

    @Autowired
    private TenantService _tenantService;

    @Value("${import.tenantId}")
    private UUID _importTenant;

    /** The tenant the queued imports run for (import.tenantId), made if it is missing. */
    public TenantId importTenant() {
        final TenantId tenantId = new TenantId(_importTenant);
        _tenantService.createOrUpdateTenant(tenantId, "Import tenant", null, null, null, null, false);
        return tenantId;
    }

    public TestUser manager() throws Exception {
        final TestUser manager = _users.create();
        _roleAssignments.addRoleReplacement(Role.manage(manager.tenantId().asString()),
            Role.profileRole(manager.profileId().asPersonId().getId())).waitForOffsets();
        return manager;
    }

    /** The system administrator, which also takes the program's administrator person role. */
    public TestUser administrator() throws Exception {
        return _users.createAdmin();
    }

    /** The login token of a client of a tenant (an identity provider's SCIM client, the import service). */
    public String clientAuthorization(final TenantId tenantId) throws Exception {
        return "Bearer " + _jwtGenerator.generateJWT(new JwtClaimsBuilder().withLifetime(60).withSubject("scim-client")
            .withCustomClaim("tenantId", tenantId.asString()));
    }

    public HttpResponse<String> send(final TestUser user, final String method, final String path, final String json)
        throws Exception {
        return send(user.authorization(), method, path, json);
    }

    public HttpResponse<String> send(final String authorization, final String method, final String path, final String json)
        throws Exception {
        return _users.send(HttpRequest.newBuilder(URI.create(_users.url(path))).header("Authorization", authorization)
            .header("Content-Type", "application/json")
            .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json)));
    }

    /** Sets the import settings (path below "Settings/Migration/Import/" = value) until the returned switch is closed. */
    public AutoCloseable settings(final Map<String, String> values) {
        final Map<Property, String> before = new HashMap<>();
        values.forEach((path, value) -> {
            final Property property = _settings.getBaseProperty(_settings.getMetaProperty("Settings/Migration/Import/" + path));
            before.put(property, property.getStringValue());
            property.setStringValue(value);
        });
        return () -> before.forEach(Property::setStringValue);
    }
}
