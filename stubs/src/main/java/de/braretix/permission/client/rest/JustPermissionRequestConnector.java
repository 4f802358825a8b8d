// Stand-in for the maker's permission client library (not served by any registry): asks the
// permission service over HTTP with Spring's RestClient.
package de.braretix.permission.client.rest;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.SetMultimap;

import de.braretix.permission.client.model.AuthorizationResult;
import de.braretix.permission.client.model.Role;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestClient;
import org.springframework.web.client.RestClientException;

/**
 * Requests, relative to the base URL, all JSON:
 * <ul>
 * <li>POST /roles/check {"roles": [...], "userRoles": [...]} answers {role: "OK" | "NOT_ALLOWED" |
 * "NOT_FOUND"}</li>
 * <li>POST /roles/filter with the same body answers the granted roles as a list</li>
 * <li>POST /roles/filter-pairs [{"userRole": ..., "role": ...}] answers the granted pairs in the same
 * form</li>
 * <li>POST /items/visibility [itemId, ...] answers {itemId: [role, ...]}</li>
 * <li>GET /heartbeat</li>
 * <li>GET /offsets/{topic}/{partition} answers {"offset": n}</li>
 * </ul>
 * Roles are sent in their string form.
 */
public class JustPermissionRequestConnector implements PermissionRequestConnector {

    private static final String USER_ROLE = "userRole";
    private static final String ROLE = "role";

    private final RestClient _restClient;

    public JustPermissionRequestConnector(final String permissionApiUrl) {
        _restClient = RestClient.builder()
            .baseUrl(permissionApiUrl)
            .defaultHeader("Accept", MediaType.APPLICATION_JSON_VALUE)
            .build();
    }

    @Override
    public ImmutableMap<Role, AuthorizationResult> hasRoles(final Set<Role> roles, final Set<Role> userRoles) {
        if (roles.isEmpty()) {
            return ImmutableMap.of();
        }
        final Map<String, String> answer = post("/roles/check", rolesRequest(roles, userRoles),
            new ParameterizedTypeReference<Map<String, String>>() {});
        final ImmutableMap.Builder<Role, AuthorizationResult> result = ImmutableMap.builder();
        if (answer != null) {
            answer.forEach((role, authorization) -> result.put(Role.create(role), AuthorizationResult.valueOf(authorization)));
        }
        return result.buildKeepingLast();
    }

    @Override
    public ImmutableSet<Role> filterRoles(final Set<Role> roles, final Set<Role> userRoles) {
        if (roles.isEmpty()) {
            return ImmutableSet.of();
        }
        final List<String> answer = post("/roles/filter", rolesRequest(roles, userRoles),
            new ParameterizedTypeReference<List<String>>() {});
        return answer == null ? ImmutableSet.of() : answer.stream().map(Role::create).collect(ImmutableSet.toImmutableSet());
    }

    @Override
    public ImmutableSetMultimap<Role, Role> filterRoles(final SetMultimap<Role, Role> userRolesToRoles) {
        if (userRolesToRoles.isEmpty()) {
            return ImmutableSetMultimap.of();
        }
        final List<Map<String, String>> request = userRolesToRoles.entries().stream()
            .map(entry -> Map.of(USER_ROLE, entry.getKey().asString(), ROLE, entry.getValue().asString()))
            .collect(ImmutableList.toImmutableList());
        final List<Map<String, String>> answer = post("/roles/filter-pairs", request,
            new ParameterizedTypeReference<List<Map<String, String>>>() {});
        final ImmutableSetMultimap.Builder<Role, Role> result = ImmutableSetMultimap.builder();
        if (answer != null) {
            answer.forEach(pair -> result.put(Role.create(pair.get(USER_ROLE)), Role.create(pair.get(ROLE))));
        }
        return result.build();
    }

    @Override
    public ImmutableSetMultimap<String, Role> visibility(final Set<String> itemIds) {
        if (itemIds.isEmpty()) {
            return ImmutableSetMultimap.of();
        }
        final Map<String, List<String>> answer = post("/items/visibility", List.copyOf(itemIds),
            new ParameterizedTypeReference<Map<String, List<String>>>() {});
        final ImmutableSetMultimap.Builder<String, Role> result = ImmutableSetMultimap.builder();
        if (answer != null) {
            answer.forEach((itemId, roles) -> roles.forEach(role -> result.put(itemId, Role.create(role))));
        }
        return result.build();
    }

    @Override
    public boolean heartbeat() {
        return call("heartbeat", () -> _restClient.get()
            .uri("/heartbeat")
            .exchange((request, response) -> response.getStatusCode().is2xxSuccessful()));
    }

    @Override
    public long consumedOffset(final String topic, final int partition) {
        final Map<String, Long> answer = call("offsets", () -> _restClient.get()
            .uri("/offsets/{topic}/{partition}", topic, partition)
            .retrieve()
            .body(new ParameterizedTypeReference<Map<String, Long>>() {}));
        final Long offset = answer == null ? null : answer.get("offset");
        return offset == null ? 0L : offset;
    }

    private static Map<String, List<String>> rolesRequest(final Set<Role> roles, final Set<Role> userRoles) {
        return Map.of("roles", asStrings(roles), "userRoles", asStrings(userRoles));
    }

    private static List<String> asStrings(final Set<Role> roles) {
        return roles.stream().map(Role::asString).collect(ImmutableList.toImmutableList());
    }

    private <T> @Nullable T post(final String path, final Object body, final ParameterizedTypeReference<T> answerType) {
        return call(path, () -> _restClient.post()
            .uri(path)
            .contentType(MediaType.APPLICATION_JSON)
            .body(body)
            .retrieve()
            .body(answerType));
    }

    private static <T> T call(final String what, final Supplier<T> request) {
        try {
            return request.get();
        } catch (final RestClientException e) {
            throw new PermissionRequestFailedExeception("Permission service request " + what + " failed", e);
        }
    }
}
