/*
 * Tests two kinds of member export. The first calls the CSV endpoints as a tenant manager, as a
 * plain member of that tenant and as the platform administrator, and checks the row count, the
 * attachment name and which callers get 403. The second binds a person into LDAP and imports it as
 * a platform person, makes it a member of a new group, and plants an unknown member in a second
 * group's directory entry. It then runs the full group export, checks each group's member list,
 * and publishes a removal over Kafka until the consumer empties the first group. The finally block
 * unbinds the person and whichever group entries the test got far enough to name.
 */
package de.braretix.onx.export;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.TestUsers.TestUser;
import de.braretix.ToroApplication;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.export.ldap.business.MemberGroupExportService;
import de.braretix.onx.export.ldap.business.MemberRoleExportUpdateProducer;
import de.braretix.onx.export.ldap.model.MemberRoleUpdateAction;
import de.braretix.onx.migration.ImportUsers;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.security.jwt.JwtService;

import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.core.LdapTemplate;

import tools.jackson.databind.json.JsonMapper;

/**
 * The members of a tenant and of the platform as CSV; the members of the groups written into
 * the directory as its groups, in full and on each member change that comes over Kafka.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class MemberExportTest {

    // Parses the entity-creation responses, whose body is a JSON string holding the new entity's
    // id.
    private static final JsonMapper JSON = JsonMapper.builder().build();

    @Autowired
    private TestUsers _users;

    @Autowired
    private ImportUsers _importUsers;

    @Autowired
    private LdapTemplate _ldapTemplate;

    @Autowired
    @Qualifier("ldapPersonImportService")
    private PersonImportService _ldapImport;

    @Autowired
    private PersonImportMappingDAO _importMappings;

    @Autowired
    private JwtService _jwtService;

    @Autowired
    private MemberGroupExportService _memberGroupExport;



    @Autowired
    private MemberRoleExportUpdateProducer _memberRoleUpdates;

    @Value("${ldap.peopleDn}")
    private String _peopleDn;

    @Value("${ldap.groupsDn}")
    private String _groupsDn;

    @Test
    void theManagerExportsTheTenantsMembersTheAdministratorThePlatformsMembers() throws Exception {
        final TestUser manager = _importUsers.manager();
        // The colleague is created in the manager's tenant, so it has to appear in both the tenant
        // export and the platform export.
        final TestUser colleague = _users.createIn(manager.tenantId());

        final HttpResponse<String> tenant = _importUsers.send(manager, "GET", "/export/tenantMembers", null);
        assertEquals(200, tenant.statusCode(), tenant.body());
        assertTrue(tenant.headers().firstValue("Content-Disposition").orElseThrow().contains("export_tenant_members_"));
        final List<String> rows = tenant.body().lines().toList();
        assertTrue(rows.get(0).contains(";"), rows.get(0));
        // The three rows are the header line and one row each for the manager and the colleague.
        assertEquals(3, rows.size(), tenant.body());
        // The colleague's row is matched by its quoted person id, followed by the first and last
        // name fields Test and User, each separated by semicolons.
        final String colleagueId = ";\"" + colleague.profileId().asPersonId().getId() + "\";\"Test\";\"User\";";
        assertTrue(tenant.body().contains(colleagueId), tenant.body());

        // Only the manager may export the tenant and only the administrator the platform, so the
        // colleague's tenant request and the manager's platform request are both refused.
        assertEquals(403, _importUsers.send(colleague, "GET", "/export/tenantMembers", null).statusCode());
        assertEquals(403, _importUsers.send(manager, "GET", "/export/platformMembers", null).statusCode());
        final HttpResponse<String> platform = _importUsers.send(_importUsers.administrator(), "GET", "/export/platformMembers", null);
        assertEquals(200, platform.statusCode(), platform.body());
        assertTrue(platform.body().contains(colleagueId), platform.body());
    }

    @Test
    void theMembersOfAGroupAreWrittenIntoTheDirectory() throws Exception {
        // entities need the status of their versions, which an administration job sets up
        final TestUser owner = _users.create();
        // The random uid keeps the directory entry unique across runs. It is also the key used
        // below to find the imported person.
        final String uid = "export-" + UUID.randomUUID();
        final String personDn = "uid=" + uid + "," + _peopleDn;
        // The true argument makes attribute names case-insensitive, as LDAP attribute names are.
        final BasicAttributes entry = new BasicAttributes(true);
        entry.put(new BasicAttribute("objectClass", "inetOrgPerson"));
        entry.put("uid", uid);
        entry.put("cn", "Radia Perlman");
        entry.put("sn", "Perlman");
        entry.put("givenName", "Radia");
        entry.put("mail", uid + "@example.org");
        // The entry is bound before the try, so the finally block can always unbind it; if the
        // bind itself fails, there is nothing to remove.
        _ldapTemplate.bind(personDn, null, entry);
        // These stay null until the test reaches the point where each entry can exist, so the
        // finally block unbinds only those.
        String groupDn = null;
        String emptyGroupDn = null;
        try {
            _ldapImport.importPersons(new ImportSettings(owner.tenantId()));
            // The import maps the directory person to an internal id, which is looked up by the
            // uid with a fixed local mail suffix within the owner's tenant.
            final PersonId member = _importMappings.getInternalId(uid + "@toro.local", owner.tenantId());
            final HttpResponse<String> created = _importUsers.send(owner, "POST", "/api/v1/entity",
                "{\"name\":\"Networks\",\"entityType\":\"GROUP\",\"adminId\":\"" + owner.profileId() + "\"}");
            assertEquals(200, created.statusCode(), created.body());
            final EntityId group = EntityId.parse(JSON.readTree(created.body()).asString());
            // A login token for the imported person is issued directly, so the join request below
            // is sent as that person with a Bearer header.
            final String memberToken = "Bearer " + _jwtService.createLoginJWT(member, owner.tenantId(), 60);
            final HttpResponse<String> joined = _importUsers.send(memberToken, "PUT", "/api/v1/entity/" + group + "/members/"
                + member.asProfileId(), "{\"entityMemberStatus\":{\"memberStatus\":\"MEMBER\"}}");
            assertEquals(200, joined.statusCode(), joined.body());

            // a group whose directory entry lists a person no longer in it, and none of whose members is in the directory
            final HttpResponse<String> other = _importUsers.send(owner, "POST", "/api/v1/entity",
                "{\"name\":\"Protocols\",\"entityType\":\"GROUP\",\"adminId\":\"" + owner.profileId() + "\"}");
            assertEquals(200, other.statusCode(), other.body());
            final EntityId otherGroup = EntityId.parse(JSON.readTree(other.body()).asString());
            final TestUser colleague = _users.createIn(owner.tenantId());
            assertEquals(200, _importUsers.send(colleague, "PUT", "/api/v1/entity/" + otherGroup + "/members/" + colleague.profileId(),
                "{\"entityMemberStatus\":{\"memberStatus\":\"MEMBER\"}}").statusCode());
            // A group's directory entry is named after its id with a -members suffix, under the
            // groups base.
            emptyGroupDn = "cn=" + otherGroup.getId() + "-members," + _groupsDn;
            // The copy is an effectively final local for the lambda; emptyGroupDn cannot be
            // captured because it is assigned twice.
            final String staleGroupDn = emptyGroupDn;
            // The colleague's join writes this entry asynchronously. ignoreExceptions lets the
            // wait go on while the lookup still fails because the entry is missing.
            await().atMost(Duration.ofSeconds(30)).ignoreExceptions().until(() -> _ldapTemplate.lookupContext(staleGroupDn) != null);
            // This adds a member that matches no platform person, so the full export has to drop
            // it. The colleague is not in the directory, so this group is left with no directory
            // member.
            _ldapTemplate.modifyAttributes(staleGroupDn, new ModificationItem[] {
                new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute("member", "uid=gone," + _peopleDn)) });

            // The lookups right after this read the export's result without waiting for it.
            _memberGroupExport.triggerFullMemberGroupExport();
            groupDn = "cn=" + group.getId() + "-members," + _groupsDn;
            final DirContextOperations exported = _ldapTemplate.lookupContext(groupDn);
            assertEquals("Networks", exported.getStringAttribute("description"));
            assertEquals(List.of(personDn), List.of(exported.getStringAttributes("member")));
            // A group with no directory member is written with the single cn=no-member
            // placeholder; the first group has to reach the same state after the removal below.
            assertEquals(List.of("cn=no-member"), List.of(_ldapTemplate.lookupContext(emptyGroupDn).getStringAttributes("member")));

            // the consumers skip what was pending when the full export began: sent again until it arrives after that
            final String dn = groupDn;
            // Each poll, two seconds apart, publishes the removal again and rereads the member
            // list. The wait ends once only the placeholder is left, or fails after 60 seconds.
            await().atMost(Duration.ofSeconds(60)).pollInterval(Duration.ofSeconds(2)).until(() -> {
                _memberRoleUpdates.publish(member, group, EntityMemberRole.MEMBER, MemberRoleUpdateAction.REMOVE);
                return Arrays.asList(_ldapTemplate.lookupContext(dn).getStringAttributes("member"));
            }, List.of("cn=no-member")::equals);
        } finally {
            _ldapTemplate.unbind(personDn);
            if (groupDn != null) {
                _ldapTemplate.unbind(groupDn);
            }
            if (emptyGroupDn != null) {
                _ldapTemplate.unbind(emptyGroupDn);
            }
        }
    }
}
