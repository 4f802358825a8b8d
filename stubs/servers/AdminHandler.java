// Stand-in for the maker's administration service ADA (just-admin.internal.url), as the program's
// AdminInternalConnector calls it: knows the tenants the program migrates to it on
// just.toro.migration.tenants (TenantMigrationServiceImpl) with their managers, keeps the app
// configs the program migrates to it, and publishes both on the topics the program's consumers read
// (just.tenants, just.appConfig).

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.kafka.clients.consumer.ConsumerRecord;

/**
 * Relative to the mount path:
 * <ul>
 * <li>GET /monitoring/health: 200 while the feed runs, else 503; GET /monitoring/info: {"VERSION":
 * the platform version, "tenants", "apps"}</li>
 * <li>GET /tenant/manager/{tenantId}: the managers of the migrated tenant ("PROFILE,&lt;n&gt;", ...),
 * 404 for a tenant it does not know</li>
 * <li>POST /migration/app-configs [{"id", "tenantId", "name", "color", "position", "isCoreApp",
 * "openUrlIn", "url", "placements": [{"role", "placementType"}], "iconId", "active"}]: kept</li>
 * <li>POST /migration/license-user-limit: recorded with the number of tenants it covers</li>
 * <li>POST /republish-tenants: each tenant on just.tenants ({"id", "name", "theme":
 * {"GLOBAL_HIGHLIGHT_COLOR", "TENANT_LOGO_ID", "APP_COLOR_&lt;app&gt;"}, "managers"}); POST
 * /republish/apps: each app config on
 * just.appConfig and each tenant's app positions; POST /republish/idp-configs: recorded (no
 * identity provider is configured here)</li>
 * <li>GET /runs: the runs it did</li>
 * </ul>
 */
final class AdminHandler implements HttpHandler {

    static final String TENANT_MIGRATION = "just.toro.migration.tenants";
    static final String TENANTS = "just.tenants";
    static final String APP_CONFIGS = "just.appConfig";

    private static final Pattern MANAGERS = Pattern.compile("/tenant/manager/([^/]+)");

    private final StandInKafka _kafka;
    private final StandInKafka.Feed _feed;
    private final String _version;
    private final String _driveUrl;
    /** Tenant id -> its migrated data. */
    private final Map<String, JsonNode> _tenants = new LinkedHashMap<>();
    /** App id -> its migrated config. */
    private final Map<String, JsonNode> _apps = new LinkedHashMap<>();
    private final StandInHttp.Runs _runs = new StandInHttp.Runs();

    AdminHandler(final StandInKafka kafka, final String version, final String driveUrl) {
        _kafka = kafka;
        _version = version;
        _driveUrl = driveUrl;
        _feed = kafka.follow("admin", List.of(TENANT_MIGRATION), this::apply);
    }

    /** A tenant id in the program's form, "TENANT,<uuid>". */
    private static String tenantKey(final String tenantId) {
        return "TENANT," + tenantId.replace("TENANT,", "").trim();
    }

    private synchronized void apply(final ConsumerRecord<String, String> record) {
        if (record.key() == null) {
            return;
        }
        if (record.value() == null) {
            _tenants.remove(tenantKey(record.key()));
            return;
        }
        try {
            final JsonNode tenant = StandInHttp.JSON.readTree(record.value());
            _tenants.put(tenantKey(tenant.path("id").asText(record.key())), tenant);
        } catch (final IOException e) {
            throw new IllegalArgumentException("not JSON: " + record.value(), e);
        }
    }

    @Override
    public void handle(final HttpExchange exchange) throws IOException {
        try (exchange) {
            final String path = StandInHttp.path(exchange);
            final Matcher managers = MANAGERS.matcher(path);
            final boolean post = StandInHttp.is(exchange, "POST");
            try {
                if (StandInHttp.is(exchange, "GET") && path.equals("/monitoring/health")) {
                    StandInHttp.send(exchange, _feed.isRunning() ? 200 : 503, Map.of("status", _feed.isRunning() ? "UP" : "WAITING_FOR_KAFKA"));
                } else if (StandInHttp.is(exchange, "GET") && path.equals("/monitoring/info")) {
                    synchronized (this) {
                        StandInHttp.send(exchange, 200, Map.of("VERSION", _version, "tenants", _tenants.size(), "apps", _apps.size()));
                    }
                } else if (StandInHttp.is(exchange, "GET") && managers.matches()) {
                    final JsonNode tenant;
                    synchronized (this) {
                        tenant = _tenants.get(tenantKey(managers.group(1)));
                    }
                    if (tenant == null) {
                        StandInHttp.send(exchange, 404, Map.of("message", "no tenant " + managers.group(1)));
                    } else {
                        final TreeSet<String> ids = new TreeSet<>();
                        tenant.path("managers").forEach(manager -> ids.add(manager.asText()));
                        StandInHttp.send(exchange, 200, ids);
                    }
                } else if (post && path.equals("/migration/app-configs")) {
                    final JsonNode apps = StandInHttp.json(exchange);
                    synchronized (this) {
                        for (final JsonNode app : apps) {
                            _apps.put(appId(app.path("id")), app);
                        }
                    }
                    StandInHttp.send(exchange, 200, _runs.record("migrateAppConfigs", Map.of("apps", apps.size())));
                } else if (post && path.equals("/migration/license-user-limit")) {
                    synchronized (this) {
                        StandInHttp.send(exchange, 200, _runs.record("migrateLicenseUserLimit", Map.of("tenants", _tenants.size())));
                    }
                } else if (post && path.equals("/republish-tenants")) {
                    StandInHttp.send(exchange, 200, _runs.record("republishTenants", Map.of("tenants", republishTenants())));
                } else if (post && path.equals("/republish/apps")) {
                    StandInHttp.send(exchange, 200, _runs.record("republishApps", Map.of("apps", republishApps())));
                } else if (post && path.equals("/republish/idp-configs")) {
                    StandInHttp.send(exchange, 200, _runs.record("republishIdpConfigs", Map.of("idpConfigs", 0)));
                } else if (StandInHttp.is(exchange, "GET") && path.equals("/runs")) {
                    StandInHttp.send(exchange, 200, _runs.all());
                } else {
                    StandInHttp.notServed(exchange);
                }
            } catch (final IllegalArgumentException e) {
                StandInHttp.send(exchange, 400, Map.of("message", String.valueOf(e.getMessage())));
            }
        }
    }

