/*
 * Sends HTTP requests to the wiki service's internal API through one RestClient whose base URL is
 * fixed at construction. The publish, reindex and sync operations are POSTs whose response bodies
 * are discarded. A RestClientException from them, and from the name and version lookups, is logged
 * and rethrown as ServiceException by logAndThrow. The health path is used twice: available turns
 * a failure into false, and checkHealth turns it into an exception. hasSameJucoVersion compares
 * the server version read at construction with the version the wiki reports.
 */
package de.braretix.onx.wiki.business.impl;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.searchnew.shared.model.CompoundIdStringUtil;
import de.braretix.onx.searchnew.shared.model.WikiInfo;

import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.model.JucoVersion;
import de.braretix.onx.wiki.business.WikiInternalApiConnector;
import de.braretix.onx.wiki.shared.model.WikiId;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClient;
import org.springframework.web.client.RestClientException;

@Service
public class WikiInternalApiConnectorImpl implements WikiInternalApiConnector {

  private static final Logger LOGGER =
      LoggerFactory.getLogger(WikiInternalApiConnectorImpl.class);

  private final RestClient _wikiClient;
  private final String _jucoVersion;

  @Autowired
  public WikiInternalApiConnectorImpl(
      @Value("${just-wiki.internalApi.url}") final String wikiInternalApiUrl,
      final JucoServerVersionService versionService,
      final RestClient.Builder mtlsBuilder) {
    // Read once at construction; a later change of the server version is not picked up.
    _jucoVersion = versionService.getCurrentVersion();
    // All request paths below are relative to this base URL.
    _wikiClient = mtlsBuilder.baseUrl(wikiInternalApiUrl).build();
  }

  @Override
  public void publishAllWikiPermissions() {
    try {
      // Does the same as post("/publish/permissions", ...) with this message, written out inline.
      _wikiClient.post().uri("/publish/permissions").retrieve().toBodilessEntity();
    } catch (RestClientException e) {
      throw logAndThrow("Failed to publish all permissions.", e);
    }
  }

  @Override
  public void reindexWiki() {
    post("/search/reindexAll", "Failed to reindex wiki.");
  }

  @Override
  public void reindexWikiContainers() {
    post("/search/reindexWikis", "Failed to reindex all wikis.");
  }

  @Override
  public void reindexWikiChapters() {
    post("/search/reindexChapters", "Failed to reindex all chapters.");
  }

  @Override
  public void reindexWikiArticles() {
    post("/search/reindexArticles", "Failed to reindex all articles.");
  }

  @Override
  public void syncAllDriveItems() {
    post("/drive/syncAll", "Failed to sync all drive items of the wikis.");
  }

  /**
   * retrieve() throws on a 4xx or 5xx status by default, and that exception is a
   * RestClientException, so error statuses end up in logAndThrow just like connection failures.
   */
  private void post(final String path, final String errorMessage) {
    try {
      _wikiClient.post().uri(path).retrieve().toBodilessEntity();
    } catch (RestClientException e) {
      throw logAndThrow(errorMessage, e);
    }
  }

  @Override
  public ImmutableMap<WikiId, WikiInfo> wikiInfosByIds(final Set<WikiId> ids) {
    // No remote call for an empty set.
    if (ids.isEmpty()) {
      return ImmutableMap.of();
    }
    final Map<String, String> result;
    try {
      // The answer maps each compound id string to the wiki's name.
      result = _wikiClient.post().uri("/wikiNamesByIds").body(ids).retrieve()
          .body(new ParameterizedTypeReference<Map<String, String>>() {});
    } catch (RestClientException e) {
      throw logAndThrow("Failed to retrieve WikiNames.", e);
    }
    final ImmutableMap.Builder<WikiId, WikiInfo> builder = ImmutableMap.builder();
    // A response without a body yields null here, and the method then returns an empty map.
    if (result != null) {
      result.forEach((wikiIdString, name) -> {
        // Each key is parsed back into a WikiId, and the WikiInfo pairs that ID with the returned
        // name; only IDs present in the answer appear in the result.
        final WikiId wikiId = new WikiId(CompoundIdStringUtil.parseStringId(wikiIdString));
        builder.put(wikiId, new WikiInfo(wikiId, name));
      });
    }
    return builder.build();
  }

  @Override
  public boolean available() {
    // Same health call as checkHealth, but a failure is logged and reported as false instead of
    // thrown.
    try {
      // The body is read and ignored; only whether the call throws decides the answer.
      _wikiClient.get().uri("/monitoring/health").retrieve().body(String.class);
    } catch (RestClientException e) {
      LOGGER.error("Failed get the status of the internal wiki api", e);
      return false;
    }
    return true;
  }

  @Override
  public void checkHealth() {
    try {
      _wikiClient.get().uri("/monitoring/health").retrieve().body(String.class);
    } catch (RestClientException e) {
      // Unlike logAndThrow, nothing is logged here and only the message of the cause is kept.
      throw new ServiceException("Wiki health check returned status: " + e.getMessage());
    }
  }

  /**
   * hasSameJucoVersion calls this; a failed request surfaces as the ServiceException from
   * logAndThrow.
   */
  public String getWikiVersion() {
    try {
      final String version =
          _wikiClient.get().uri("/version").retrieve().toEntity(String.class).getBody();
      return Objects.requireNonNull(version);
    } catch (RestClientException e) {
      throw logAndThrow("Failed to load wiki version.", e);
    }
  }

  @Override
  public boolean hasSameJucoVersion() {
    try {
      // Versions are compared without the build number; a failed version lookup counts as a
      // mismatch instead of propagating.
      return JucoVersion.areEqualWithoutBuildNumber(_jucoVersion, getWikiVersion());
    } catch (ServiceException e) {
      return false;
    }
  }

  /**
   * Returns the exception instead of throwing it, so callers can write "throw logAndThrow(...)"
   * and the compiler sees that branch end.
   */
  private static ServiceException logAndThrow(final String msg, final @Nullable Throwable e) {
    LOGGER.error(msg, e);
    return new ServiceException(msg + " See log for more details.", e);
  }
}
