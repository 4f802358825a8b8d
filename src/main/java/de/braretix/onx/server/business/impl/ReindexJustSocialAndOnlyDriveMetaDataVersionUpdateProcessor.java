/*
 * Defines the REINDEX_JUST_SOCIAL_AND_ONLY_DRIVE_META_DATA update process. It reindexes every
 * search index type except DRIVE through the search connector, and then has the drive connector
 * reindex drive metadata. It runs only when both services are reachable and the search service's
 * version matches this server's version with build numbers ignored. The behaviour built with
 * "25.9" decides whether a new version row marks the process REQUIRED.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.drive.business.DriveInternalApiConnector;
import de.braretix.onx.search.business.SearchInternalApiConnector;
import de.braretix.onx.search.shared.model.SearchIndexType;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersion;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReindexJustSocialAndOnlyDriveMetaDataVersionUpdateProcessor implements
    JucoServerVersionUpdateProcessor {

  private final SearchInternalApiConnector _searchInternalApiConnector;
  private final JucoServerVersionService _jucoServerVersionService;
  private final DriveInternalApiConnector _driveInternalApiConnector;

  @Autowired
  public ReindexJustSocialAndOnlyDriveMetaDataVersionUpdateProcessor(
      final SearchInternalApiConnector searchInternalApiConnector,
      final DriveInternalApiConnector driveInternalApiConnector,
      final JucoServerVersionService jucoServerVersionService) {
    _searchInternalApiConnector = searchInternalApiConnector;
    _driveInternalApiConnector = driveInternalApiConnector;
    _jucoServerVersionService = jucoServerVersionService;
  }

  @Override
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.REINDEX_JUST_SOCIAL_AND_ONLY_DRIVE_META_DATA;
  }

  @Override
  public UpdateBehaviour getUpdateBehaviour() {
    return UpdateBehaviour.onceOnPrimaryForVersion(this, "25.9");
  }

  @Override
  public boolean preconditionsMet() {
    // If either connector reports that it is unavailable, the method returns false before any
    // version is compared.
    if (!_searchInternalApiConnector.isAvailable() || !_driveInternalApiConnector.isAvailable()) {
      return false;
    }
    // Only the search service's version is compared; the drive service is checked for availability
    // alone.
    return JucoVersion.areEqualWithoutBuildNumber(_jucoServerVersionService.getCurrentVersion(),
        _searchInternalApiConnector.version());
  }

  @Override
  public void process() {
    // Iterates over every SearchIndexType constant, so any constant added later is reindexed here
    // unless it is DRIVE.
    for (SearchIndexType type : SearchIndexType.values()) {
      if (type != SearchIndexType.DRIVE) {
        _searchInternalApiConnector.reindex(type);
      }
    }
    // Runs after the search reindex loop, and is skipped if any earlier reindex call throws.
    _driveInternalApiConnector.reindexDriveMetadata();
  }

  @Override
  public int getProcessorVersion() {
    // Stored with each REQUIRED entry created for this process.
    return 3;
  }
}
