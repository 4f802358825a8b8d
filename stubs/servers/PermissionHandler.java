// Stand-in for the maker's internal permission service (just-permission): its HTTP API, as the
// program's client de.braretix.permission.client.rest.JustPermissionRequestConnector calls it.

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Relative to the mount path, all JSON:
 * <ul>
 * <li>POST /roles/check {"roles": [...], "userRoles": [...]}: {role: "OK" | "NOT_ALLOWED" | "NOT_FOUND"}</li>
 * <li>POST /roles/filter, same body: the granted roles</li>
 * <li>POST /roles/filter-pairs [{"userRole": ..., "role": ...}]: the granted pairs</li>
 * <li>POST /items/visibility [itemId, ...]: {itemId: [role, ...]} for the known items</li>
 * <li>GET /heartbeat: 200 while the Kafka feed has its partitions, else 503</li>
 * <li>GET /offsets/{topic}/{partition}: {"offset": next offset to consume}</li>
 * </ul>
 */
final class PermissionHandler implements HttpHandler {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final Pattern OFFSETS = Pattern.compile("/offsets/([^/]+)/(\\d+)");

    private final PermissionModel _model;
    private final PermissionFeed _feed;

    PermissionHandler(final PermissionModel model, final PermissionFeed feed) {
        _model = model;
        _feed = feed;
    }

    @Override
    public void handle(final HttpExchange exchange) throws IOException {
        try (exchange) {
            final String path = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
            final boolean post = exchange.getRequestMethod().equals("POST");
            final boolean get = exchange.getRequestMethod().equals("GET");
            final Matcher offsets = OFFSETS.matcher(path);
            try {
                if (post && path.equals("/roles/check")) {
                    final RolesRequest request = read(exchange.getRequestBody(), new TypeReference<RolesRequest>() {});
                    final Map<String, String> answer = new LinkedHashMap<>();
                    _model.check(request.roles(), new LinkedHashSet<>(request.userRoles()))
                        .forEach((role, result) -> answer.put(role, result.name()));
                    send(exchange, 200, answer);
                } else if (post && path.equals("/roles/filter")) {
                    final RolesRequest request = read(exchange.getRequestBody(), new TypeReference<RolesRequest>() {});
                    final List<String> granted = new ArrayList<>();
                    _model.check(request.roles(), new LinkedHashSet<>(request.userRoles())).forEach((role, result) -> {
                        if (result == PermissionModel.Result.OK) {
                            granted.add(role);
                        }
                    });
                    send(exchange, 200, granted);
                } else if (post && path.equals("/roles/filter-pairs")) {
                    final List<Map<String, String>> pairs =
                        read(exchange.getRequestBody(), new TypeReference<List<Map<String, String>>>() {});
                    final List<Map<String, String>> granted = new ArrayList<>();
                    for (final Map<String, String> pair : pairs) {
                        final String userRole = pair.get("userRole");
                        final String role = pair.get("role");
                        if (userRole == null || role == null) {
                            throw new IllegalArgumentException("pair without userRole or role: " + pair);
                        }
                        if (_model.grants(userRole, role)) {
                            granted.add(Map.of("userRole", userRole, "role", role));
                        }
                    }
                    send(exchange, 200, granted);
                } else if (post && path.equals("/items/visibility")) {
                    final List<String> itemIds = read(exchange.getRequestBody(), new TypeReference<List<String>>() {});
                    final Map<String, Object> answer = new LinkedHashMap<>();
                    for (final String itemId : itemIds) {
                        final Object roles = _model.visibility(itemId);
                        if (roles != null) {
                            answer.put(itemId, roles);
                        }
                    }
                    send(exchange, 200, answer);
                } else if (get && path.equals("/heartbeat")) {
                    final boolean up = _feed.isAssigned();
                    send(exchange, up ? 200 : 503, Map.of("status", up ? "UP" : "WAITING_FOR_KAFKA"));
                } else if (get && offsets.matches()) {
                    send(exchange, 200, Map.of("offset", _feed.consumedOffset(offsets.group(1), Integer.parseInt(offsets.group(2)))));
                } else {
                    send(exchange, 404, Map.of("error", exchange.getRequestMethod() + " " + path + " is not served"));
                }
            } catch (final IOException | IllegalArgumentException e) {
                send(exchange, 400, Map.of("error", String.valueOf(e.getMessage())));
            }
        }
    }

    private record RolesRequest(List<String> roles, List<String> userRoles) {
        RolesRequest {
            if (roles == null || userRoles == null || roles.contains(null) || userRoles.contains(null)) {
                throw new IllegalArgumentException("roles and userRoles are required");
            }
        }
    }

    private static <T> T read(final InputStream body, final TypeReference<T> type) throws IOException {
        final T value = JSON.readValue(body, type);
        if (value == null) {
            throw new IllegalArgumentException("empty body");
        }
        return value;
    }

    private static void send(final HttpExchange exchange, final int status, final Object body) throws IOException {
        final byte[] bytes = JSON.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
