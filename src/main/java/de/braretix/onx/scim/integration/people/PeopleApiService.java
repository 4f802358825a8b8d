/*
 * Sends group create, replace and delete requests for one tenant to the People microservice
 * through a RestClient bound to a configured base URL. Each call goes through execute and
 * DownstreamServiceCalls, so HTTP error responses, an unreachable service and a missing response
 * body all surface as a logged DownstreamServiceException naming the operation.
 */
package de.braretix.onx.scim.integration.people;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClient;

@Service
public class PeopleApiService {

  private static final Logger LOG = LoggerFactory.getLogger(PeopleApiService.class);

  /** The downstream microservice this service talks to, used in logs and exceptions. */
  private static final String SERVICE_NAME = "People";

  /**
   * Builds operation texts such as "create group 42 in tenant t1" for log lines and exception
   * messages.
   */
  private static final String IN_TENANT = " in tenant ";
  private static final String SCIM_GROUPS_PATH = "/scim/groups";
  private final RestClient _peopleClient;

  @Autowired
  public PeopleApiService(
      @Value("${just-people.internalApi.url}") final String peopleInternalApiUrl,
      final RestClient.Builder mtlsBuilder) {
    // All request paths below are resolved against this base URL.
    _peopleClient = mtlsBuilder.baseUrl(peopleInternalApiUrl).build();
  }

  /**
   * POSTs to the collection path with the tenant as tenantId query parameter; a missing response
   * body raises an exception instead of returning null.
   */
  public PeopleGroup createGroup(
      final UserGroupId id, final String name, final Set<PersonId> members, final TenantId tenantId) {
    return execute(
        "create group " + id + IN_TENANT + tenantId,
        () ->
            _peopleClient.post()
            .uri(
                builder ->
                    builder
                    .path(SCIM_GROUPS_PATH)
                    .queryParam("tenantId", tenantId.asString())
                    .build())
            .body(toParams(id, name, members))
            .retrieve()
            .body(PeopleGroup.class));
  }

  /**
   * PUTs the whole group to the collection path plus the group id, sending the id in both the path
   * and the body.
   */
  public PeopleGroup replaceGroup(
      final UserGroupId id, final String name, final Set<PersonId> members, final TenantId tenantId) {
    return execute(
        "replace group " + id + IN_TENANT + tenantId,
        () ->
            _peopleClient.put()
            .uri(
                builder ->
                    builder
                    .path(SCIM_GROUPS_PATH)
                    .pathSegment(id.toString())
                    .queryParam("tenantId", tenantId.asString())
                    .build())
            .body(toParams(id, name, members))
            .retrieve()
            .body(PeopleGroup.class));
  }

  /**
   * The bodiless response is discarded, so only failures reach the caller.
   */
  public void deleteGroup(final UserGroupId id, final TenantId tenantId) {
    execute(
        "delete group " + id + IN_TENANT + tenantId,
        () ->
            _peopleClient.delete()
            .uri(
                builder ->
                    builder
                    .path(SCIM_GROUPS_PATH)
                    .pathSegment(id.toString())
                    .queryParam("tenantId", tenantId.asString())
                    .build())
            .retrieve()
            .toBodilessEntity());
  }

  /**
   * Sends each member as its profile id string; collecting into a set sends duplicates once.
   */
  private static PeopleGroupParams toParams(
      final UserGroupId id, final String name, final Set<PersonId> members) {
    return new PeopleGroupParams(
        id,
        name,
        members.stream().map(member -> member.asProfileId().asString()).collect(Collectors.toSet()));
  }

  private <T> T execute(final String operation, final Supplier<T> call) {
    return DownstreamServiceCalls.execute(LOG, SERVICE_NAME, operation, call);
  }

  /**
   * Request body shared by create and replace.
   */
  private record PeopleGroupParams(UserGroupId id, String name, Set<String> members) {}
}
