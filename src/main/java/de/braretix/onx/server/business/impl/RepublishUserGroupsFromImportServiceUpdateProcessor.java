/*
 * Asks the import service connector to republish SCIM user groups as a Spring-managed version
 * update processor. preconditionsMet turns the connector's throwing health check into a boolean,
 * and process then performs the republish.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.migration.business.JustImportApiConnector;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import org.springframework.stereotype.Service;

@Service
public class RepublishUserGroupsFromImportServiceUpdateProcessor implements JucoServerVersionUpdateProcessor {

  private final JustImportApiConnector _justImportApiConnector;

  public RepublishUserGroupsFromImportServiceUpdateProcessor(
      final JustImportApiConnector justImportApiConnector) {
    _justImportApiConnector = justImportApiConnector;
  }

  @Override
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.REPUBLISH_IMPORT_SERVICE_USER_GROUPS;
  }

  @Override
  public UpdateBehaviour getUpdateBehaviour() {
    return UpdateBehaviour.onceOnPrimaryForVersion(this, "26.6.0");
  }

  @Override
  public void process() {
    _justImportApiConnector.republishScimUserGroups();
  }

  @Override
  public boolean preconditionsMet() {
    try {
      // The result of checkHealth is not used: failure is signalled only by an exception.
      _justImportApiConnector.checkHealth();
      return true;
    } catch (final RuntimeException e) {
      return false;
    }
  }

  @Override
  public int getProcessorVersion() {
    return 1;
  }
}
