package com.ellebex.toro.client;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellebex.toro.account.presentation.client.LoginController;
import com.ellebex.toro.admin.presentation.client.AdminController;
import com.ellebex.toro.util.client.HostPropertiesController;
import com.google.gwt.user.server.Base64Utils;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.presentation.shared.EntityController;
import de.braretix.onx.container.presentation.shared.EntityEditRemoteService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.design.business.ThemeService;
import de.braretix.onx.design.shared.ThemeController;
import de.braretix.onx.design.shared.model.ThemeAttribute;
import de.braretix.onx.design.shared.model.ThemeId;
import de.braretix.onx.design.shared.model.ThemeWebResource;
import de.braretix.onx.menu.presentation.shared.MenuRemoteService;
import de.braretix.onx.migration.ImportUsers;
import de.braretix.onx.migration.presentation.shared.ImportController;
import de.braretix.onx.person.presentation.shared.StartpageController;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.wikieditor.business.WikiEditorService;
import de.braretix.onx.wikieditor.presentation.shared.WikiEditorRemoteService;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;

import java.io.File;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.json.JsonMapper;

/**
 * The GWT client (module com.ellebex.toro.Toro) as the browser loads it, and the GWT RPC calls of
 * its services, posted as the compiled client's proxies send them: with the permutation and the
 * serialization policy of the service that the build's GWT compile wrote to
 * META-INF/resources/toro.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class GwtRpcJobsTest {

    private static final JsonMapper JSON = JsonMapper.builder().build();

    @Autowired
    private TestUsers _users;

    @Autowired
    private ImportUsers _importUsers;

    @Autowired
    private WikiEditorService _wikiEditors;

    @Autowired
    private TenantService _tenantService;

    @Autowired
    private ThemeService _themeService;

    /**
     * The host page loads the module's selection script, which names the permutation the
     * compile wrote; the permutation publishes the bridges the host page mounts the apps with.
     */
    @Test
    void moduleStart() throws Exception {
        // the host page carries the tenant's theme, whose highlight colour a tenant record names
        final TenantId tenantId = TenantId.random();
        _tenantService.createOrUpdateTenant(tenantId, "GWT tenant", null, null, "#123456", null, false);
        final TestUsers.TestUser user = _users.createIn(tenantId);
        final String page = get(user, "/resource/html");
        assertTrue(page.contains("<script src=\"/toro/toro/toro.nocache.js\"></script>"), page);

        assertTrue(get(user, "/toro/toro.nocache.js").contains(permutation()));
        final String script = get(user, "/toro/" + permutation() + ".cache.js");
        for (final String bridge : List.of("initGwtJavascript", "syncRenderApp", "syncRemoveApp")) {
            assertTrue(script.contains(bridge), bridge);
        }
    }

    /** The session check answers the logged-in person and the actions the client may offer. */
    @Test
    void sessionCheck() throws Exception {
        final TestUsers.TestUser admin = _users.createAdmin();
        final Reply reply = new Call(LoginController.class, "checkForSession").post(admin, "/rpc" + LoginController.URL);

        assertEquals(reply.signature("com.ellebex.toro.account.shared.model.LoginInfoBean"), reply.string());
        // _may: the one action checked, which the system administrator holds
        assertTrue(reply.string().startsWith("com.google.common.collect.SingletonImmutableSet/"));
        assertEquals(1, reply.number());
        assertEquals(reply.signature(StaticAction.class.getName()), reply.string());
        assertEquals(StaticAction.ADMIN_MODIFY_DEFAULT_DESIGN, StaticAction.values()[reply.number()]);
        // _person: the teaser of the user, with the user's id
        assertTrue(reply.string().startsWith("de.braretix.onx.person.shared.model.PersonFullTeaserModel/"));
        assertTrue(reply.strings().contains(reply.signature("de.braretix.onx.common.shared.model.PersonId")), reply.body());
        assertTrue(reply.body().contains("\"" + Base64Utils.toBase64(admin.profileId().asPersonId().getId()) + "\""), reply.body());
    }

    /** The host properties, with the client configuration of each entity type. */
    @Test
    void hostProperties() throws Exception {
        final Reply reply = new Call(HostPropertiesController.class, "getHostPropertiesBean")
            .post(_users.create(), "/rpc" + HostPropertiesController.URL);

        assertEquals(reply.signature("de.braretix.onx.common.shared.model.HostPropertiesBean"), reply.string());
        assertTrue(reply.strings().contains(reply.signature("de.braretix.onx.common.shared.model.ClientEntityConfigBean")),
            reply.body());
        assertTrue(reply.strings().contains(reply.signature("de.braretix.onx.searchnew.shared.model.StaticFilterType")),
            reply.body());
        reply.assertClientReadable();
    }

    /** The super-admin screen offers the system functions the administrator may run. */
    @Test
    void superAdminFunctions() throws Exception {
        final Reply reply = new Call(AdminController.class, "getAllowedSystemActions")
            .post(_users.createAdmin(), "/rpc" + AdminController.URL);

        assertEquals(reply.signature("java.util.HashSet"), reply.string());
        final Set<String> actions = new TreeSet<>();
        for (int i = reply.number(); i > 0; i--) {
            assertEquals(reply.signature(StaticAction.class.getName()), reply.string());
            actions.add(StaticAction.values()[reply.number()].name());
        }
        assertEquals(AdminController.SYSTEM_FUNCTION_ACTIONS.stream().map(action -> ((StaticAction) action).name())
            .collect(Collectors.toCollection(TreeSet::new)), actions);
    }

    /** The administrator starts the import of the external user groups. */
    @Test
    void importTrigger() throws Exception {
        try (AutoCloseable enabled = _importUsers.settings(Map.of("import user groups enabled", "true"))) {
            final Reply reply = new Call(ImportController.class, "importExternalUserGroups")
                .post(_importUsers.administrator(), "/rpc" + ImportController.URL);
            assertEquals(reply.signature("de.braretix.onx.migration.shared.model.ImportResult"), reply.string());
        }
    }

    /** The default design the theme editor shows. */
    @Test
    void defaultTheme() throws Exception {
        final Reply reply = new Call(ThemeController.class, "getFactoryDefaultTheme").post(_users.create(), "/rpc/theme");
        assertEquals(reply.signature("de.braretix.onx.design.client.model.FrontendTheme"), reply.string());
        assertTrue(reply.strings().contains(reply.signature("de.braretix.onx.design.shared.model.ThemeAttributeType")), reply.body());
    }

    /**
     * The theme editor, once a design is saved, is handed the URL of the theme's style sheet, which holds the
     * theme's colours; a hash other than the current one serves no bundle.
     */
    @Test
    void themeStyleSheet() throws Exception {
        final ThemeId themeId = _themeService.getDefaultTheme().getId();
        final Call call = new Call(ThemeController.class, "getCurrentResourceUris", Set.class.getName());
        call.object(HashSet.class).number(1).object(ThemeWebResource.class).object(ThemeId.class).longValue(themeId.getId());
        final Reply reply = call.post(_users.create(), "/rpc/theme");

        final Matcher url = Pattern.compile("/toro(/assets/theme-" + themeId.getId() + "__)(\\w+)\\.css").matcher(reply.body());
        assertTrue(url.find(), reply.body());
        final HttpResponse<String> css = _users.send(HttpRequest.newBuilder(URI.create(_users.url(url.group(1) + url.group(2) + ".css"))));
        assertEquals(200, css.statusCode(), css.body());
        for (final ThemeAttribute attribute : _themeService.getDefaultTheme().getThemeAttributes()) {
            if (attribute.getValue() != null && attribute.getValue().startsWith("#")) {
                assertTrue(css.body().contains("--" + attribute.getAttributeType().getVariableName() + ": " + attribute.getValue() + ";"), css.body());
            }
        }
        assertNotEquals(200, _users.send(HttpRequest.newBuilder(URI.create(_users.url(url.group(1) + "0" + url.group(2) + ".css")))).statusCode());
    }

    /** The profile menu: the user's teaser, the languages to choose from and the user's apps. */
    @Test
    void profileMenu() throws Exception {
        final TestUsers.TestUser user = _users.create();
        final Reply reply = new Call(MenuRemoteService.class, "getProfileMenu").post(user, "/rpc" + MenuRemoteService.URL);

        assertEquals(reply.signature("de.braretix.onx.menu.presentation.shared.model.ProfileMenu"), reply.string());
        assertTrue(reply.strings().contains(reply.signature("com.ellebex.toro.common.shared.model.Language")), reply.body());
        assertTrue(reply.strings().contains(reply.signature("de.braretix.onx.appswitcher.shared.model.AppId")), reply.body());
        assertTrue(reply.body().contains("\"" + Base64Utils.toBase64(user.profileId().asPersonId().getId()) + "\""), reply.body());
    }

    /**
     * The edit dialog of an entity reads its base data. The editor's other services send no
     * call: EntityConfigController declares no method, and the compile wrote no policy for
     * MultiPersonSelectionRemoteService, whose one user (PersonPopupPagingList) the entry point does
     * not reach.
     */
    @Test
    void entityBaseData() throws Exception {
        final TestUsers.TestUser admin = _users.create();
        final String name = "Group " + UUID.randomUUID();
        final EntityId group = createGroup(admin, name);

        final Call call = new Call(EntityEditRemoteService.class, "getBaseData", EntityId.class.getName());
        final Reply reply = call.object(EntityId.class).longValue(group.getId()).post(admin, "/rpc/entityEdit");

        assertTrue(reply.string().startsWith("de.braretix.onx.container.shared.model.EntityBaseData/"), reply.body());
        assertTrue(reply.strings().contains(name), reply.body());

        // the entity's page (history token entity) shows the details of the entity
        final Reply details = new Call(EntityController.class, "getDetailsById", EntityId.class.getName())
            .object(EntityId.class).longValue(group.getId()).post(admin, "/rpc/entity");
        assertTrue(details.string().startsWith("de.braretix.onx.container.shared.model.EntityDetails/"), details.body());
        details.assertClientReadable();
    }

    /** The start page of the person. */
    @Test
    void startpage() throws Exception {
        final Reply reply = new Call(StartpageController.class, "startpageForPerson").post(_users.create(), "/rpc" + StartpageController.URL);
        assertEquals(reply.signature("de.braretix.onx.person.shared.model.startpage.StartpageModel"), reply.string());
    }

    /** The wiki editor saves a version of an entity's wiki, which the wiki then shows. */
    @Test
    void wikiVersion() throws Exception {
        final TestUsers.TestUser admin = _users.create();
        final EntityId group = createGroup(admin, "Wiki group " + UUID.randomUUID());
        // the wiki page makes the wiki's editor, unless the entity's update events made it meanwhile
        await().atMost(Duration.ofSeconds(30))
            .until(() -> send(admin, "GET", "/api/v1/entity/" + group.asString() + "/wiki", null).statusCode() == 200);
        final WikiEditorId editor = _wikiEditors.getDBWikiEditorByParentId(group).getId();

        final Call call = new Call(WikiEditorRemoteService.class, "saveWikiVersion", WikiEditorId.class.getName(),
            String.class.getName(), "Z");
        call.object(WikiEditorId.class).longValue(editor.getId()).string("<p>House rules</p>").number(0);
        // the admin's rights on the new entity's wiki reach the permission service a moment later
        final Reply reply = call.reply(await().atMost(Duration.ofSeconds(30)).until(
            () -> call.send(admin, "/rpc" + WikiEditorRemoteService.URL), saved -> !saved.body().contains("PermissionDeniedException")));

        assertEquals(reply.signature("de.braretix.onx.common.shared.model.SaveCKResult"), reply.string());
        final HttpResponse<String> wiki = send(admin, "GET", "/api/v1/entity/" + group.asString() + "/wiki", null);
        assertEquals("<p>House rules</p>", JSON.readTree(wiki.body()).get(0).get("text").asString(), wiki.body());
    }

    private EntityId createGroup(final TestUsers.TestUser admin, final String name) throws Exception {
        final HttpResponse<String> created = send(admin, "POST", "/api/v1/entity",
            "{\"name\":\"" + name + "\",\"entityType\":\"GROUP\",\"adminId\":\"" + admin.profileId() + "\"}");
        assertEquals(200, created.statusCode(), created.body());
        return EntityId.parse(JSON.readTree(created.body()).asString());
    }

    private String get(final TestUsers.TestUser user, final String path) throws Exception {
        final HttpResponse<String> response = _users.send(HttpRequest.newBuilder(URI.create(_users.url(path)))
            .header("Cookie", "just-id=" + user.authorization().substring("Bearer ".length()))
            .header("X-just-tenantId", user.tenantId().getId().toString()));
        assertEquals(200, response.statusCode(), path + ": " + response.body());
        return response.body();
    }

    private HttpResponse<String> send(final TestUsers.TestUser user, final String method, final String path, final String json)
        throws Exception {
        return _users.send(user, method, path, json);
    }

    private static File output() throws Exception {
        return new File(GwtRpcJobsTest.class.getResource("/META-INF/resources/toro/compilation-mappings.txt").toURI())
            .getParentFile();
    }

    /** The strong name of the one permutation the build compiles. */
    private static String permutation() throws Exception {
        return Files.readAllLines(new File(output(), "compilation-mappings.txt").toPath()).get(0).replace(".cache.js", "");
    }

    /**
     * The serialization policy the compile wrote for the service's proxy: its strong name and the
     * signature (binary name and CRC) of each type it lists.
     */
    private record Policy(String strongName, Map<String, String> signatures) {

        static Policy of(final Class<?> service) throws Exception {
            for (final File file : output().listFiles((dir, name) -> name.endsWith(".gwt.rpc"))) {
                final List<String> lines = Files.readAllLines(file.toPath());
                if (lines.stream().anyMatch(line -> line.startsWith(service.getName() + ", "))) {
                    final Map<String, String> signatures = new HashMap<>();
                    for (final String line : lines) {
                        final String[] columns = line.split(", ");
                        if (columns.length == 7) {
                            signatures.put(columns[0], columns[5]);
                        }
                    }
                    return new Policy(file.getName().replace(".gwt.rpc", ""), signatures);
                }
            }
            throw new IllegalStateException("the compile wrote no policy for " + service.getName());
        }

        String signature(final String type) {
            final String signature = signatures.get(type);
            if (signature == null) {
                throw new IllegalStateException("not in the policy of the service: " + type);
            }
            return signature;
        }
    }

    /**
     * A call in GWT's RPC stream format 7 (no flags), as a proxy writes it: the string table, then
     * the tokens (module base, policy, service, method, parameter types, arguments), each ended by '|'.
     */
    private final class Call {
        private final Policy _policy;
        private final List<String> _strings = new ArrayList<>();
        private final List<String> _tokens = new ArrayList<>();

        Call(final Class<?> service, final String method, final String... parameterTypes) throws Exception {
            _policy = Policy.of(service);
            string(_users.url("/toro/")).string(_policy.strongName()).string(service.getName()).string(method)
                .number(parameterTypes.length);
            for (final String type : parameterTypes) {
                string(type);
            }
        }

        Call string(final String value) {
            int index = _strings.indexOf(value);
            if (index < 0) {
                _strings.add(value);
                index = _strings.size() - 1;
            }
            _tokens.add(Integer.toString(index + 1));
            return this;
        }

        Call number(final int value) {
            _tokens.add(Integer.toString(value));
            return this;
        }

        Call longValue(final long value) {
            _tokens.add(Base64Utils.toBase64(value));
            return this;
        }

        /** An object of the type follows: its signature, then its fields, by name. */
        Call object(final Class<?> type) {
            return string(_policy.signature(type.getName()));
        }

        /** Posts the call to the service's RPC servlet and reads the "//OK" reply. */
        Reply post(final TestUsers.TestUser user, final String path) throws Exception {
            return reply(send(user, path));
        }

        Reply reply(final HttpResponse<String> response) {
            assertEquals(200, response.statusCode(), response.body());
            assertTrue(response.body().startsWith("//OK["), response.body());
            return new Reply(_policy, response.body());
        }

        HttpResponse<String> send(final TestUsers.TestUser user, final String path) throws Exception {
            final StringBuilder payload = new StringBuilder("7|0|").append(_strings.size()).append('|');
            for (final String value : _strings) {
                payload.append(value.replace("\\", "\\\\").replace("|", "\\!")).append('|');
            }
            for (final String token : _tokens) {
                payload.append(token).append('|');
            }
            final HttpResponse<String> response = _users.send(HttpRequest.newBuilder(URI.create(_users.url(path)))
                .header("Content-Type", "text/x-gwt-rpc; charset=utf-8")
                .header("X-GWT-Module-Base", _users.url("/toro/"))
                .header("X-GWT-Permutation", permutation())
                .header("Authorization", user.authorization())
                .POST(HttpRequest.BodyPublishers.ofString(payload.toString())));
            return response;
        }
    }

    /**
     * A "//OK" reply: a script array of the tokens in reverse order, the string table, the flags and
     * the version.
     */
    private static final class Reply {
        private final Policy _policy;
        private final String _body;
        private final JsonNode _array;
        private final List<String> _strings = new ArrayList<>();
        private int _next;

        Reply(final Policy policy, final String body) {
            _policy = policy;
            _body = body;
            _array = JSON.readTree(body.substring(4));
            assertEquals(7, _array.get(_array.size() - 1).asInt());
            _array.get(_array.size() - 3).forEach(value -> _strings.add(value.asString()));
            _next = _array.size() - 4;
        }

        String body() {
            return _body;
        }

        List<String> strings() {
            return _strings;
        }

        String signature(final String type) {
            return _policy.signature(type);
        }

        /**
         * Guava's classes have other fields in the client's emulation, and the server writes the
         * subclasses of Date through Date's serializer, which the client's serializer of a subclass
         * does not read: the client reads each such type the reply names through the build's own
         * serializer, or misreads the rest of the reply.
         */
        void assertClientReadable() throws ClassNotFoundException {
            for (final String string : _strings) {
                // the type signatures among the strings: the class name and its checksum
                if (string.matches("[\\w.$]+/\\d+")) {
                    final String type = string.substring(0, string.indexOf('/'));
                    if (type.startsWith("com.google.common.")
                        || !type.startsWith("java.") && java.util.Date.class.isAssignableFrom(Class.forName(type))) {
                        Class.forName(type + "_CustomFieldSerializer");
                    }
                }
            }
        }

        int number() {
            return _array.get(_next--).asInt();
        }

        String string() {
            final int index = number();
            return index == 0 ? null : _strings.get(index - 1);
        }
    }
}
