/*
 * Asks the news service to republish all of its permissions as a version-update step. It runs only
 * when the news connector is available and its getVersion result equals the server's current
 * version.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.news.NewsInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RepublishNewsPermissionsUpdateProcessor implements JucoServerVersionUpdateProcessor {

  private final NewsInternalApiConnector _apiConnector;
  private final JucoServerVersionService _jucoServerVersionService;

  @Autowired
  RepublishNewsPermissionsUpdateProcessor(
      final NewsInternalApiConnector apiConnector,
      final JucoServerVersionService jucoServerVersionService
  ) {
    _apiConnector = apiConnector;
    _jucoServerVersionService = jucoServerVersionService;
  }

  @Override
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.REPUBLISH_NEWS_PERMISSIONS;
  }

  @Override
  public UpdateBehaviour getUpdateBehaviour() {
    // Uses the three-part version string "26.9.0", whereas most processors here pass two-part
    // strings.
    return UpdateBehaviour.onceOnPrimaryForVersion(this, "26.9.0");
  }

  @Override
  public boolean preconditionsMet() {
    // getVersion is called only after isAvailable returns true; a null or differing version makes
    // the check false.
    return _apiConnector.isAvailable() &&
            _jucoServerVersionService.getCurrentVersion().equals(_apiConnector.getVersion());
  }

  @Override
  public void process() {
    _apiConnector.republishAllPermissions();
  }
}
