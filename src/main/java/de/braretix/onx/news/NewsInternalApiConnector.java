/*
 * Client for the news service's internal HTTP API, rooted at a configured base URL. The two POST
 * triggers log failures and return normally. checkHealth turns HTTP error statuses into
 * ServiceException, and isAvailable reduces any failure to false. getVersion reads the service's
 * version text, and hasSameJucoVersion compares it with this server's version.
 */
package de.braretix.onx.news;

import tools.jackson.databind.JsonNode;
import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.model.JucoVersion;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;

@Service
@ParametersAreNonnullByDefault
public class NewsInternalApiConnector {

  private static final Logger LOG = LoggerFactory.getLogger(NewsInternalApiConnector.class);

  /**
   * Paths are appended directly, so a base URL ending in a slash yields a double slash.
   */
  private final String _newsInternalUrl;
  private final RestOperations _restOperations;

  /**
   * This is field-injected after construction and used only by hasSameJucoVersion.
   */
  @Autowired
  private JucoServerVersionService _jucoServerVersionService;

  @Autowired
  public NewsInternalApiConnector(
      final @Value("${just-news.internal.url}") String newsInternalUrl,
      final @Qualifier("defaultRestTemplate") RestOperations restOperations) {
    _newsInternalUrl = newsInternalUrl;
    _restOperations = restOperations;
  }

  public void republishAllPermissions() {
    try {
      LOG.debug("Send POST request to republish news permissions.");
      // The body is null and the returned location is discarded. Any RestClientException,
      // including an HTTP error status, is only logged, so callers cannot tell the call failed.
      _restOperations.postForLocation(_newsInternalUrl + "/republish/permissions", null);
    } catch (RestClientException exception) {
      LOG.error("Republish news permissions failed!", exception);
    }
  }

  public void reindex() {
    try {
      LOG.debug("Send POST request to reindex news data.");
      _restOperations.postForLocation(_newsInternalUrl + "/search/reindex", null);
    } catch (RestClientException exception) {
      LOG.error("Reindex news permissions failed!", exception);
    }
  }

  public boolean isAvailable() {
    try {
      // Any exception counts as unavailable, including ServiceException from an error status and
      // connection failures passed on by checkHealth.
      checkHealth();
      return true;
    } catch (Exception ignored) {
      return false;
    }
  }

  public void checkHealth() {
    try {
      // The JSON body is parsed but ignored. Only HTTP status errors become ServiceException;
      // other RestClientExceptions, such as a refused connection, propagate unchanged.
      _restOperations.getForEntity(_newsInternalUrl + "/monitoring/health", JsonNode.class);
    } catch (HttpStatusCodeException e) {
      throw new ServiceException(
          "News-Service health check returned status: "
              + e.getMessage()
              + " ("
              + e.getResponseBodyAsString()
              + ")");
    }
  }

  /**
   * The server version the news service runs. Any failure to read it becomes a ServiceException.
   */
  public String getVersion() {
    final String version;
    try {
      version = _restOperations.getForObject(_newsInternalUrl + "/version", String.class);
    } catch (RestClientException e) {
      LOG.error("Failed to load news version.", e);
      throw new ServiceException("Failed to load news version. See log for more details.", e);
    }
    // An empty response body yields null and is reported as its own error.
    if (version == null) {
      throw new ServiceException("News-Service returned no version.");
    }
    // Surrounding whitespace is removed, so "1.2.3\n" is returned as "1.2.3".
    return version.trim();
  }

  /**
   * True if the news service runs the same server version as this server, build number ignored. A
   * version that can't be read counts as a mismatch.
   */
  public boolean hasSameJucoVersion() {
    try {
      // A ServiceException from getVersion or from the local version lookup yields false; other
      // exceptions propagate.
      return JucoVersion.areEqualWithoutBuildNumber(_jucoServerVersionService.getCurrentVersion(), getVersion());
    } catch (ServiceException e) {
      return false;
    }
  }
}