    /** An app id as "APP,..." or {"id": "APP,..."}. */
    private static String appId(final JsonNode id) {
        final String text = id.isObject() ? id.path("id").asText() : id.asText();
        if (!text.startsWith("APP,")) {
            throw new IllegalArgumentException("not an app id: " + id);
        }
        return text;
    }

    private synchronized int republishTenants() throws IOException {
        for (final Map.Entry<String, JsonNode> tenant : _tenants.entrySet()) {
            final JsonNode data = tenant.getValue();
            final Map<String, Object> value = new LinkedHashMap<>();
            value.put("id", tenant.getKey());
            value.put("name", data.path("name").asText());
            final Map<String, Object> theme = new LinkedHashMap<>();
            if (data.hasNonNull("globalHighlightColor")) {
                theme.put("GLOBAL_HIGHLIGHT_COLOR", data.get("globalHighlightColor").asText());
            }
            if (data.hasNonNull("logoId")) {
                theme.put("TENANT_LOGO_ID", data.get("logoId").asText());
            }
            data.path("appColors").properties().forEach(color -> theme.put("APP_COLOR_" + color.getKey(), color.getValue().asText()));
            value.put("theme", theme);
            value.put("managers", data.path("managers"));
            _kafka.send(TENANTS, tenant.getKey(), StandInHttp.JSON.writeValueAsString(value));
        }
        return _tenants.size();
    }

    private synchronized int republishApps() throws IOException {
        final Map<String, List<Map<String, Object>>> positions = new LinkedHashMap<>();
        for (final Map.Entry<String, JsonNode> entry : _apps.entrySet()) {
            final JsonNode app = entry.getValue();
            final String tenantId = tenantKey(app.path("tenantId").asText());
            final List<Map<String, Object>> placements = new ArrayList<>();
            app.path("placements").forEach(placement -> placements.add(Map.of("appId", entry.getKey(),
                "userId", placement.path("role").asText(), "type", placement.path("placementType").asText(), "tenantId", tenantId)));
            final String iconId = app.hasNonNull("iconId") ? app.get("iconId").asText().replace("DRIVE_DOCUMENT,", "") : null;
            final Map<String, Object> icon = new LinkedHashMap<>();
            icon.put("documentId", iconId);
            icon.put("defaultUrl", iconId == null ? "" : _driveUrl + "/file/" + iconId + "/download");
            final Map<String, Object> value = new LinkedHashMap<>();
            value.put("id", entry.getKey());
            value.put("tenantId", tenantId);
            value.put("name", app.path("name").asText());
            value.put("color", app.path("color").asText());
            value.put("active", app.path("active").asBoolean());
            value.put("icon", icon);
            value.put("placements", placements);
            if (app.path("isCoreApp").asBoolean()) {
                value.put("homeScreenAppColor", app.path("color").asText());
                value.put("type", entry.getKey().substring("APP,".length()).replaceAll("_[^_]*$", "").toUpperCase());
                value.put("nameDefault", app.path("name").asText());
            } else {
                value.put("url", app.path("url").asText());
                value.put("openUrlIn", app.path("openUrlIn").asText());
                value.put("clients", List.of("DESKTOP", "MOBILE"));
            }
            _kafka.send(APP_CONFIGS, entry.getKey(), StandInHttp.JSON.writeValueAsString(value));
            positions.computeIfAbsent(tenantId, key -> new ArrayList<>())
                .add(Map.of("appId", entry.getKey(), "position", app.path("position").asInt()));
        }
        for (final Map.Entry<String, List<Map<String, Object>>> tenant : positions.entrySet()) {
            _kafka.send(APP_CONFIGS, "APP_POSITION_UPDATE",
                StandInHttp.JSON.writeValueAsString(Map.of("tenantId", tenant.getKey(), "positions", tenant.getValue())));
        }
        return _apps.size();
    }
}
