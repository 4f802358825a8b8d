/*
 * Sends commands to the people service's internal HTTP API through an injected RestOperations,
 * each operation using its own path under a configured base URL. The publish and reindex methods
 * POST without a body and turn any RestClientException into a logged ServiceException. available()
 * instead logs the failure and returns false. hasSameJucoVersion GETs the remote version and
 * compares it with the local version, which is captured once at construction.
 */
package de.braretix.onx.people.business.impl;

import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.people.business.PeopleInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.model.JucoVersion;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;

@Service
@ParametersAreNonnullByDefault
public class PeopleInternalApiConnectorImpl implements PeopleInternalApiConnector {

  private static final Logger LOGGER = LoggerFactory.getLogger(PeopleInternalApiConnectorImpl.class);
  private final String _peopleInternalApiUrl;
  private final RestOperations _restTemplate;
  private final String _jucoVersion;

  @Autowired
  public PeopleInternalApiConnectorImpl(
      @Value("${just-people.internalApi.url}") String peopleInternalApiUrl,
      JucoServerVersionService versionService,
      @Qualifier("defaultRestTemplate") RestOperations restTemplate
  ) {
    _peopleInternalApiUrl = peopleInternalApiUrl;
    // The local version is read only when the bean is built, so every later comparison uses this
    // value.
    _jucoVersion = versionService.getCurrentVersion();
    _restTemplate = restTemplate;
  }

  @Override
  public void publishAllUserGroups() {
    try {
      // The Location returned by the POST is ignored; success means only that no
      // RestClientException was thrown.
      _restTemplate.postForLocation(_peopleInternalApiUrl + "/publish/groups", null);
    }
    catch (RestClientException e) {
      throw logAndThrow("Failed to publish all user groups.", e);
    }
  }

  @Override
  public void reindexAllUserGroups() {
    try {
      _restTemplate.postForLocation(_peopleInternalApiUrl + "/reindex/groups", null);
    }
    catch (RestClientException e) {
      throw logAndThrow("Failed to reindex all user groups.", e);
    }
  }

  @Override
  public boolean available() {
    try {
      // Reachability is judged only by whether the POST throws; the response content is not
      // inspected.
      _restTemplate.postForLocation(_peopleInternalApiUrl + "/status", null);
      return true;
    }
    catch (RestClientException e) {
      LOGGER.error("Failed get the status of the internal people api", e);
      return false;
    }
  }

  @Nonnull
  public String getPeopleVersion() {
    try {
      // The raw response body is taken as the version string and handed to the comparison in
      // hasSameJucoVersion.
      return _restTemplate.getForEntity(_peopleInternalApiUrl + "/version", String.class).getBody();
    }
    catch (RestClientException e) {
      throw logAndThrow("Failed to load people version.", e);
    }
  }

  @Override
  public boolean hasSameJucoVersion() {
    try {
      // check if the people version is identical to the juco version.
      return JucoVersion.compareWithoutBuildNumber(_jucoVersion, getPeopleVersion()) == 0;
    }
    catch (ServiceException e) {
      // A failed version request, already logged inside getPeopleVersion, is reported as a version
      // mismatch rather than propagated.
      return false;
    }
  }

  @Override
  public void reindexJustSocialProfiles() {
    try {
      _restTemplate.postForLocation(_peopleInternalApiUrl + "/reindex/justsocial/profiles", null);
    }
    catch (RestClientException e) {
      throw logAndThrow("Failed to reindex all profiles into justsocial core.", e);
    }
  }

  @Override
  public void reindexJustSocialUserGroups() {
    try {
      _restTemplate.postForLocation(_peopleInternalApiUrl + "/reindex/justsocial/usergroups", null);
    }
    catch (RestClientException e) {
      throw logAndThrow("Failed to reindex all user groups into justsocial core.", e);
    }
  }

  /**
   * Returns the exception instead of throwing it, so callers write throw logAndThrow(...) and the
   * compiler sees that their catch block ends there.
   */
  @Nonnull
  private static ServiceException logAndThrow(String msg, @Nullable Throwable e) {
    LOGGER.error(msg, e);
    return new ServiceException(msg + "See log for more details.", e);
  }
}
