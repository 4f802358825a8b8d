/*
 * Fetches the people API's configuration over HTTP, using a base URL injected from a configuration
 * property and a RestOperations bean picked by qualifier. The single public call builds its URL,
 * then runs the request through wrapHttpErrors, so HTTP error responses reach callers as
 * ApiGatewayException.
 */
package de.braretix.connect.api.mobileapps.service;

import de.braretix.connect.api.mobileapps.common.model.ApiGatewayException;
import de.braretix.connect.api.mobileapps.model.PeopleApiConfig;

import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestOperations;

@Service
@ParametersAreNonnullByDefault
public class PeopleApiGatewayService {

  private final String _peopleApiUrl;
  private final RestOperations _restOperations;

  @Autowired
  public PeopleApiGatewayService(
      @Value("${just-people.api.url}") String peopleApiUrl,
      @Qualifier("mobileAppsApiGatewayRestOperations") RestOperations restOperations) {
    _peopleApiUrl = peopleApiUrl;
    _restOperations = restOperations;
  }

  @Nonnull
  public PeopleApiConfig config() {
    final String url = String.format("%s/config", _peopleApiUrl);
    // The request is passed as a lambda so that it runs inside wrapHttpErrors' try block, not
    // before it.
    return wrapHttpErrors(() -> _restOperations.getForObject(url, PeopleApiConfig.class));
  }

  @Nonnull
  private static <R> R wrapHttpErrors(final Supplier<R> apiCall) {
    try {
      return apiCall.get();
    } catch (HttpStatusCodeException e) {
      throw new ApiGatewayException(e);
    }
  }
}
