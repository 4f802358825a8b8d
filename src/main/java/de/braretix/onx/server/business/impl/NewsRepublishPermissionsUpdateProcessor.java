/*
 * Defines the NEWS_REPUBLISH update process, which asks the news connector to republish all
 * permissions. When a new version row is created, the version service marks this process REQUIRED
 * only if the behaviour built from this processor and "24.8.0" applies.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.news.NewsInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import org.springframework.stereotype.Service;

@Service
public class NewsRepublishPermissionsUpdateProcessor implements JucoServerVersionUpdateProcessor {

  private final NewsInternalApiConnector _newsInternalConnector;

  public NewsRepublishPermissionsUpdateProcessor(final NewsInternalApiConnector newsInternalApiConnector) {
    _newsInternalConnector = newsInternalApiConnector;
  }

  @Override
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.NEWS_REPUBLISH;
  }

  @Override
  public UpdateBehaviour getUpdateBehaviour() {
    return UpdateBehaviour.onceOnPrimaryForVersion(this, "24.8.0");
  }

  @Override
  public void process() {
    _newsInternalConnector.republishAllPermissions();
  }

  @Override
  public int getProcessorVersion() {
    // Stored with each REQUIRED entry the version service creates for this process.
    return 3;
  }

  @Override
  public boolean preconditionsMet() {
    // Both checks must hold. If either fails, the process stays REQUIRED and the version service
    // checks it again after 30 seconds.
    return _newsInternalConnector.hasSameJucoVersion() && _newsInternalConnector.isAvailable();
  }
}
